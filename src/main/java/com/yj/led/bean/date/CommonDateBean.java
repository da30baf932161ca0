/*
 * Fields are only set by deserialisation; ack is null when the reply has no ack object.
 */
package com.yj.led.bean.date;

/**
 * Generic device reply such as {"ack":{"cmd":"ok"}}.
 */
public class CommonDateBean {
    private AckBean ack;

    public AckBean getAck() {
        return ack;
    }

    public static class AckBean {
        private String cmd;

        public String getCmd() {
            return cmd;
        }
    }
}
