/*
 * Has only getters: the nested fields are set by deserialising the reply, and any level missing
 * from the JSON reads as null, so callers check ack and param_wifi first.
 */
package com.yj.led.bean;

/**
 * Reply to {"cmd":{"get":"param_wifi"}}: the device's Wi-Fi password in ack.param_wifi.
 */
public class PasswordBean {
    private AckBean ack;

    public AckBean getAck() {
        return ack;
    }

    public static class AckBean {
        private ParamWifiBean param_wifi;

        public ParamWifiBean getParam_wifi() {
            return param_wifi;
        }

        public static class ParamWifiBean {
            private String pwd;
            private String pwd_coe;

            public String getPwd() {
                return pwd;
            }

            public String getPwd_coe() {
                return pwd_coe;
            }
        }
    }
}
