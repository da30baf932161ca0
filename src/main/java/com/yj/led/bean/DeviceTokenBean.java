package com.yj.led.bean;

/**
 * Answer of api/device/get_dev_token: the device's licence token; shown through toString.
 */
public class DeviceTokenBean {
    private String token;

    @Override
    public String toString() {
        return token;
    }
}
