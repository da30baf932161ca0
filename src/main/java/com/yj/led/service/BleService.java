/*
 * Runs a bound Android service that manages one BLE link through the FastBle BleManager singleton.
 * It scans for devices whose names match a pattern, connects, turns on notifications on the read
 * characteristic and raises the MTU, reporting each step to a single registered BleCallBack.
 * Outgoing data is a queue of byte packets sent one at a time. sendAllData loads the queue,
 * sendBleData writes the head after a configured delay and starts a 2-second resend timer, and
 * each in-order notification reply removes the head and sends the next packet. dataList, sno,
 * sendNumber and the two disposables are shared by the send path, the timer and the notify
 * callback, and sends do nothing until a connection has set mBleDevice.
 */
package com.yj.led.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.google.gson.Gson;
import com.yj.led.bean.BaseResultBean;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Clients bind, take the instance from MyBinder.getService, register a BleCallBack, then drive
 * scan, connect and send calls directly on it.
 */
public class BleService extends Service {

    /**
     * The same binder is returned to every client, so all bound clients share one service instance
     * and its one link.
     */
    private IBinder myBinder = new MyBinder();


    /**
     * Set only in onConnectSuccess, so after a disconnect it still holds the last connected
     * device, and writes, reads and stopNotify keep targeting it.
     */
    private BleDevice mBleDevice = null;
    private BleCallBack mBleCallBack = null;
    /**
     * Sequence number of the last accepted reply, where 0 means none has been accepted in the
     * current batch; sendAllData and cancelSend reset it.
     */
    private long sno = 0;
    /**
     * A reply whose text contains this or the next marker is ignored, so the queue does not move
     * and the resend timer keeps resending the head.
     */
    private final String err = "\"cmd\":\"err\"";
    private final String fail = "\"cmd\":\"failed\"";
    /**
     * Pending packets: index 0 is the one in flight, and it is removed only when an in-order reply
     * arrives.
     */
    private List<byte[]> dataList = new ArrayList<>();

    private Disposable mDisposable;

    /**
     * Holds the delayed first write from sendBleData, so a newer send or cancelSend can drop a
     * write that has not fired yet.
     */
    private Disposable mSendDisposable;


    /**
     * Resends left for the head packet, reset to 10 by each sendBleData. With ticks every 2000 ms,
     * ticks 1 to 10 resend (10 down to 0), and the 11th tick, about 22 s after the send, reports
     * sendFail.
     */
    private int sendNumber = 10;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }


    @Override
    public void onCreate() {
        // init must run before the other BleManager calls. Writes are split into chunks of the
        // configured size, a dropped link is retried up to 10 times 5000 ms apart, and operations
        // time out after 5000 ms.
        super.onCreate();
        //初始化蓝牙管理
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().setSplitWriteNum(Constant.INSTANCE.getWriteNum());
        BleManager.getInstance()
                .enableLog(false)
                .setReConnectCount(10, 5000)
                .setOperateTimeout(5000);
    }

    public void setScanRule() {
        // The rule sets no name, address or UUID filter, so every device is reported and filtering
        // happens in onScanning.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(-1)              // 扫描超时时间
                .build();                       // 设置扫描规则
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }


    /**
     * Matching devices reach the client only through onScanning, because onScanFinished ignores
     * the final list.
     */
    public void scanBleDevices() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onLeScan(BleDevice bleDevice) {
                LogUtils.e("---------低速蓝牙：" + bleDevice.getName());

                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanStarted(boolean success) {
                if (mBleCallBack != null) {
                    mBleCallBack.scanStarted();
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                if (result == null) return;
                if (mBleCallBack != null && result.getName() != null) {
                    // Length is checked on the trimmed name but the prefix on the raw one:
                    // "YS0123456789" passes, "YS12" is too short, and " YS012345678" fails the
                    // prefix test.
                    if (result.getName().trim().length() == 12 && (result.getName().startsWith("YS") || result.getName().startsWith("TL"))) {
                        mBleCallBack.onScanning(result, result.getRssi());
                    }
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    /**
     * No result is returned; the outcome arrives through startConnect, connectFail or
     * connectSuccess on the callback.
     */
    public void connectBle(BleDevice bleDevice) {

        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (mBleCallBack != null) {
                    mBleCallBack.startConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (mBleCallBack != null) {
                    mBleCallBack.connectFail();
                }
            }

            // The connect chain is: connect, enable notify, set MTU 512. connectSuccess is
            // reported from the MTU step, so a notify failure reports connectFail, and an MTU
            // failure is logged and reports connectSuccess on the default MTU while the link is up.
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored before notify starts because setMtu and every later write read this
                // field.
                mBleDevice = bleDevice;
                notifyNotifaction(bleDevice);
                BleManager.getInstance().cancelScan();

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("------连接", "断开连接" + isActiveDisConnected);
                if (mBleCallBack != null) {
                    mBleCallBack.disConnected();
                }
                // Notify is stopped here so the next connection's notifyNotifaction starts from a
                // clean subscription on the same characteristic.
                stopNotify();
            }
        });
    }

    /**
     * Requests 512 bytes; the device may agree to a smaller value, which is what onMtuChanged
     * receives.
     */
    private void setMtu() {
//将最大传输单元设置为 512
        BleManager.getInstance().setMtu(mBleDevice, 512, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                LogUtils.e("onsetMTUFailure" + exception.toString());
                if (mBleCallBack != null) {
                    if (BleManager.getInstance().isConnected(mBleDevice)) mBleCallBack.connectSuccess();
                    else mBleCallBack.connectFail();
                }
            }

            @Override
            public void onMtuChanged(int mtu) {
                LogUtils.e("onMtuChanged: " + mtu);
                if (mBleCallBack != null) {
                    mBleCallBack.connectSuccess();
                }
            }
        });
    }


    /**
     * Subscribes to the read characteristic; these notifications are the only way the send queue
     * advances.
     */
    private void notifyNotifaction(BleDevice bleDevice) {
        BleManager.getInstance().notify(
                bleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getREAD_ATTRIBUTE(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.e("打开通知操作成功 :-----------" + (mBleCallBack == null));
                        BleManager.getInstance().cancelScan();
                        setMtu();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtils.e("打开通知操作失败 :-----------");
                        if (mBleCallBack != null) {
                            mBleCallBack.connectFail();
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        // parseBin turns the raw bytes into the reply text that is later parsed as
                        // JSON.
                        String result = CmdUtils.INSTANCE.parseBin(data, data.length);

                        if (TextUtils.isEmpty(result) || result.contains(err) || result.contains(fail)) {
                            return;
                        }

                        if (TextUtils.isEmpty(result) || result.isEmpty()) {
                            if (sendNumber == 0) {
                                if (mBleCallBack != null) {
                                    mBleCallBack.sendFail();
                                }
                            }
                            return;
                        }


                        // sno 0 means no reply has been taken yet in this batch, so the first
                        // reply's sno is adopted as is. After that, a reply is accepted only if
                        // its sno is exactly one higher: with sno 7, a reply of 8 is taken, while
                        // 10 or a repeated 8 is dropped and the queue does not move. A reply whose
                        // JSON cannot be parsed is dropped the same way.
                        try {
                            BaseResultBean bean = new Gson().fromJson(result, BaseResultBean.class);
                            if (sno == 0) {
                                sno = bean.getSno();
                            } else {
                                if (sno + 1 == bean.getSno()) {
                                    sno = bean.getSno();
                                } else {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }


                        // The head leaves the queue only after an accepted reply, and the timer is
                        // cancelled before the next send restarts it with a fresh count. With
                        // three packets queued, the first reply leaves two and sends the second;
                        // the third reply empties the queue and no send follows.
                        if (dataList.size() > 0) {
                            dataList.remove(0);
                            timeCancel();
                            if (dataList.size() > 0) {
                                sendBleData(dataList.get(0));
                            }
                        }
                        if (mBleCallBack != null) {
                            // length is the number of packets still queued, so 0 tells the client
                            // the batch is done; a reply that arrives with an empty queue is still
                            // reported, with 0.
                            mBleCallBack.bleData(result, dataList.size());
                        }
                    }
                });
    }

    /**
     * Replaces the queue with the given packets, resets the sequence to 0 and sends the head. An
     * empty list reports sendFail at once and leaves any current queue untouched.
     */
    public void sendAllData(List<byte[]> dataList) {
        if (dataList.size() == 0) {
            if (mBleCallBack != null) {
                mBleCallBack.sendFail();
            }
            return;
        }
        this.dataList.clear();
        this.dataList.addAll(dataList);
        sno = 0;
        if (this.dataList.size() > 0) {
            sendBleData(this.dataList.get(0));
        }
    }

    /**
     * Stops the resend timer and any pending delayed write, then empties the queue. It makes no
     * BleManager call, so a write already handed over goes on.
     */
    public void cancelSend() {
        timeCancel();
        sendCancel();
        sno = 0;
        dataList.clear();
    }

    /**
     * The interval's first tick comes 2000 ms after subscribing and then every 2000 ms, and ticks
     * are handled on the main thread.
     */
    private void time() {
        timeCancel();
        if (mDisposable == null) {
            Observable.interval(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Both an empty queue and a spent resend count end the timer and
                            // report sendFail.
                            if (dataList.size() > 0 && sendNumber > 0) {
                                sendNumber--;
                                repeatSendBleData(dataList.get(0));
                            } else {
                                timeCancel();
                                if (mBleCallBack != null) {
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

    private void timeCancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            // Nulling the field lets the next time() call pass its null check and start a new
            // interval.
            mDisposable = null;
        }
    }

    private void sendCancel() {
        if (mSendDisposable != null && !mSendDisposable.isDisposed()) {
            mSendDisposable.dispose();
        }
        mSendDisposable = null;
    }


    /**
     * The order matters: reset the count, start the resend timer, drop any older delayed write,
     * then schedule this one. The timer starts at the call, not at the write, so the first resend
     * comes 2000 ms after the call whatever getSendInterval is.
     */
    public void sendBleData(final byte[] bytes) {
        if (mBleDevice == null) {
            return;
        }
        sendNumber = 10;
        time();
        sendCancel();
        // Observable.timer emits on RxJava's computation scheduler by default, so the write is
        // issued from that thread. Errors go to the empty onError and are dropped.
        Observable.timer(Constant.INSTANCE.getSendInterval(), TimeUnit.MILLISECONDS).safeSubscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                mSendDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                // Write success or failure is only logged; delivery counts as confirmed only when
                // a notification reply is accepted.
                BleManager.getInstance().write(
                        mBleDevice,
                        Constant.INSTANCE.getSERVICEUUID(),
                        Constant.INSTANCE.getWRITE_ATTRIBUTE(),
                        bytes,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                //发送成功   回调
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {
                                LogUtils.e("write onWriteFailure------------");
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    //重复发送
    public void repeatSendBleData(byte[] bytes) {
        // Writes at once, with no delay and no change to the timer or count; the timer ticks use
        // this to resend the head.
        if (mBleDevice == null) {
            return;
        }
        BleManager.getInstance().write(
                mBleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getWRITE_ATTRIBUTE(),
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        //发送成功   回调
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.e("write onWriteFailure------------");
                    }
                });
    }

    /**
     * The hex string from a successful read is discarded, and failures are ignored, so nothing
     * reaches the callback.
     */
    public void read() {
        BleManager.getInstance().read(
                mBleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getREAD_ATTRIBUTE(),
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        HexUtil.encodeHexStr(data);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                    }
                });
    }

    /**
     * Only one listener is kept, so a new call replaces the old one, and passing null silences all
     * events.
     */
    public void setBleCallBack(BleCallBack bleCallBack) {
        this.mBleCallBack = bleCallBack;
    }

    /**
     * stateToken is declared for clients but this service never calls it.
     */
    public interface BleCallBack {

        void scanStarted();

        void onScanning(BleDevice bleDevice, int rssi);

        void startConnect();

        void disConnected();

        void bleData(String json, int length);


        void connectFail();

        void connectSuccess();

        void sendFail();

        void stateToken(int state);

    }

    public void stopNotify() {
        BleManager.getInstance().stopNotify(
                mBleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getREAD_ATTRIBUTE());
    }

    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared first, so disconnect events raised during teardown reach no
        // client.
        mBleCallBack = null;
        timeCancel();
        sendCancel();
        BleManager.getInstance().destroy();
        if (mBleDevice == null) return;
        BleManager.getInstance().stopNotify(
                mBleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getREAD_ATTRIBUTE());
    }

    /**
     * Unlike onDestroy, this also disconnects all devices, and it leaves the send queue, the
     * timers and the registered callback in place.
     */
    public void relase() {
        BleManager.getInstance().destroy();
        BleManager.getInstance().disconnectAllDevice();
        if (mBleDevice == null) return;
        BleManager.getInstance().stopNotify(
                mBleDevice,
                Constant.INSTANCE.getSERVICEUUID(),
                Constant.INSTANCE.getREAD_ATTRIBUTE());
    }
}
