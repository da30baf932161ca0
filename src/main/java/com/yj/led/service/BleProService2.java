/*
 * Implements the same queued packet-send protocol as the iBridge service, but over the Feasycom
 * SPP API. Each operation acts only when the connection mode passed to connectBle equals the SPP
 * mode. scanBleDevices, connectBle and sendAllData each install their own callback object for scan
 * results, connection events and incoming packets. sendAllData also reports a state token, queues
 * the packets and sends the head. Each send arms a 3-second resend timer, and each accepted reply
 * pops the acknowledged packet and sends the next. The mode is held in a static field, so every
 * instance of the service shares it.
 */
package com.yj.led.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApi;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.google.gson.Gson;
import com.yj.led.bean.BaseResultBean;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DeviceInfoUtils;
import com.yj.led.utils.HexUtils;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BleProService2 extends Service {
    /**
     * Replies containing either marker are dropped in packetReceived without advancing the queue
     * or cancelling the retry timer.
     */
    private final String err = "\"cmd\":\"err\"";
    private final String fail = "\"cmd\":\"failed\"";
    private IBinder myBinder = new MyBinder();

    /**
     * Pending packets; index 0 is awaiting a reply and is removed only on an accepted reply.
     */
    private List<byte[]> dataList = new ArrayList<>();
    private List<byte[]> packList = new ArrayList<>();

    private int packPosition = 0;

    /**
     * Last accepted reply sequence number; 0 means none accepted since sendAllData or cancelSend.
     */
    private long sno = 0;
    private int sendNumber = 5;

    private BleCallBack mBleCallBack = null;

    private Disposable mDisposable;

    /**
     * Set only by connectBle; every send, connect check and reply handler tests it against the SPP
     * mode.
     */
    private static String currentMode = "";

    private FscSppApi fscSppApi;
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SPP API is initialized once per service creation; onDestroy does not release it.
        fscSppApi = FscSppApiImp.getInstance(getApplicationContext());
        fscSppApi.initialize();
    }

    public void scanBleDevices(){
        // Only names starting with YS or TL are reported, with no length or type check, unlike the
        // iBridge service.
        fscSppApi.setCallbacks(new FscSppCallbacksImp(){
            @Override
            public void startScan() {
                if (mBleCallBack != null){
                    mBleCallBack.scanStarted();
                }
            }

            @Override
            public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
                if (device == null) return;
                if (mBleCallBack != null && device.getName() != null && (device.getName().startsWith("YS") || device.getName().startsWith("TL"))) {
                    mBleCallBack.onScanning(device);
                }
            }

            @Override
            public void sppDisconnected(BluetoothDevice bluetoothDevice) {
                super.sppDisconnected(bluetoothDevice);
                if (mBleCallBack != null){
                    mBleCallBack.disConnected();
                }
            }

            @Override
            public void stopScan() {

            }

        });
        // Any scan in progress is stopped before a new one starts.
        stopScan();
        fscSppApi.startScan(0);
    }

    public void connectBle(String deviceMac,String mode){

        currentMode = mode;
        // Nothing happens unless the mode is SPP. In that case the connect request is issued
        // before this connection's callbacks are installed.
        if(BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)){
            fscSppApi.connect(deviceMac);
            fscSppApi.setCallbacks(new FscSppCallbacksImp() {
                @Override
                public void sppConnected(BluetoothDevice bluetoothDevice) {
                    if (mBleCallBack != null){
                        mBleCallBack.connectSuccess();
                    }
                    stopScan();
                }
                @Override
                public void sppDisconnected(BluetoothDevice bluetoothDevice) {
                    // A drop seen through this callback set is reported as connectFail, whereas
                    // the scan and send callback sets report disConnected.
                    if (mBleCallBack != null){
                        mBleCallBack.connectFail();
                    }
                }

                @Override
                public void packetReceived(byte[] bytes, String s, String s1) {

                }

                @Override
                public void sendPacketProgress(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

                }
            });
        }

    }


    public void sendAllData(List<byte[]> dataList){
        // In SPP mode, the reply handler is installed here, so replies are processed only after
        // sendAllData has been called at least once.
        if(BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)){

            fscSppApi.setCallbacks(new FscSppCallbacksImp(){
                @Override
                public void sppConnected(BluetoothDevice bluetoothDevice) {

                }

                @Override
                public void sppDisconnected(BluetoothDevice bluetoothDevice) {
                    if (mBleCallBack != null){
                        mBleCallBack.disConnected();
                    }
                }
                @Override
                public void packetReceived(byte[] bytes, String s, String s1) {
                    // The whole received packet is parsed, with no length cap.
                    String rereplyHex = CmdUtils.INSTANCE.parseBin(bytes, bytes.length);
                    if (TextUtils.isEmpty(rereplyHex) || rereplyHex.contains(err) || rereplyHex.contains(fail)) return;

                    if (rereplyHex != null && !rereplyHex.isEmpty()) {

                        // replies must arrive with consecutive sequence numbers
                        try {
                            BaseResultBean bean = new Gson().fromJson(rereplyHex, BaseResultBean.class);
                            // The first reply after a reset is accepted with any number, and after
                            // that only the next one. For example, with sno at 3, a reply with sno
                            // 4 is accepted and one with sno 6 is ignored. Replies that fail to
                            // parse are ignored.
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
                        // The retry timer is cancelled before the next packet is sent, and
                        // sendBleData starts a fresh one.
                        if (BleProService2.this.dataList.size() > 0){
                            BleProService2.this.dataList.remove(0);
                            timeCancel();
                            if (BleProService2.this.dataList.size() > 0){
                                sendBleData(BleProService2.this.dataList.get(0));
                            }
                        }

                        if (mBleCallBack != null){
                            mBleCallBack.bleData(rereplyHex,BleProService2.this.dataList.size());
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
                public void sendPacketProgress(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

                }
            });

        }

        // The token is reported for any batch except a single packet that matches the first
        // device-info or device-screen packet. Because && binds tighter than ||, the check reads
        // (info match) or (screen match), and each list is read only when it is non-empty.
        int token = CmdUtils.INSTANCE.stateToken();
        if (dataList.size() > 0){
            if (dataList.size() == 1){
                List<byte[]> deviceInfoList = DeviceInfoUtils.INSTANCE.deviceInfo();
                List<byte[]> screenList = DeviceInfoUtils.INSTANCE.deviceScreen();
                if (deviceInfoList.size() > 0 && HexUtils.byte2hex(deviceInfoList.get(0)).equals(HexUtils.byte2hex(dataList.get(0))) || screenList.size() > 0 && HexUtils.byte2hex(screenList.get(0)).equals(HexUtils.byte2hex(dataList.get(0)))){
                    LogUtils.e("----------------跳过");
                }else{
                    if (mBleCallBack != null){
                        mBleCallBack.stateToken(token);
                    }
                }
            }else{
                if (mBleCallBack != null){
                    mBleCallBack.stateToken(token);
                }
            }
        }else{
            // An empty batch reports the token and returns, leaving the current queue and sno as
            // they were.
            if (mBleCallBack != null){
                mBleCallBack.stateToken(token);
            }
            return;
        }

        if (dataList.size() == 0){
            if (mBleCallBack != null){
                mBleCallBack.sendFail();
            }
            return;
        }

        this.dataList.clear();
        this.dataList.addAll(dataList);
        // The sequence check restarts for the new batch.
        sno = 0;
        if (this.dataList.size() > 0){
            sendBleData(this.dataList.get(0));
        }
    }

    public void stopScan(){
        if (fscSppApi != null){
            fscSppApi.stopScan();
        }
    }

    public boolean isConnect(){
        // Outside SPP mode the service always reports not connected.
        if(BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)){
            return fscSppApi.isConnected();
        }
        return false;
    }

    /**
     * Stops the retry timer and empties the queue, so late replies find nothing to pop. A delayed
     * send that is still pending is not cancelled here.
     */
    public void cancelSend(){
        timeCancel();
        sno = 0;
        dataList.clear();
    }

    public void disconnect(){
        if (fscSppApi != null){
            fscSppApi.disconnect();
        }
    }

    /**
     * Resends the head every 3000 ms on the main thread. With sendNumber reset to 10, ten resends
     * go out at 3 s to 30 s, and at 33 s sendFail is reported and the timer stops.
     */
    private void time(){
        timeCancel();
        if(mDisposable == null){
            Observable.interval( 3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long> (){
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // The timer also ends with sendFail once the queue is empty.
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
        // Nulling happens only for a live handle, which lets time() start a fresh interval
        // afterwards.
        if (mDisposable != null && !mDisposable.isDisposed()){
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Writes data after the configured send interval on RxJava's computation scheduler and arms
     * the retry timer at call time. Unlike the iBridge service, an earlier pending send is not
     * cancelled.
     */
    public void sendBleData(byte[] data){
        sendNumber = 10;
        time();
        Observable.timer(Constant.INSTANCE.getSendInterval(), TimeUnit.MILLISECONDS).safeSubscribe(new Observer<Long>(){
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Long aLong) {
                // The write is skipped outside SPP mode, but the retry timer still counts down to
                // sendFail.
                if(BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)){
                    fscSppApi.send(data);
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
        if(BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)){
            fscSppApi.send(data);
        }
    }

    public void setBleCallBack(BleCallBack callBack){
        mBleCallBack = callBack;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback and retry timer are released; the SPP connection is left as it is.
        timeCancel();
        mBleCallBack = null;
    }

    public class MyBinder extends Binder {
        public BleProService2 getService() {
            return BleProService2.this;
        }
    }



    /**
     * Client-facing events. This service calls scanStarted and onScanning during scans,
     * connectSuccess, connectFail and disConnected for the link, and bleData, sendFail and
     * stateToken for sending; it never calls startConnect.
     */
    public interface BleCallBack{
        void scanStarted();
        void onScanning(BluetoothDeviceWrapper device);
        void startConnect();
        void connectSuccess();
        void connectFail();
        void disConnected();
        void sendFail();
        void bleData(String data,int size);
        void stateToken(int token);
    }

}
