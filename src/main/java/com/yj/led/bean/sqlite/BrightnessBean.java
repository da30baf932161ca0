/*
 * Holds one brightness record (a row id, an int brightness level and a time string) and can turn
 * the level and time into JSON. The two-argument constructor leaves id at its default of 0, for
 * records that do not have an id yet.
 */
package com.yj.led.bean.sqlite;

import org.json.JSONObject;

public class BrightnessBean {
    private int id;
    private int screen_brightness;
    private String settle_time;

    public BrightnessBean(){

    }

    public BrightnessBean(int screen_brightness,String settle_time) {
        this.screen_brightness = screen_brightness;
        this.settle_time = settle_time;
    }

    public BrightnessBean(int id,int screen_brightness, String settle_time) {
        this.id = id;
        this.screen_brightness = screen_brightness;
        this.settle_time = settle_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScreen_brightness() {
        return screen_brightness;
    }

    public void setScreen_brightness(int screen_brightness) {
        this.screen_brightness = screen_brightness;
    }

    public String getSettle_time() {
        return settle_time;
    }

    public void setSettle_time(String settle_time) {
        this.settle_time = settle_time;
    }

    /**
     * Builds a JSONObject with keys time and value, leaving id out. If put throws, the stack trace
     * is printed and an empty String is returned instead, so callers receive a plain Object that
     * may not be a JSONObject.
     */
    public Object toJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("time",settle_time);
            jsonObject.put("value",screen_brightness);
            return jsonObject;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
