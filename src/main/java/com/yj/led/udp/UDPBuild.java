/*
 * Runs one shared UDP client that sends command packets to port 9090 and reads replies on local
 * port 9001 with a background thread. A batch handed to sendMessage2 is kept as a queue with only
 * its head on the wire. Each accepted reply removes the head and sends the next, so packets go out
 * one at a time. An 8-second RxJava timer resends the head up to ten times and then reports
 * failure through the callbacks. The queue, sno and sendNumber are shared by the receive thread,
 * the pool threads and the main-thread timer, and the queue's own monitor guards changes to the
 * queue.
 */
package com.yj.led.udp;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yj.led.bean.BaseResultBean;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UDPBuild {
    private static final String TAG = "UDPBuild";
    private static final int BUFFER_LENGTH = 1024;
    /**广播通信地址*/
    public static String SOCKET_HOST = "255.255.255.255";
    public static final int SOCKET_UDP_PORT = 9090;

    /**
     * Backing array for receivePacket; DatagramSocket.receive truncates replies longer than
     * BUFFER_LENGTH bytes to that size.
     */
    private byte []receiveByte = new byte[BUFFER_LENGTH];
    /** 接受消息的客户端 */
    private DatagramPacket receivePacket;
    /**
     * Loop flag for the receive thread; clearing it alone does not stop a thread that is blocked
     * in receive, which only returns once the socket is closed.
     */
    private boolean isThreadRunning = false;
    /** 发送消息的客户端 */
    private DatagramSocket client;
    /**启动客户端线程*/
    private Thread clientThread;
    private static UDPBuild udpBuild;

    private OnUDPReceiveCallbackBlock udpReceiveCallback;
    private OnUDPReceiveCallbackBlock2 udpReceiveCallback2;
    /**
     * Sequence number of the last accepted reply, with 0 meaning none yet in the current batch;
     * sendMessage2 and cancelSend reset it.
     */
    private long sno = 0;

    /**
     * Replies containing this fragment, or the one below, are dropped before any sequence or queue
     * handling, so they never advance the batch and the retry timer keeps running.
     */
    private final String err = "\"cmd\":\"err\"";

    private final String fail = "\"cmd\":\"failed\"";

    /**
     * Passed unchanged to OnParserComplete2; nothing in this class assigns it, so it stays 0.
     */
    private int type;
    /**
     * Pending packets of the current batch; index 0 is the one in flight and the one the timer
     * resends. Every change to it is made while holding this list's monitor.
     */
    private List<byte[]> sendByteArray = new ArrayList<>();

    /**重发次数*/
    private int sendNumber = 10;
    /**
     * Handle of the running retry timer, or null when none runs; set in onSubscribe and cleared by
     * timeCancel.
     */
    private Disposable mDisposable;

    /** 每个CPU核心对应的线程池线程数 */
    private static final int POOL_SIZE = 5;
    /**
     * Runs each send off the caller's thread, so sendMessage never blocks on the address lookup or
     * the socket.
     */
    private ExecutorService mThreadPool;

    /**
     * Five threads per available processor, e.g. 20 on a four-core device.
     */
    private UDPBuild(){

        mThreadPool = Executors.newFixedThreadPool(POOL_SIZE*Runtime.getRuntime().availableProcessors());

    }

    /**
     * Lazy singleton with double-checked locking; every caller shares one socket, one queue and
     * one pair of callbacks.
     */
    public static UDPBuild getUdpBuild(){
        if(udpBuild == null){
            synchronized (UDPBuild.class){
                if(udpBuild == null){
                    udpBuild = new UDPBuild();
                }
            }
        }

        return udpBuild;
    }
    /**启动udp通信*/
    public void startUDPSocket(){
        // Already open: going on would try to bind port 9001 a second time and start a second
        // receive thread.
        if(client != null){
            return;
        }

        // If binding port 9001 fails, the exception is only printed and client stays null, so no
        // receive thread starts and later sends fail inside their worker.
        try {
            // client接收端口
            client = new DatagramSocket(9001);
            // Recreated only after stopUDPSocket has nulled it; it wraps receiveByte, so each
            // reply overwrites the bytes of the previous one.
            if(receivePacket == null){
                // 初始化接收包为了接收服务器的数据
                receivePacket = new DatagramPacket(receiveByte, 1024);
            }
            // 启动一条子线程，实时接收服务器的消息
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     *   开启接收数据的子线程
     */
    private void startSocketThread(){
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {

                receiveMessage();
            }
        });
        // Set before start, so the new thread's first loop check already sees true.
        isThreadRunning = true;
        clientThread.start();
    }

    /**
     * 启动udp监听接收
     */
    private void receiveMessage() {
        // Handles at most one datagram per pass and runs until the flag is cleared or receive
        // throws.
        while (isThreadRunning){
            // 拿到服务器的数据
            DatagramSocket socket = client;
            if(socket != null){
                // 每次接收前恢复缓冲区长度，被跳过的回复不会缩小后续接收
                if(receivePacket != null){
                    // receive shrinks the packet length to the size of the datagram it read, and
                    // the skip paths below jump past the reset at the end of the loop, so the full
                    // length is restored before every receive.
                    receivePacket.setLength(BUFFER_LENGTH);
                }
                try {
                    socket.receive(receivePacket); //同步堵塞
                } catch (IOException e) {
                    // A close from stopUDPSocket also lands here; the thread tears things down
                    // itself only when the failing socket is still the current one, so it never
                    // closes a socket opened after it.
                    if(socket == client){
                        stopUDPSocket();
                    }
                    e.printStackTrace();
                    return;
                }
            }

            if(receivePacket != null && receivePacket.getLength()!= 0) {
                if(udpReceiveCallback != null || udpReceiveCallback2 != null){

                    // Only the first getLength() bytes belong to this datagram; the rest of the
                    // array may still hold a longer earlier reply.
                    String result = CmdUtils.INSTANCE.parseBin(receivePacket.getData(), receivePacket.getLength());
                    if(TextUtils.isEmpty(result) || result.contains(err) || result.contains(fail)){
                        continue;
                    }
                    // The first accepted reply switches the static SOCKET_HOST from broadcast to
                    // the sender's address, so every later packet from any batch goes only to that
                    // device; nothing in this class sets it back.
                    if(SOCKET_HOST.equals("255.255.255.255")){
                        SOCKET_HOST = receivePacket.getAddress().getHostAddress();
                    }

                    // This callback sees every reply that passed the filter, including ones the
                    // sequence check below then rejects.
                    if(udpReceiveCallback != null && !TextUtils.isEmpty(result)) {
                        udpReceiveCallback.OnParserComplete(result);
                    }

                    BaseResultBean bean;
                    try {
                        bean = new Gson().fromJson(result, BaseResultBean.class);
                        // The first reply of a batch sets sno; after that only sno+1 is accepted.
                        // With sno 5, a reply numbered 6 is taken and sno becomes 6, while 5 or 7
                        // is ignored without touching the queue. A reply that fails to parse is
                        // ignored the same way.
                        if(sno == 0){
                            sno = bean.getSno();
                        }else if(sno+1 != bean.getSno()){
                            continue;
                        }else{
                            sno = bean.getSno();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        continue;
                    }

                    // An accepted reply acknowledges the head: it is removed, its timer stopped
                    // and the next packet sent, and that sendMessage restarts the timer. Three
                    // queued packets need three accepted replies.
                    synchronized (sendByteArray) {
                        if(sendByteArray.size()>0){
                            sendByteArray.remove(0);
                            timeCancel();
                            if(sendByteArray.size()>0){
                                sendMessage(sendByteArray.get(0));
                            }
                        }
                    }
                    // count is the number of packets still pending after this acknowledgement, so
                    // 0 means the batch is finished.
                    if(udpReceiveCallback2 != null && !TextUtils.isEmpty(result)) {
                        udpReceiveCallback2.OnParserComplete2(result, type, sendByteArray.size());
                    }
                }
                if(receivePacket != null){
                    // 重置接收数据包的大小，避免接收缓冲区太小导致后续接收不到数据
                    receivePacket.setLength(BUFFER_LENGTH);
                }
            }else{
                LogUtils.e("无法接收UDP数据或者接收到的UDP数据为空");
            }
        }
    }
    /**关闭udp监听接收*/
    public void stopUDPSocket(){
        // Clearing the flag ends the loop, and close makes the pending receive throw, which
        // returns from the receive thread.
        isThreadRunning = false;
        receivePacket = null;
        if(clientThread != null){
            clientThread.interrupt();
        }
        if(client != null){
            client.close();
            client = null;
        }
    }

    /**发送udp消息*/
    public void sendMessage(final byte[] message){
        // Opens the socket and the receive thread on first use; replies come in on port 9001
        // whatever the destination port.
        if(client == null){
            startUDPSocket();
        }

        mThreadPool.execute(() -> {
            try {
                //创建一个InertAddree
                sendNumber = 10;
                // Each send of a new head restores the retry budget to ten and replaces any
                // running timer.
                time();
                // Resolved on every send because SOCKET_HOST changes from broadcast to the device
                // address after the first reply.
                InetAddress serverAddress = InetAddress.getByName(SOCKET_HOST);
                DatagramPacket outPacket = new DatagramPacket(message,message.length,serverAddress,SOCKET_UDP_PORT);
                client.send(outPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Drops the rest of the batch and stops retries; a packet already sent is not recalled, and
     * its reply finds an empty queue and leaves it unchanged.
     */
    public void cancelSend(){
        synchronized (sendByteArray) {
            sendByteArray.clear();
            sno = 0;
            timeCancel();
        }
    }

    public void sendMessage2(List<byte[]> bytes){
        // An empty batch fails at once through both callbacks, without touching the queue or the
        // socket.
        if(bytes.size() == 0){
            if(udpReceiveCallback != null){
                udpReceiveCallback.OnSendFail();
            }
            if(udpReceiveCallback2 != null){
                udpReceiveCallback2.OnSendFail();
            }

            return;
        }

        // Replaces any batch still pending and restarts the sequence, so the first reply to this
        // batch sets sno afresh.
        synchronized (sendByteArray) {
            sno = 0;
            sendByteArray.clear();
            sendByteArray.addAll(bytes);

            if(sendByteArray.size()>0){
                sendMessage(sendByteArray.get(0));
            }
        }
        
    }


    /**
     * Every 8 seconds on the main thread the head is resent, at most ten times, so an unanswered
     * packet is given up after about 80 seconds. A new timer is built only if timeCancel leaves
     * mDisposable null.
     */
    private synchronized void time(){
        timeCancel();

        if(mDisposable == null){
            Observable.interval(8000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())//UI线程
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Called synchronously during subscribe, so mDisposable is set before
                            // time() returns.
                            mDisposable = disposable;
                        }

                        @Override
                        public void onNext(Long value) {
                            synchronized (sendByteArray) {
                                // sendNumber runs 10, 9, down to 0 over ten ticks; on the tick
                                // after that, or once the queue is empty, the timer cancels
                                // itself.
                                if(sendByteArray.size()>0 && sendNumber > 0){
                                    sendNumber--;
                                    // Unlike sendMessage, repeatSendMessage neither resets
                                    // sendNumber nor restarts the timer, so the countdown keeps
                                    // going.
                                    repeatSendMessage(sendByteArray.get(0));
                                }else{
                                    timeCancel();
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

    /**取消定时器*/
    private synchronized void timeCancel(){
        // The field is nulled after disposing so the next time() call builds a fresh timer.
        if(mDisposable != null && !mDisposable.isDisposed()){
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * The send made after sendNumber has reached 0 is the last one and reports failure to both
     * callbacks; a resolve or send error also reports failure, while the timer may still try again
     * on its next tick.
     */
    public void repeatSendMessage(final byte[] message){
        if(client == null){
            startUDPSocket();
        }

        mThreadPool.execute(() -> {
            try {
                //创建一个InertAddree
                InetAddress serverAddress = InetAddress.getByName(SOCKET_HOST);
                DatagramPacket outPacket = new DatagramPacket(message, message.length, serverAddress, SOCKET_UDP_PORT);
                client.send(outPacket);
                if (sendNumber == 0) {
                    if (udpReceiveCallback != null) {
                        udpReceiveCallback.OnSendFail();
                    }
                    if (udpReceiveCallback2 != null) {
                        udpReceiveCallback2.OnSendFail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (udpReceiveCallback != null) {
                    udpReceiveCallback.OnSendFail();
                }
                if (udpReceiveCallback2 != null) {
                    udpReceiveCallback2.OnSendFail();
                }
            }
        });
    }

    /**
     * Only one listener of each kind is held; setting a new one replaces the old.
     */
    public void setUdpReceiveCallback(OnUDPReceiveCallbackBlock callback){
        this.udpReceiveCallback = callback;
    }

    public void setUdpReceiveCallback2(OnUDPReceiveCallbackBlock2 callback){
        this.udpReceiveCallback2 = callback;
    }

    public void removeCallback(){
        udpReceiveCallback = null;
        udpReceiveCallback2 = null;
    }

    /**
     * Gets every reply that passes the error filter, before the sequence check, plus send
     * failures.
     */
    public interface OnUDPReceiveCallbackBlock{
        void OnParserComplete(String msg);
        void OnSendFail();
    }

    /**
     * Gets only replies that passed the sequence check, with the type field and the number of
     * packets still queued.
     */
    public interface OnUDPReceiveCallbackBlock2{
        void OnParserComplete2(String msg, int type, int count);
        void OnSendFail();
    }



    /**
     * 字节数组转16进制字符串
     * @param b 需要转换的字节数组
     * @return 16进制形式字符串
     */
    public String byte2hex(byte[] b,int length) {

        // Each of the first length bytes becomes two uppercase hex digits; b must hold at least
        // length bytes. With {0x0A, -1} and length 2 the result is "0AFF".
        if (b == null) {

            throw new IllegalArgumentException(

                    "Argument b ( byte array ) is null! ");

        }

        String hs = "";

        String stmp = "";

        for (int n = 0; n < length; n++) {

            // Masking with 0xff maps a negative byte into 0..255, so -1 gives "ff" instead of
            // "ffffffff"; a one-digit result gets a leading zero.
            stmp = Integer.toHexString(b[n] & 0xff);

            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }

        }

        return hs.toUpperCase();

    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hs_arg 需要转换的16进制字符串
     * @return 字节数组表示形式
     */
    public byte[] hexToByte(String hs_arg) {
        // Null or empty input gives null; an odd last character is dropped, so "1a2" gives the
        // single byte 0x1A.
        if (null == hs_arg || "".equals(hs_arg)) {
            return null;
        }
        // Uppercased because charToByte only looks up 0-9 and A-F.
        hs_arg = hs_arg.toUpperCase();
        int len = (hs_arg.length() / 2);
        char[] hs = hs_arg.toCharArray();
        byte[] b = new byte[len];
        for (int i = 0, j = 0; j < len; i += 2, j++) {
            b[j] = (byte) ((charToByte(hs[i]) << 4) | charToByte(hs[i + 1]));
        }
        return b;
    }

    /**
     * A hex digit's value is its position in the digit string, 0..15.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将图片压缩为PNG，当前始终返回null
     */
    public String bitmapToBase64(Bitmap bit) {
        if (bit != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.PNG, 100, bos);// 参数100表示不压缩
            try {
                bos.flush();
                bos.close();
                bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        return null;
    }
}
