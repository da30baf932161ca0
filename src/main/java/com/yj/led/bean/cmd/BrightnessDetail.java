/*
 * Builds the JSON object {"type": type, "value_period": array} for a brightness setting, which
 * CmdBrightness nests under the "light" key.
 */
package com.yj.led.bean.cmd;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrightnessDetail extends Base {
    private int type;
    private JSONArray value_period;

    public BrightnessDetail(int type, JSONArray value_period) {
        this.type = type;
        this.value_period = value_period;
    }

    @Override
    Object toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("value_period", value_period);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if put throws; the stack trace is printed and an empty string is returned
        // in place of the object.
        return "";
    }
}
