// Stands in for Feasycom's BluetoothDeviceWrapper (vendor SDK, served by no registry): a scanned device and its link mode.
package com.feasycom.bean;

public class BluetoothDeviceWrapper {
    public static final String SPP_MODE = "SPP";
    private final String name;
    private final String address;
    private final String model;

    public BluetoothDeviceWrapper(String name, String address, String model) {
        this.name = name;
        this.address = address;
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getModel() {
        return model;
    }
}
