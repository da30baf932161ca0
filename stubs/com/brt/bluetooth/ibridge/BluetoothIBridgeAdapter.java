// Stands in for BRT iBridge's BluetoothIBridgeAdapter (vendor SDK, served by no registry): an in-process SPP link to one fake LED controller.
package com.brt.bluetooth.ibridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yj.led.device.LedController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The only device in range is PEER, a controller stand-in: the bytes sent to it are read as a
 * stream and each whole packet is answered with one onDataReceived. Callbacks arrive on the main thread.
 */
public class BluetoothIBridgeAdapter {
    private static BluetoothIBridgeAdapter instance;
    /** The controller behind PEER; tests may swap in a fresh one. */
    public static volatile LedController peer = new LedController();
    public static final BluetoothIBridgeDevice PEER = new BluetoothIBridgeDevice("YS0123456789", "AA:BB:CC:DD:EE:01", -50);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventReceiver> eventReceivers = new CopyOnWriteArrayList<>();
    private final List<DataReceiver> dataReceivers = new CopyOnWriteArrayList<>();
    /**
     * Discovery here reports PEER and then finishes, all in one main-thread turn, whatever is
     * really in range; a real adapter reports the devices its radio finds.
     */
    private final Runnable discovery = () -> {
        for (EventReceiver r : eventReceivers) r.onDeviceFound(PEER);
        for (EventReceiver r : eventReceivers) r.onDiscoveryFinished();
    };
    private boolean enabled = true;

    public static synchronized BluetoothIBridgeAdapter sharedInstance(Context context) {
        if (instance == null) instance = new BluetoothIBridgeAdapter();
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        main.post(() -> {
            for (EventReceiver r : eventReceivers) {
                if (enabled) r.onBluetoothOn(); else r.onBluetoothOff();
            }
        });
    }

    public void setLinkKeyNeedAuthenticated(boolean authenticated) {
    }

    public void registerDataReceiver(DataReceiver receiver) {
        if (!dataReceivers.contains(receiver)) dataReceivers.add(receiver);
    }

    public void unregisterDataReceiver(DataReceiver receiver) {
        dataReceivers.remove(receiver);
    }

    public void registerEventReceiver(EventReceiver receiver) {
        if (!eventReceivers.contains(receiver)) eventReceivers.add(receiver);
    }

    public void unregisterEventReceiver(EventReceiver receiver) {
        eventReceivers.remove(receiver);
    }

    public void startDiscovery() {
        main.post(discovery);
    }

    public void stopDiscovery() {
        main.removeCallbacks(discovery);
    }

    public void connectDevice(BluetoothIBridgeDevice device) {
        main.post(() -> {
            // Only PEER can connect, and only while enabled is true; any other device fails with
            // "device not found" at once, with no radio attempt.
            device.connected = device == PEER && enabled;
            for (EventReceiver r : eventReceivers) {
                if (device.connected) r.onDeviceConnected(device);
                else r.onDeviceConnectFailed(device, "device not found");
            }
        });
    }

    public void disconnectDevice(BluetoothIBridgeDevice device) {
        device.connected = false;
        main.post(() -> {
            for (EventReceiver r : eventReceivers) r.onDeviceDisconnected(device, "disconnected");
        });
    }

    /** Writes len bytes of data to the device's serial link. */
    public void send(BluetoothIBridgeDevice device, byte[] data, int len) {
        if (!device.isConnected()) {
            main.post(() -> {
                for (EventReceiver r : eventReceivers) r.onWriteFailed(device, "not connected");
            });
            return;
        }
        for (byte[] reply : peer.feed(data, len)) {
            main.post(() -> {
                for (DataReceiver r : dataReceivers) r.onDataReceived(device, reply, reply.length);
            });
        }
    }

    public interface EventReceiver {
        void onBluetoothOn();

        void onBluetoothOff();

        void onDeviceBonding(BluetoothIBridgeDevice device);

        void onDeviceBonded(BluetoothIBridgeDevice device);

        void onDeviceBondNone(BluetoothIBridgeDevice device);

        void onDeviceFound(BluetoothIBridgeDevice device);

        void onDiscoveryFinished();

        void onDeviceConnected(BluetoothIBridgeDevice device);

        void onDeviceConnectFailed(BluetoothIBridgeDevice device, String message);

        void onDeviceDisconnected(BluetoothIBridgeDevice device, String message);

        void onWriteFailed(BluetoothIBridgeDevice device, String message);

        void onLeServiceDiscovered(BluetoothIBridgeDevice device, String message);
    }

    public interface DataReceiver {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length);
    }
}
