/*
 * Builds the one-key JSON object {"get": get} from the string given to the constructor, for Cmd to
 * nest under the "cmd" key.
 */
package com.yj.led.bean.cmd;

import org.json.JSONObject;

public class Order extends Base {
    private String get;

    /**
     * @param get order
     * */
    public Order(String get) {
        this.get = get;
    }

    @Override
    Object toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("get", get);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
