// Stands in for Feasycom's FscSppCallbacksImp (vendor SDK, served by no registry): callbacks that do nothing until overridden.
package com.feasycom.controler;

import android.bluetooth.BluetoothDevice;

import com.feasycom.bean.BluetoothDeviceWrapper;

public class FscSppCallbacksImp {
    public void startScan() {
    }

    public void stopScan() {
    }

    public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
    }

    public void sppConnected(BluetoothDevice device) {
    }

    public void sppDisconnected(BluetoothDevice device) {
    }

    public void packetReceived(byte[] data, String text, String hex) {
    }

    public void sendPacketProgress(BluetoothDevice device, int percentage, byte[] sent) {
    }
}
