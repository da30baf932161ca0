/*
 * Exercises BleService against a LedController installed as BleManager's peer. setUp connects
 * through a scan whose callback connects to each device it finds, and it checks that the
 * connection succeeded. Each test then sends packets and reads the callbacks recorded in events.
 * One test checks that a set-light command is applied and acknowledged. The other swaps RxJava's
 * computation scheduler for a TestScheduler and steps virtual time to see which replies are passed
 * on and when a send failure is reported.
 */
package com.yj.led.service;

import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.yj.led.LedApplication;
import com.yj.led.device.LedController;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.PacketDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BLE path: BleService over the FastBle stand-in to the controller stand-in, and the reply rules. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * bleData entries are stored as 'length json'; the tests expect the number to be the count of
     * packets still to go, 1 after the first of two and 0 after the last.
     */
    private final List<String> events = new ArrayList<>();
    private ServiceController<BleService> controller;
    private BleService service;
    private LedController peer;

    @Before
    public void setUp() {
        LedApplication.appContext = RuntimeEnvironment.getApplication();
        peer = BleManager.peer = new LedController();
        controller = Robolectric.buildService(BleService.class).create();
        service = controller.get();
        service.setBleCallBack(new BleService.BleCallBack() {
            public void scanStarted() { }
            public void onScanning(BleDevice d, int rssi) { service.connectBle(d); }
            public void startConnect() { }
            public void disConnected() { }
            public void bleData(String json, int length) { events.add(length + " " + json); }
            public void connectFail() { events.add("connectFail"); }
            public void connectSuccess() { events.add("connected"); }
            public void sendFail() { events.add("sendFail"); }
            public void stateToken(int state) { }
        });
        // setUp expects the first event to be 'connected' and removes it, so each test sees only
        // its own events.
        service.setScanRule();
        service.scanBleDevices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", events.remove(0));
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Restores RxJava's default schedulers so the TestScheduler installed by one test does not
        // leak into the next.
        RxJavaPlugins.reset();
    }

    private List<byte[]> packets(String json) {
        return PacketDateUtils.toPacket(CmdUtils.INSTANCE.parseJson(json, Constant.INSTANCE.getSnoLength()));
    }

    @Test
    public void lightIsSetAndAcknowledged() throws Exception {
        service.sendAllData(packets(Constant.INSTANCE.setLight_2(8)));
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A single packet leaves nothing to send, hence the '0 ' prefix; the ok reply plus the
        // controller's stored value_fix of 8 show the setting took effect.
        assertTrue(events.toString(), events.get(0).startsWith("0 ") && events.get(0).contains("\"cmd\":\"ok\""));
        assertEquals(8, peer.light.get("value_fix").getAsInt());
    }

    @Test
    public void outOfOrderAndErrRepliesAreIgnoredAndSilenceEndsInSendFail() {
        TestScheduler clock = new TestScheduler();
        // From here on, every computation-scheduler timer runs on this virtual clock, so timeouts
        // fire only when tick advances it; it must be installed before sendAllData schedules
        // anything.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        List<byte[]> packets = packets(Constant.INSTANCE.getGetLight());
        packets.addAll(packets(Constant.INSTANCE.setLight_2(3)));
        // With sno at 10 the controller's first reply carries 11, which the service passes on with
        // one packet still to go, giving '1 {"sno":11,'.
        peer.sno = 10;
        service.sendAllData(packets);
        tick(clock, 5);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("1 {\"sno\":11,"));

        peer.sno = 20; // the controller answers the second packet with 21, not 12
        tick(clock, 5);
        // Replies with cmd err, and then with cmd failed, over 4 s of virtual time must not be
        // reported either, so events still holds only the first reply.
        peer.forceCmd = "err";
        tick(clock, 2000);
        peer.forceCmd = "failed";
        tick(clock, 2000);
        assertEquals(1, events.size());

        peer.forceCmd = null;
        // With the controller silent, 20 s of virtual time lets the service's wait run out, and
        // sendFail becomes the second event.
        peer.silent = true;
        tick(clock, 20000);
        assertEquals("sendFail", events.get(1));
    }

    /**
     * Advances virtual time, then idles the main looper so callbacks posted by the fired timers
     * run before the next assertion.
     */
    private static void tick(TestScheduler clock, long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
