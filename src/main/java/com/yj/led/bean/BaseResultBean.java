package com.yj.led.bean;

/**
 * Any device reply; only its serial number is read, to keep replies in order.
 */
public class BaseResultBean {
    private long sno;

    public long getSno() {
        return sno;
    }
}
