/*
 * Holds the settings of one picture entry as mutable Serializable state: a picture path, timing
 * and mode integers, a direction flag, an optional item id, a point list and background and paint
 * values. Primitive fields start at 0 or false, while the Integer and String fields start null
 * until set.
 */
package com.yj.led.bean.location_date;

import java.io.Serializable;

public class PictureLocationBean implements Serializable {
    private String picture_path;//图片路径
    private int speed;
    private int time_stay;
    private int interval;
    private int model_normal;
    private int fixed;
    private boolean left;
    /**
     * Boxed so an unset id stays null rather than 0; unboxing it into an int while it is null
     * throws NullPointerException.
     */
    private Integer pro_id;//子项id
    /**
     * The point list is kept as a single String; this class does not parse or check its format.
     */
    private String pointList;
    /**
     * background and paintColor are nullable Integers, unlike the int timing fields above, so a
     * caller can tell unset from 0.
     */
    private Integer background;
    private String bgPicture;
    private Integer paintColor;

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTime_stay() {
        return time_stay;
    }

    public void setTime_stay(int time_stay) {
        this.time_stay = time_stay;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getModel_normal() {
        return model_normal;
    }

    public void setModel_normal(int model_normal) {
        this.model_normal = model_normal;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public Integer getPro_id() {
        return pro_id;
    }

    public void setPro_id(Integer pro_id) {
        this.pro_id = pro_id;
    }

    public String getPointList() {
        return pointList;
    }

    public void setPointList(String pointList) {
        this.pointList = pointList;
    }

    public Integer getBackground() {
        return background;
    }

    public void setBackground(Integer background) {
        this.background = background;
    }

    public String getBgPicture() {
        return bgPicture;
    }

    public void setBgPicture(String bgPicture) {
        this.bgPicture = bgPicture;
    }

    public Integer getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(Integer paintColor) {
        this.paintColor = paintColor;
    }
}
