/*
 * Wraps a BrightnessDetail as {"light": {...}} so that Cmd can place it under "cmd"; a null light
 * throws inside the try and yields an empty string.
 */
package com.yj.led.bean.cmd;

import org.json.JSONObject;

public class CmdBrightness extends Base {
    private BrightnessDetail light;

    public CmdBrightness(BrightnessDetail light) {
        this.light = light;
    }

    @Override
    Object toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("light", light.toJson());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
