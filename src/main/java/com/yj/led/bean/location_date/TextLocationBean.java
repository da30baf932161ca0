/*
 * Holds the settings of one text entry as mutable Serializable state: the text with its size,
 * color and font, motion and timing values, alignment strings, background and loop values, a path
 * with a gif flag, a line text, an item id and a repeat flag. Most numbers are boxed Integers that
 * stay null until set, while left, gif and isRepeat are primitives that start false. Apart from
 * the accessors, its only behaviour is a toString for reading field values.
 */
package com.yj.led.bean.location_date;

import java.io.Serializable;

public class TextLocationBean implements Serializable {
    private String text;
    /**
     * Boxed so that unset stays null; any caller that assigns one of these getters to an int
     * throws NullPointerException while the field is null.
     */
    private Integer textSize;
    private Integer textColor;
    private String textFont;
    private Integer dazzleType;
    /**
     * color is a String kept apart from the Integer textColor above; this class does not relate
     * the two.
     */
    private String color;
    private Integer speed;
    private Integer time_stay;
    private Integer interval;
    /**
     * Alignment is held as free strings, and no set of values is checked here.
     */
    private String a_horizontal;
    private String a_vertical;
    private Integer model_normal;
    private Integer fixed;
    private Integer rotate;
    private Integer type_bg;
    /**
     * play_loop is boxed here with no default, unlike AnimalLocationBean, where it is an int
     * initialised to 1.
     */
    private Integer play_loop;
    private String path;
    private boolean left;
    /**
     * gif is only a flag; path is stored independently, and nothing here ties the two together.
     */
    private boolean gif;
    private String lineText;
    private Integer pro_id;
    /**
     * The field is named isRepeat but its accessors are isRepeat and setRepeat, so JavaBeans tools
     * see a property named repeat.
     */
    private boolean isRepeat;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getTextSize() {
        return textSize;
    }

    public void setTextSize(Integer textSize) {
        this.textSize = textSize;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public Integer getDazzleType() {
        return dazzleType;
    }

    public void setDazzleType(Integer dazzleType) {
        this.dazzleType = dazzleType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getTime_stay() {
        return time_stay;
    }

    public void setTime_stay(Integer time_stay) {
        this.time_stay = time_stay;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public String getA_horizontal() {
        return a_horizontal;
    }

    public void setA_horizontal(String a_horizontal) {
        this.a_horizontal = a_horizontal;
    }

    public String getA_vertical() {
        return a_vertical;
    }

    public void setA_vertical(String a_vertical) {
        this.a_vertical = a_vertical;
    }

    public Integer getModel_normal() {
        return model_normal;
    }

    public void setModel_normal(Integer model_normal) {
        this.model_normal = model_normal;
    }

    public Integer getFixed() {
        return fixed;
    }

    public void setFixed(Integer fixed) {
        this.fixed = fixed;
    }

    public Integer getRotate() {
        return rotate;
    }

    public void setRotate(Integer rotate) {
        this.rotate = rotate;
    }

    public Integer getType_bg() {
        return type_bg;
    }

    public void setType_bg(Integer type_bg) {
        this.type_bg = type_bg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public Integer getPlay_loop() {
        return play_loop;
    }

    public void setPlay_loop(Integer play_loop) {
        this.play_loop = play_loop;
    }

    public String getLineText() {
        return lineText;
    }

    public void setLineText(String lineText) {
        this.lineText = lineText;
    }

    public Integer getPro_id() {
        return pro_id;
    }

    public void setPro_id(Integer pro_id) {
        this.pro_id = pro_id;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    /**
     * Lists every field except pro_id and isRepeat; null values print as the text null, and String
     * fields are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "TextLocationBean{" +
                "text='" + text + '\'' +
                ", textSize=" + textSize +
                ", textColor=" + textColor +
                ", textFont='" + textFont + '\'' +
                ", dazzleType=" + dazzleType +
                ", color='" + color + '\'' +
                ", speed=" + speed +
                ", time_stay=" + time_stay +
                ", interval=" + interval +
                ", a_horizontal='" + a_horizontal + '\'' +
                ", a_vertical='" + a_vertical + '\'' +
                ", model_normal=" + model_normal +
                ", fixed=" + fixed +
                ", rotate=" + rotate +
                ", type_bg=" + type_bg +
                ", play_loop=" + play_loop +
                ", path='" + path + '\'' +
                ", left=" + left +
                ", gif=" + gif +
                ", lineText='" + lineText + '\'' +
                '}';
    }
}
