/*
 * Drives an LED device over the iBridge Bluetooth adapter: it scans for and filters devices,
 * connects, and sends a queue of packets one at a time, moving on only when the device replies.
 * sendAllData loads the queue and sends its head. Each send starts a 3-second retry timer that
 * resends the head. onDataReceived checks the reply's sequence number, drops the head and sends
 * the next packet. Results reach the bound client through BleCallBack. The adapter and connected
 * device are static, so every instance of the service shares them.
 */
package com.yj.led.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.google.gson.Gson;
import com.yj.led.bean.BaseResultBean;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.HexUtils;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BleProService extends Service implements BluetoothIBridgeAdapter.EventReceiver, BluetoothIBridgeAdapter.DataReceiver {

    /**
     * Replies whose parsed text contains either marker are dropped in onDataReceived, so the queue
     * does not advance and the retry timer keeps resending the head.
     */
    private final String err = "\"cmd\":\"err\"";
    private final String fail = "\"cmd\":\"failed\"";
    private IBinder myBinder = new MyBinder();

    /**
     * Created once by the first onCreate and kept across service instances; device is set only by
     * onDeviceConnected.
     */
    private static BluetoothIBridgeAdapter mAdapter = null;
    private static BluetoothIBridgeDevice device = null;

    /**
     * Pending packets in send order; index 0 is the packet awaiting a reply and is removed only
     * when an accepted reply arrives.
     */
    private List<byte[]> dataList = new ArrayList<>();
    private List<byte[]> packList = new ArrayList<>();

    private int packPosition = 0;

    /**
     * Sequence number of the last accepted reply; 0 means none has been accepted since the last
     * sendAllData or cancelSend.
     */
    private long sno = 0;
    /**
     * Resends left for the current head packet; sendBleData resets it to 10 before every first
     * send.
     */
    private int sendNumber = 5;

    private BleCallBack mBleCallBack = null;

    /**
     * Handle of the 3-second retry interval, cleared by timeCancel.
     */
    private Disposable mDisposable;

    /**
     * Handle of the delayed first send, so a newer sendBleData can cancel a send that is still
     * pending.
     */
    private Disposable mSendDisposable;

    private static String currentMode = "";
    public class MyBinder extends Binder {
        public BleProService getService() {
            return BleProService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is set up only when the static field is still empty, but receivers are
        // registered on every onCreate and removed again in onDestroy.
        if (mAdapter == null){
            mAdapter = BluetoothIBridgeAdapter.sharedInstance(this);
            if (!mAdapter.isEnabled()) {
                mAdapter.setEnabled(true);
            }
            // Link-key authentication is turned off on API level 10 and above and turned on below
            // it.
            if (Build.VERSION.SDK_INT >= 10){
                mAdapter.setLinkKeyNeedAuthenticated(false);
            }else{
                mAdapter.setLinkKeyNeedAuthenticated(true);
            }
        }
        mAdapter.registerDataReceiver(this);
        mAdapter.registerEventReceiver(this);
    }

    public void scanBleDevices(){
        // Any discovery already running is stopped first, so each call starts a fresh discovery.
        stopScan();
        mAdapter.startDiscovery();
    }

    public void connectBle(String deviceMac,String mode){
        currentMode = mode;
    }

    public void connectBle(BluetoothIBridgeDevice device){
        if (mAdapter != null){
            mAdapter.connectDevice(device);
        }
    }

    /**
     * An empty list reports sendFail at once and leaves the current queue and sequence state
     * untouched.
     */
    public void sendAllData(List<byte[]> dataList){
        if (dataList.size() == 0){
            if (mBleCallBack != null){
                mBleCallBack.sendFail();
            }
            return;
        }

        this.dataList.clear();
        this.dataList.addAll(dataList);
        // Resetting sno lets the first reply to the new batch carry any sequence number.
        sno = 0;
        if (this.dataList.size() > 0){
            sendBleData(this.dataList.get(0));
        }
    }

    public void stopScan(){
        if (mAdapter != null){
            mAdapter.stopDiscovery();
        }
    }

    public boolean isConnect(){
        if (device != null){
            return device.isConnected();
        }
        return false;
    }

    /**
     * Stops both the retry timer and any pending delayed send, then empties the queue so late
     * replies no longer remove packets.
     */
    public void cancelSend(){
        timeCancel();
        sendCancel();
        sno = 0;
        dataList.clear();
    }

    public void disconnect(){
        if (mAdapter != null && device != null){
            mAdapter.disconnectDevice(device);
        }
    }

    public void disconnect(BluetoothIBridgeDevice device){
        if (mAdapter != null && device.isConnected()){
            mAdapter.disconnectDevice(device);
        }
    }

    /**
     * Retry loop: resends the head packet every 3000 ms until a reply cancels it. With sendNumber
     * at 10, resends go out at 3 s, 6 s, … 30 s, and the tick at 33 s calls sendFail and stops.
     */
    private void time(){
        timeCancel();
        if(mDisposable == null){
            // Ticks are observed on the main thread, so resends and sendFail run there.
            Observable.interval( 3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long> (){
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // The timer also gives up with sendFail once the queue has been
                            // emptied, for example by cancelSend.
                            if (dataList.size() > 0 && sendNumber > 0){
                                --sendNumber;
                                repeatSendBleData(dataList.get(0));
                            }else{
                                timeCancel();
                                if (mBleCallBack != null){
                                    mBleCallBack.sendFail();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            timeCancel();
                        }

                        @Override
                        public void onComplete() {
                            timeCancel();
                        }
                    });
        }
    }

    private void timeCancel(){
        // The field is nulled only when the handle was still live, so time() then sees null and
        // starts a new interval.
        if (mDisposable != null && !mDisposable.isDisposed()){
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private void sendCancel(){
        if (mSendDisposable != null && !mSendDisposable.isDisposed()){
            mSendDisposable.dispose();
        }
        mSendDisposable = null;
    }

    /**
     * Sends data after the configured send interval and arms the retry timer at the same moment.
     * The first retry therefore comes 3 s after this call, not 3 s after the actual write.
     */
    public void sendBleData(byte[] data){
        sendNumber = 10;
        time();
        // Only one delayed send is pending at a time: a second call within the interval cancels
        // the first.
        sendCancel();
        // Observable.timer runs on RxJava's computation scheduler, so this write happens off the
        // main thread.
        Observable.timer(Constant.INSTANCE.getSendInterval(), TimeUnit.MILLISECONDS).safeSubscribe(new Observer<Long>(){
            @Override
            public void onSubscribe(Disposable d) {
                mSendDisposable = d;
            }
            @Override
            public void onNext(Long aLong) {
                // If the device is not connected when the timer fires, nothing is written; the
                // retry timer still runs and reports sendFail after its resends.
                if (mAdapter != null && device != null && device.isConnected()){
                    mAdapter.send(device,data, data.length);         //写入
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void repeatSendBleData(byte[] data){
        if (mAdapter != null && device != null && device.isConnected()){
            mAdapter.send(device,data, data.length);         //写入
        }
    }

    public void setBleCallBack(BleCallBack callBack){
        mBleCallBack = callBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeCancel();
        sendCancel();
        mBleCallBack = null;
        if (mAdapter != null){
            mAdapter.unregisterDataReceiver(this);
            mAdapter.unregisterEventReceiver(this);
        }
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, byte[] readBuffer, int length) {
        HexUtils.byte2hex(readBuffer);

        // When the reported length exceeds the buffer size, 1024 is passed to the parser instead
        // of length.
        int len = length > readBuffer.length ? 1024 : length;
        String rereplyHex = CmdUtils.INSTANCE.parseBin(readBuffer, len);
        // Empty, error or failure replies return here, so they neither advance the queue nor
        // cancel the retry timer.
        if (TextUtils.isEmpty(rereplyHex) || rereplyHex.contains(err) || rereplyHex.contains(fail)) return;

        if (rereplyHex != null && !rereplyHex.isEmpty()) {

            // replies must arrive with consecutive sequence numbers
            try {
                BaseResultBean bean = new Gson().fromJson(rereplyHex, BaseResultBean.class);
                // The first reply after a reset is accepted whatever its number. After that only
                // the next number is accepted: with sno at 7, a reply with sno 8 is accepted and
                // one with sno 10 is ignored. Replies that fail to parse as JSON are also ignored.
                if (sno == 0) {
                    sno = bean.getSno();
                } else {
                    if ((sno + 1) == bean.getSno()) {
                        sno = bean.getSno();
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The retry timer is cancelled before the next packet is sent, and sendBleData starts
            // a new one for it.
            if (this.dataList.size() > 0){
                this.dataList.remove(0);
                timeCancel();
                if (this.dataList.size() > 0){
                    sendBleData(this.dataList.get(0));
                }
            }

            // The size passed is the count still queued after removal, so 0 signals that the last
            // packet was acknowledged.
            if (mBleCallBack != null){
                mBleCallBack.bleData(rereplyHex,dataList.size());
            }

        } else {
            if (sendNumber == 0){
                if (mBleCallBack != null){
                    mBleCallBack.sendFail();
                }
            }
        }
    }

    @Override
    public void onDeviceFound(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
        LogUtils.e("百瑞蓝牙：" + bluetoothIBridgeDevice.getDeviceName());
        String deviceName = "";
        if (bluetoothIBridgeDevice != null){
            deviceName = bluetoothIBridgeDevice.getDeviceName();
        }
        if (mBleCallBack != null){
            // Only names exactly 12 characters long that start with YS or TL are reported, and
            // only while a callback is set.
            if (deviceName != null && !deviceName.isEmpty() && (deviceName.startsWith("YS") || deviceName.startsWith("TL")) && deviceName.length() == 12) {
                // The third character is checked; a name such as YS5 followed by nine more
                // characters is skipped.
                String typeNumber = deviceName.substring(2, 3);
                if(!"5".equals(typeNumber)){
                    mBleCallBack.onScanning(bluetoothIBridgeDevice, bluetoothIBridgeDevice.getRssi());
                }
            }
        }
    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDeviceBonding(BluetoothIBridgeDevice bluetoothIBridgeDevice) {

    }

    @Override
    public void onDeviceBonded(BluetoothIBridgeDevice bluetoothIBridgeDevice) {

    }

    @Override
    public void onDeviceBondNone(BluetoothIBridgeDevice bluetoothIBridgeDevice) {

    }

    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
        if (mBleCallBack != null){
            mBleCallBack.connectSuccess();
        }
        // Stores the connected device in the shared static field, which send, isConnect and
        // disconnect all read.
        device = bluetoothIBridgeDevice;
        stopScan();
    }

    @Override
    public void onDeviceConnectFailed(BluetoothIBridgeDevice bluetoothIBridgeDevice, String s) {
        if (mBleCallBack != null){
            mBleCallBack.connectFail();
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice bluetoothIBridgeDevice, String s) {
        if (mBleCallBack != null){
            mBleCallBack.disConnected();
        }
    }

    @Override
    public void onLeServiceDiscovered(BluetoothIBridgeDevice bluetoothIBridgeDevice, String s) {

    }

    @Override
    public void onBluetoothOn() {

    }

    @Override
    public void onBluetoothOff() {

    }

    @Override
    public void onWriteFailed(BluetoothIBridgeDevice bluetoothIBridgeDevice, String s) {

    }


    /**
     * Events the bound client receives. Of these, only onScanning, connectSuccess, connectFail,
     * disConnected, sendFail and bleData are called by this service.
     */
    public interface BleCallBack{
        void scanStarted();
        void onScanning(BluetoothIBridgeDevice device,int rssi);
        void startConnect();
        void connectSuccess();
        void connectFail();
        void disConnected();
        void sendFail();
        void bleData(String d,int size);
        void stateToken(int token);
    }

}
