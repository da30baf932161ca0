/*
 * Starts MainActivity under Robolectric and drives its home tab. It connects over Wi-Fi to a
 * LedControllerServer on loopback port 9090, connects over Bluetooth through ScanAllBleActivity,
 * hits the grid's program limit and sees a handshake fail. Its public static helpers are used by
 * other test classes: connectOverWifi returns a connected MainActivity once the controller's log
 * equals HANDSHAKE, commands turns that log into names, bluetoothReady binds the Bluetooth
 * services and turns the radios on, and disconnect undoes the connection state. A LedServer runs
 * for the whole class. Each test stores the connection way in preferences before MainActivity is
 * built, and tearDown disconnects whatever the test left.
 */
package com.yj.led.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yj.common_library.utils.SharedPreferenceUtil;
import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.eventBus.BaseEvent;
import com.yj.led.eventBus.EventTag;
import com.yj.led.service.BleProService;
import com.yj.led.service.BleService;
import com.yj.led.standin.LedServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.activity.home.ScanAllBleActivity;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DataSaveUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home tab: connecting over Wi-Fi and Bluetooth, the command hub, the grid and the banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private static LedServer servers;
    /**
     * Stays null in tests that build no MainActivity; disconnect accepts that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Before the application starts, so LedApplication hands HttpUtils the stand-in's URLs. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers = LedServer.start(0);
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @After
    public void tearDown() {
        disconnect(controller);
    }

    /** Closes the app and leaves no UDP callback or connection state to later tests. */
    public static void disconnect(ActivityController<MainActivity> main) {
        // Runs pause, stop and destroy in lifecycle order before the UDP callback is removed and
        // the socket closed.
        if (main != null) main.pause().stop().destroy();
        UDPBuild.getUdpBuild().removeCallback();
        UDPBuild.getUdpBuild().stopUDPSocket();
        Constant.INSTANCE.setWifiContent(false);
        Constant.INSTANCE.setScreenHeight(64); // the stand-in's 64x32 handshake stays out of later tests
    }

    private HomeFragment2 home(int way) {
        // MainActivity reads "way" at setup: the Wi-Fi tests pass 1, the Bluetooth test 2.
        SharedPreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "way", way);
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The home tab is found by the tag equal to its class name and must be visible before the
        // test goes on.
        HomeFragment2 home = (HomeFragment2) main.getSupportFragmentManager().findFragmentByTag(HomeFragment2.class.getName());
        assertTrue(home.isVisible());
        return home;
    }

    /** The commands of the Wi-Fi handshake, in the order the controller must get them. */
    public static final List<String> HANDSHAKE = Arrays.asList(
            "get dev_info", "get param_dev", "get light", "get power", "timing", "get bluetooth", "bluetooth", "pgm_play");

    /** What each message the controller got asks for: "get light", "timing", "pgm_play"… */
    public static List<String> commands(LedController controller) {
        List<String> names = new ArrayList<>();
        // Reads a copy of the received list, so messages added while it is parsed do not disturb
        // the loop.
        for (String json : new ArrayList<>(controller.received)) {
            JsonObject cmd = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("cmd");
            // Each cmd object carries one key. {"cmd":{"get":"light"}} gives "get light", while
            // any other key, such as "timing", stands alone.
            String key = cmd.keySet().iterator().next();
            names.add(key.equals("get") ? "get " + cmd.get("get").getAsString() : key);
        }
        return names;
    }

    /** Starts the app on Wi-Fi and connects from the home tab; returns once the whole handshake reached the controller. */
    public static ActivityController<MainActivity> connectOverWifi(LedControllerServer server) throws InterruptedException {
        SharedPreferenceUtil.getInstance().put(RuntimeEnvironment.getApplication(), "way", 1);
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        Constant.INSTANCE.setWifiContent(false); // as a fresh start has it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment2 home = (HomeFragment2) main.get().getSupportFragmentManager().findFragmentByTag(HomeFragment2.class.getName());
        // With an SSID known the tab connects by itself; without, the user taps Search in its dialog.
        if (home.getMDialog() != null) home.getMDialog().findViewById(R.id.tv_search_deice).performClick();
        // Waits up to 5 s until at least as many messages as HANDSHAKE has (8) have arrived.
        await(() -> commands(server.controller).size() >= HANDSHAKE.size(), 5000);
        // The condition never holds, so this always waits the full 300 ms; any extra command
        // arriving then fails the exact-match check below.
        await(() -> false, 300); // replies still on their way may send nothing more
        assertEquals(HANDSHAKE, commands(server.controller));
        return main;
    }

    private static String label(HomeFragment2 home) {
        return ((TextView) home.view.findViewById(R.id.tv_wifi_state)).getText().toString();
    }

    private static void await(BooleanSupplier done, long ms) throws InterruptedException {
        // Polls every 50 ms and idles the main looper so posted UI work runs. On timeout it
        // returns silently, and callers assert afterwards.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Specs of 0 mean UNSPECIFIED; the 1000x2000 layout then creates the children that
        // getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void wifiHandshakeConnectsAndTabCommandsAndMaterialsReachTheController() throws Exception {
        try (LedControllerServer server = new LedControllerServer(new LedController(), 9090)) {
            controller = connectOverWifi(server);
            main = controller.get();
            HomeFragment2 home = (HomeFragment2) main.getSupportFragmentManager().findFragmentByTag(HomeFragment2.class.getName());
            assertEquals(main.getString(R.string.connected), label(home));
            // The handshake sets the screen height to 32, which disconnect puts back to 64.
            assertEquals(32, Constant.INSTANCE.getScreenHeight());

            // Brightness 5 goes through the bus to the hub, and the test waits until the
            // controller's value_fix holds 5.
            EventBus.getDefault().post(new BaseEvent<>(5, EventTag.UPDATE_LIGHT, 0));
            await(() -> server.controller.light.get("value_fix").getAsInt() == 5, 5000);
            assertEquals(5, server.controller.light.get("value_fix").getAsInt());

            // Waits until the first source item has loaded and its res is an http URL, so the
            // click below has a real material to send.
            await(() -> home.getSourceList().size() > 0 && home.getSourceList().get(0).getRes().startsWith("http"), 5000);
            new HomeItemClickListener(home).onItemClick(0);
            await(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
            Intent send = shadowOf(main).getNextStartedActivity();
            assertEquals("com.yj.led.ui.activity.show.SendShowActivity", send.getComponent().getClassName());
            assertEquals(6, send.getIntExtra("type", 0));
        }
    }

    @Test
    public void handshakeWithoutReplyShowsTheFailure() throws Exception {
        HomeFragment2 home = home(1);
        home.getMDialog().findViewById(R.id.tv_search_deice).performClick();
        // No server listens on 9090 in this test, so the handshake gets no reply; the test waits
        // up to 8 s for the connect_fail toast.
        await(() -> main.getString(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals(main.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.unconnected), label(home));
    }

    @Test
    public void programLimitKeepsTheEditorsClosed() {
        RecyclerView grid = laidOut(home(1).view.findViewById(R.id.rc_home_list));
        // Saves programs 1 to getProgramNumber()-1, one short of the limit, so the first tap still
        // opens TextActivity.
        for (int i = 1; i < Constant.INSTANCE.getProgramNumber(); i++) DataSaveUtils.INSTANCE.saveData("{}", 1, false, i, "");
        grid.getChildAt(0).performClick();
        assertEquals("com.yj.led.ui.activity.home.TextActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // One more program reaches the limit: the tap shows more_than_max and starts nothing.
        DataSaveUtils.INSTANCE.saveData("{}", 1, false, 99, "");
        grid.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.more_than_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Binds the app's two Bluetooth services for real and turns Bluetooth, location and GPS on. */
    public static void bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Each service is set up for real and its binder returned for bindService, so the app's
        // bind calls connect to working services.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleProService.class),
                new ComponentName(app, BleProService.class), Robolectric.setupService(BleProService.class).onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void bluetoothScanListsTheControllerAndTheHandshakeRunsOverIt() throws Exception {
        bluetoothReady();
        HomeFragment2 home = home(2);
        home.getMDialog().findViewById(R.id.tv_search_deice).performClick();
        ShadowLooper.idleMainLooper();
        // The scan is started for a result; its intent is replayed into a real ScanAllBleActivity.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanAllBleActivity activity = Robolectric.buildActivity(ScanAllBleActivity.class, scan).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = laidOut(activity.findViewById(R.id.rc_spp_ble));
        // The scan list shows this device name in row 0, and tapping it returns RESULT_OK and sets
        // the connect way to 2.
        assertEquals("YS0123456789", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ble_name)).getText().toString());
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, Constant.INSTANCE.getConnectWay());

        // The scan's result is handed back to MainActivity by hand. The test then waits up to 5 s
        // for the home tab's type to reach 100 and checks the connected label.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, null);
        await(() -> home.getType() == 100, 5000);
        assertEquals(main.getString(R.string.connected), label(home));
    }
}
