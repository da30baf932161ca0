/*
 * Runs FirmwareActivity against an HTTP LedServer started once per class on a free port, and a
 * LedControllerServer opened per test on port 9090. The device type is saved in shared preferences
 * under dev_type before the activity opens. An older version is offered, downloaded and then
 * written; the same or a higher version is reported as latest. The write is confirmed by the
 * upgrade command the controller received. setUp sets the loopback host and Wi-Fi flags; tearDown
 * disconnects MainActivity and closes the controller server.
 */
package com.yj.led.ui.activity.set;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yj.common_library.utils.SharedPreferenceUtil;
import com.yj.led.LedApplication;
import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.standin.LedServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.fragment.HomeFragment2Test;
import com.yj.led.utils.Constant;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Firmware check against the server stand-in (device YSCXB1), download, and the write over Wi-Fi to the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareActivityTest {
    private static LedServer http;
    private LedControllerServer server;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port.
        http = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        http.stop();
    }

    @Before
    public void setUp() throws Exception {
        // appContext is pointed at this test's application, as Robolectric creates a new one for
        // each test.
        LedApplication.appContext = RuntimeEnvironment.getApplication();
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        server = new LedControllerServer(new LedController(), 9090);
        Constant.INSTANCE.setWifiContent(true);
        Constant.INSTANCE.setConnectWay(1);
    }

    @After
    public void tearDown() {
        HomeFragment2Test.disconnect(main);
        server.close();
    }

    private static FirmwareActivity open(String devType) {
        // Saved before setupActivity so the new activity already sees the value.
        SharedPreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "dev_type", devType);
        return Robolectric.setupActivity(FirmwareActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newerFirmwareDownloadsAndIsWrittenAfterReconnecting() throws Exception {
        main = HomeFragment2Test.connectOverWifi(server);
        // Drops the handshake's commands so that received.get(0) below is the upgrade command.
        server.controller.received.clear();
        SharedPreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "dev_type", "YSCXB1_V2.7.7#V10");
        ActivityController<FirmwareActivity> check = Robolectric.buildActivity(FirmwareActivity.class).setup();
        FirmwareActivity first = check.get();
        // V2.7.7 is below the V2.8.0 file the check offers for YSCXB1, so the state reads found
        // new firmware.
        waitFor(() -> text(first, R.id.tv_firmware_state).equals(first.getString(R.string.found_new_firmware)));
        first.findViewById(R.id.tv_now_update).performClick();
        // After the download the button asks to reconnect; this activity is destroyed and a new
        // one is opened to take that step.
        waitFor(() -> text(first, R.id.tv_now_update).equals(first.getString(R.string.reconnect)));
        check.destroy();

        FirmwareActivity second = open("YSCXB1_V2.7.7#V10");
        // With the file already downloaded, the new activity offers update straight away.
        assertEquals(second.getString(R.string.update), text(second, R.id.tv_now_update));
        second.findViewById(R.id.tv_now_update).performClick();
        waitFor(() -> second.isFinishing());
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(FirmwareSuccessActivity.class.getName(), next.getComponent().getClassName());
        // Waits 600 ms and idles, then requires that nothing else was started after
        // FirmwareSuccessActivity.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        FirmwareSuccessActivity success = Robolectric.buildActivity(FirmwareSuccessActivity.class, next).setup().get();
        assertEquals(success.getString(R.string.update_firmware_success), text(success, R.id.tv_base_title));
        JsonObject upgrade = JsonParser.parseString(server.controller.received.get(0)).getAsJsonObject()
                .getAsJsonObject("cmd").getAsJsonObject("upgrade");
        assertEquals("YSCXB1", upgrade.get("model").getAsString());
        // The command names the model and the downloaded file's path under LED/.firmware.
        assertTrue(upgrade.get("path").getAsString().endsWith("/LED/.firmware/YSCXB1_V2.8.0.bin"));
    }

    @Test
    public void sameFirmwareIsReportedUpToDate() throws Exception {
        // V2.8.0 equals the offered version, so both the state and the tap's toast say latest.
        FirmwareActivity activity = open("YSCXB1_V2.8.0#V10");
        waitFor(() -> text(activity, R.id.tv_firmware_state).equals(activity.getString(R.string.latest_firmware)));
        activity.findViewById(R.id.tv_now_update).performClick();
        assertEquals(activity.getString(R.string.latest_firmware), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderCatalogFirmwareIsNotOfferedToV2_10() throws Exception {
        // Compared part by part, 10 is above 8, so 2.10.0 is newer than 2.8.0 even though it sorts
        // first as text; nothing is offered.
        FirmwareActivity activity = open("YSCXB1_V2.10.0#V10");
        waitFor(() -> text(activity, R.id.tv_firmware_state).equals(activity.getString(R.string.latest_firmware)));
    }
}
