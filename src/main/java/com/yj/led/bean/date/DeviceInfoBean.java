/*
 * Holds a nested record of sno plus ack, where ack carries dev_info and dev_info carries five
 * strings such as id_dev and version. A value is reached through getAck().getDev_info() first, and
 * both levels stay null until their setters run, so that chain throws NullPointerException if read
 * before they are filled.
 */
package com.yj.led.bean.date;

public class DeviceInfoBean {

    private AckBean ack;
    /**
     * Kept as a String here, while ShufflingBean and ScreenDateBean hold their field of the same
     * name as a number.
     */
    private String sno;

    public AckBean getAck() {
        return ack;
    }

    public void setAck(AckBean ack) {
        this.ack = ack;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * Only layer between the outer bean and dev_info; getDev_info returns null until setDev_info
     * is called.
     */
    public static class AckBean {
        private DevInfoBean dev_info;

        public DevInfoBean getDev_info() {
            return dev_info;
        }

        public void setDev_info(DevInfoBean dev_info) {
            this.dev_info = dev_info;
        }

        public static class DevInfoBean {
            private String id_dev;
            private String version;
            private String model;
            private String expend;
            private String cid;

            public String getId_dev() {
                return id_dev;
            }

            public void setId_dev(String id_dev) {
                this.id_dev = id_dev;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getExpend() {
                return expend;
            }

            public void setExpend(String expend) {
                this.expend = expend;
            }

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }
        }
    }
}
