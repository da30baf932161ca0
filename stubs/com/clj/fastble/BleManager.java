// Stands in for FastBle's BleManager (com.clj.fastble, served by no registry): an in-process BLE link to one fake LED controller.
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.yj.led.device.LedController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The only device in range is PEER, a controller stand-in: each whole packet written to it (after
 * the split writes are joined) is answered by one notification. Callbacks arrive on the main thread.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    /** The controller behind PEER; tests may swap in a fresh one. */
    public static volatile LedController peer = new LedController();
    public static final BleDevice PEER = new BleDevice("YS0123456789", "AA:BB:CC:DD:EE:01", -50);

    private final Handler main = new Handler(Looper.getMainLooper());
    private int splitWriteNum = 20;
    private long scanTimeOut = 10000;
    private BleScanCallback scanCallback;
    private BleDevice connected;
    private BleGattCallback gattCallback;
    private BleNotifyCallback notifyCallback;
    private byte[] lastValue = new byte[0];
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; FastBle's init keeps the application and looks up the system Bluetooth
     * adapter.
     */
    public void init(Application app) {
    }

    /**
     * This setter and the next two are ignored here; FastBle uses them to print logs, retry
     * connects and time out operations.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMs) {
        return this;
    }

    public BleManager setOperateTimeout(int ms) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanTimeOut = config.getScanTimeOut();
    }

    public void scan(BleScanCallback callback) {
        scanCallback = callback;
        callback.onScanStarted(true);
        main.post(() -> {
            if (scanCallback != callback) return;
            callback.onLeScan(PEER);
            callback.onScanning(PEER);
        });
        if (scanTimeOut > 0) main.postDelayed(scanTimeout, scanTimeOut);
    }

    public void cancelScan() {
        main.removeCallbacks(scanTimeout);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) callback.onScanFinished(new ArrayList<>(List.of(PEER)));
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        main.post(() -> {
            if (!PEER.getKey().equals(device.getKey())) {
                callback.onConnectFail(device, new BleException(102, "device not found"));
                return;
            }
            connected = device;
            gattCallback = callback;
            // The gatt is null here, unlike FastBle, which hands over the BluetoothGatt of the
            // link.
            callback.onConnectSuccess(device, null, 0);
        });
    }

    public void notify(BleDevice device, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        main.post(() -> {
            if (!isConnected(device)) {
                callback.onNotifyFailure(new BleException(100, "not connected"));
                return;
            }
            notifyCallback = callback;
            callback.onNotifySuccess();
        });
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        main.post(() -> {
            // Echoes the requested MTU with no range check; FastBle reports the MTU the device
            // agreed to.
            if (isConnected(device)) callback.onMtuChanged(mtu);
            else callback.onSetMTUFailure(new BleException(100, "not connected"));
        });
    }

    /** Writes data in splitWriteNum pieces; the controller answers each whole packet with a notification. */
    public void write(BleDevice device, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        if (!isConnected(device)) {
            main.post(() -> callback.onWriteFailure(new BleException(100, "not connected")));
            return;
        }
        int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        for (int i = 0; i < total; i++) {
            byte[] piece = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            int current = i + 1;
            List<byte[]> replies = peer.feed(piece, piece.length);
            main.post(() -> callback.onWriteSuccess(current, total, piece));
            for (byte[] reply : replies) {
                main.post(() -> {
                    lastValue = reply;
                    if (notifyCallback != null) notifyCallback.onCharacteristicChanged(reply);
                });
            }
        }
    }

    /**
     * Service and characteristic UUIDs are ignored here; the value read is the last notification
     * sent, not a characteristic read from a device.
     */
    public void read(BleDevice device, String serviceUuid, String charUuid, BleReadCallback callback) {
        main.post(() -> {
            if (isConnected(device)) callback.onReadSuccess(lastValue);
            else callback.onReadFailure(new BleException(100, "not connected"));
        });
    }

    public boolean stopNotify(BleDevice device, String serviceUuid, String charUuid) {
        boolean was = notifyCallback != null && isConnected(device);
        if (was) notifyCallback = null;
        return was;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connected != null && connected.getKey().equals(device.getKey());
    }

    public void disconnect(BleDevice device) {
        if (!isConnected(device)) return;
        BleGattCallback callback = gattCallback;
        connected = null;
        notifyCallback = null;
        gattCallback = null;
        main.post(() -> callback.onDisConnected(true, device, null, 0));
    }

    public void disconnectAllDevice() {
        disconnect(connected);
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }
}
