/*
 * Wraps one Bluetooth scan result, keeping its name, mac string and signal strength together with
 * a device object from either the BluetoothIBridgeDevice library or the FastBle BleDevice library.
 * Each of the four constructors fills one of the two device fields and leaves the other null, so
 * callers have to check which getter returns non-null.
 */
package com.yj.led.bean;

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.clj.fastble.data.BleDevice;

/**
 * 蓝牙扫描
 */
public class ScanAllBleBean {
    private String name;
    private String mac;
    private BluetoothIBridgeDevice bridgeDevice;
    private BleDevice bleDevice;
    private int rssi;  // 信号强度

    /**
     * Reads rssi from the device at construction, so a null bridgeDevice throws
     * NullPointerException here; the value is a snapshot and is not refreshed from the device
     * afterwards.
     */
    public ScanAllBleBean(String name, String mac, BluetoothIBridgeDevice bridgeDevice) {
        this.name = name;
        this.mac = mac;
        this.bridgeDevice = bridgeDevice;
        this.rssi = bridgeDevice.getRssi();  // 设备的信号强度
    }

    public ScanAllBleBean(String name, String mac, BleDevice bleDevice) {
        this.name = name;
        this.mac = mac;
        this.bleDevice = bleDevice;
        this.rssi = bleDevice.getRssi();  // 设备的信号强度
    }

    /**
     * Use these overloads when the signal strength is already known; the device's own getRssi is
     * not consulted.
     */
    public ScanAllBleBean(String name, String mac, BluetoothIBridgeDevice bridgeDevice, int rssi) {
        this.name = name;
        this.mac = mac;
        this.bridgeDevice = bridgeDevice;
        this.rssi = rssi;
    }

    public ScanAllBleBean(String name, String mac, BleDevice bleDevice, int rssi) {
        this.name = name;
        this.mac = mac;
        this.bleDevice = bleDevice;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public BluetoothIBridgeDevice getBridgeDevice() {
        return bridgeDevice;
    }

    public void setBridgeDevice(BluetoothIBridgeDevice bridgeDevice) {
        this.bridgeDevice = bridgeDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
