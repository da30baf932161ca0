/*
 * Pairs an id_dev string with a DeviceTokenBean so the two travel as one object; the constructor
 * sets both, setters replace either, and toString prints both.
 */
package com.yj.led.bean;

public class SaveKeyBean {
    private String id_dev;
    private DeviceTokenBean deviceTokenBean;

    public SaveKeyBean(String id_dev, DeviceTokenBean deviceTokenBean) {
        this.id_dev = id_dev;
        this.deviceTokenBean = deviceTokenBean;
    }

    public String getId_dev() {
        return id_dev;
    }

    public void setId_dev(String id_dev) {
        this.id_dev = id_dev;
    }

    public DeviceTokenBean getDeviceTokenBean() {
        return deviceTokenBean;
    }

    public void setDeviceTokenBean(DeviceTokenBean deviceTokenBean) {
        this.deviceTokenBean = deviceTokenBean;
    }

    /**
     * The token is printed through its own toString, and a null field appears as the word null
     * rather than throwing.
     */
    @Override
    public String toString() {
        return "SaveKeyBean{" +
                "id_dev='" + id_dev + '\'' +
                ", deviceTokenBean=" + deviceTokenBean +
                '}';
    }
}
