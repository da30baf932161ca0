// Stands in for BRT iBridge's BluetoothIBridgeDevice (vendor SDK, served by no registry): a classic Bluetooth (SPP) device.
package com.brt.bluetooth.ibridge;

public class BluetoothIBridgeDevice {
    private final String name;
    private final String address;
    private final int rssi;
    volatile boolean connected;

    public BluetoothIBridgeDevice(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return name;
    }

    public String getDeviceAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isConnected() {
        return connected;
    }
}
