/*
 * Drives BleProService end to end under Robolectric with a LedController installed as the peer of
 * BluetoothIBridgeAdapter. Once the service is created, a scan runs and its callback connects to
 * the device it finds. The test then sends a get-screen request and checks that the width set on
 * the controller comes back in the decoded JSON reply. Callbacks are posted to the main looper, so
 * the test idles it after each step and reads the outcomes from a list in arrival order.
 */
package com.yj.led.service;

import android.os.Looper;

import com.brt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.google.gson.JsonParser;
import com.yj.led.LedApplication;
import com.yj.led.device.LedController;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.PacketDateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Classic Bluetooth path: BleProService over the iBridge stand-in to the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleProServiceTest {
    /**
     * Holds the service lifecycle so tearDown can destroy the service and it does not outlive the
     * test.
     */
    private ServiceController<BleProService> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void screenSizeComesBackDecoded() throws Exception {
        LedApplication.appContext = RuntimeEnvironment.getApplication();
        // The adapter reads its peer from this static field, so it must be set before the service
        // is created; the width of 128 is the value the final assertion expects back.
        LedController peer = BluetoothIBridgeAdapter.peer = new LedController();
        peer.width = 128;
        List<String> events = new ArrayList<>();
        controller = Robolectric.buildService(BleProService.class).create();
        BleProService service = controller.get();
        service.setBleCallBack(new BleProService.BleCallBack() {
            public void scanStarted() { }
            // Connecting directly from the scan callback makes the first device found the
            // connection target.
            public void onScanning(BluetoothIBridgeDevice d, int rssi) { service.connectBle(d); }
            public void startConnect() { }
            public void connectSuccess() { events.add("connected"); }
            public void connectFail() { events.add("connectFail"); }
            public void disConnected() { }
            public void sendFail() { events.add("sendFail"); }
            public void bleData(String json, int size) { events.add(json); }
            public void stateToken(int token) { }
        });
        service.scanBleDevices();
        // Scan and connect results are posted to the main looper; idling runs them so 'connected'
        // is recorded before it is checked and removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", events.remove(0));

        // The get-screen JSON gets a sequence number of Constant's length, is split into packets,
        // and all of them are sent.
        service.sendAllData(PacketDateUtils.toPacket(
                CmdUtils.INSTANCE.parseJson(Constant.INSTANCE.getGetScreen(), Constant.INSTANCE.getSnoLength())));
        // Replies arrive on another thread and are handed to the main looper, so the loop sleeps
        // and idles up to 500 times (about 5 s) until the first callback lands.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The 128 set on the controller must reappear at ack.param_dev.width in the reply JSON.
        assertEquals(128, JsonParser.parseString(events.get(0)).getAsJsonObject().getAsJsonObject("ack")
                .getAsJsonObject("param_dev").get("width").getAsInt());
    }
}
