/*
 * Filled by deserialising the reply; ack and light may be null, and a missing value_fix reads as
 * 0, the same as brightness 0.
 */
package com.yj.led.bean.date;

/**
 * Reply to {"cmd":{"get":"light"}}: the fixed brightness in ack.light.value_fix.
 */
public class LightDateBean {
    private AckBean ack;

    public AckBean getAck() {
        return ack;
    }

    public static class AckBean {
        private LightBean light;

        public LightBean getLight() {
            return light;
        }

        public static class LightBean {
            private int value_fix;

            public int getValue_fix() {
                return value_fix;
            }
        }
    }
}
