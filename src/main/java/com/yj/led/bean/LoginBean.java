package com.yj.led.bean;

/**
 * Answer of the material server's login: user id and the key that signs later calls.
 */
public class LoginBean {
    private String userid;
    private String key;

    public String getUserid() {
        return userid;
    }

    public String getKey() {
        return key;
    }
}
