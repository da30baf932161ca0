/*
 * Wraps a PowerDetail as {"power": {...}} for Cmd to nest under "cmd"; a null power makes the call
 * throw, which the catch turns into an empty string.
 */
package com.yj.led.bean.cmd;

import org.json.JSONObject;

public class CmdPower extends Base {
    private PowerDetail power;

    public CmdPower(PowerDetail power) {
        this.power = power;
    }

    @Override
    Object toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("power", power.toJson());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
