package com.yj.led.bean.cmd;

import org.json.JSONObject;

/**
 * Cmd format
 * @param <T> cmd.(power,order etc.)
 */
public class Cmd<T extends Base> {
    private T cmd;
    private String sno;

    /**
     * cmd without sno
     * @param cmd wrapped cmd
     */
    public Cmd(T cmd) {
        this.cmd = cmd;
    }

    /**
     * cmd with sno
     * @param cmd wrapped cmd
     * @param sno serial number
     */
    public Cmd(T cmd, String sno) {
        this.cmd = cmd;
        this.sno = sno;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd.toJson());
            // sno is sent as a number and left out when null. A non-numeric sno throws, and the
            // method then returns an empty string.
            if (sno != null) jsonObject.put("sno", Integer.parseInt(sno));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
