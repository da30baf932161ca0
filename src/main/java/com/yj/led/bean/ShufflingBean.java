/*
 * Holds an id_dev string, an int sno and an AckBean whose only field is the int show_dev; reading
 * show_dev goes through getAck(), which stays null until setAck is called.
 */
package com.yj.led.bean;

public class ShufflingBean {

    private AckBean ack;
    private String id_dev;
    private int sno;

    public AckBean getAck() {
        return ack;
    }

    public void setAck(AckBean ack) {
        this.ack = ack;
    }

    public String getId_dev() {
        return id_dev;
    }

    public void setId_dev(String id_dev) {
        this.id_dev = id_dev;
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public static class AckBean {
        private int show_dev;

        public int getShow_dev() {
            return show_dev;
        }

        public void setShow_dev(int show_dev) {
            this.show_dev = show_dev;
        }
    }
}
