// Stands in for Feasycom's FscSppApiImp (vendor SDK, served by no registry): an in-process SPP link to one fake LED controller.
package com.feasycom.controler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.yj.led.device.LedController;

/** The only device in range is PEER; each whole packet sent to it is answered by one packetReceived, on the main thread. */
public class FscSppApiImp implements FscSppApi {
    private static FscSppApiImp instance;
    /** The controller behind PEER; tests may swap in a fresh one. */
    public static volatile LedController peer = new LedController();
    public static final BluetoothDeviceWrapper PEER =
            new BluetoothDeviceWrapper("YS0123456789", "AA:BB:CC:DD:EE:01", BluetoothDeviceWrapper.SPP_MODE);

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile FscSppCallbacksImp callbacks = new FscSppCallbacksImp();
    private BluetoothDevice connected;
    private final Runnable scan = () -> callbacks.sppDeviceFound(PEER, -50);

    public static synchronized FscSppApi getInstance(Context context) {
        if (instance == null) instance = new FscSppApiImp();
        return instance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void setCallbacks(FscSppCallbacksImp callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void startScan(int timeoutMs) {
        callbacks.startScan();
        main.post(scan);
    }

    @Override
    public void stopScan() {
        main.removeCallbacks(scan);
        callbacks.stopScan();
    }

    @Override
    public void connect(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        main.post(() -> {
            if (PEER.getAddress().equals(mac)) {
                connected = device;
                callbacks.sppConnected(device);
            } else {
                callbacks.sppDisconnected(device);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return connected != null;
    }

    @Override
    public void disconnect() {
        BluetoothDevice device = connected;
        connected = null;
        if (device != null) main.post(() -> callbacks.sppDisconnected(device));
    }

    @Override
    public void send(byte[] data) {
        BluetoothDevice device = connected;
        if (device == null) return;
        for (byte[] reply : peer.feed(data, data.length)) {
            main.post(() -> callbacks.packetReceived(reply, new String(reply), com.yj.led.utils.HexUtils.byte2hex(reply)));
        }
        main.post(() -> callbacks.sendPacketProgress(device, 100, data));
    }
}
