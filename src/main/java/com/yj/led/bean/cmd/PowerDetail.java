/*
 * Builds {"type": type}, or {"type": type, "period": [...]} when a period array was supplied;
 * CmdPower nests the result under "power".
 */
package com.yj.led.bean.cmd;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerDetail extends Base {
    private int type;
    private JSONArray period;

    public PowerDetail(int type) {
        this.type = type;
    }

    public PowerDetail(int type, JSONArray period) {
        this.type = type;
        this.period = period;
    }

    @Override
    Object toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            // The one-argument constructor leaves period null, so the key is left out rather than
            // written.
            if (period != null) jsonObject.put("period", period);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
