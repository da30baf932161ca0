/*
 * Connects MainActivity to a LedControllerServer on port 9090 over a shadowed Wi-Fi connection,
 * then drives MyLedActivity2. The tests cover its device info page, rename dialog, licence entry
 * and password dialog. setUp waits until the activity has read the old password 88888888 from the
 * controller, so each test starts after that read. tearDown disconnects MainActivity and closes
 * the server. Invalid passwords are checked by the toast each one shows; a successful change is
 * checked by the Wi-Fi password the controller stores.
 */
package com.yj.led.ui.activity.home;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.ui.fragment.HomeFragment2Test;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;


/** J18 My LED over Wi-Fi with the controller stand-in, reached after the home tab's handshake: password read and changed, device info, local rename, licence page entry. */
@RunWith(RobolectricTestRunner.class)
public class MyLedActivity2Test {
    /**
     * The controller behind this server holds the wifi JSON that the tests read to confirm what
     * the app wrote.
     */
    private LedControllerServer server;
    private MyLedActivity2 activity;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = new LedControllerServer(new LedController(), 9090);
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and the shadow WifiManager reports SSID YS0123456789, both set
        // before the handshake below runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("YS0123456789");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The returned MainActivity controller is kept so tearDown can disconnect it.
        main = HomeFragment2Test.connectOverWifi(server);
        activity = Robolectric.setupActivity(MyLedActivity2.class);
        // waitFor idles the main looper until the password reply has arrived, and fails after
        // about 10 s.
        waitFor(() -> activity.getOldPassword().equals("88888888"));
    }

    @After
    public void tearDown() {
        HomeFragment2Test.disconnect(main);
        server.close();
    }

    /** Fills the password dialog and confirms; returns the toast shown. */
    private String changePassword(String old, String next, String confirm) {
        activity.findViewById(R.id.ll_set_password).performClick();
        // The dialog's three fields are old, new and confirm password, in that order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_my_led_first)).setText(old);
        ((TextView) dialog.findViewById(R.id.et_my_led_second)).setText(next);
        ((TextView) dialog.findViewById(R.id.et_my_led_three)).setText(confirm);
        dialog.findViewById(R.id.tv_led_confirm).performClick();
        // ShadowToast gives the latest toast shown so far, so an input that shows no toast returns
        // an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordIsReadShownAndChanged() throws Exception {
        activity.findViewById(R.id.ll_device_info).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        // The info page is built from the intent MyLedActivity2 started, and shows the Wi-Fi
        // password label followed by the value read from the controller.
        DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get();
        assertEquals(page.getString(R.string.wifi_password) + "88888888",
                ((TextView) page.findViewById(R.id.tv_wifi_password)).getText().toString());

        activity.findViewById(R.id.ll_reset_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_my_led_second)).setText("Shop");
        rename.findViewById(R.id.tv_led_confirm).performClick();
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.tv_reset_name)).getText().toString());
        // The rename is kept locally: after this activity finishes and a new one opens, Shop is
        // still shown.
        activity.finish();
        activity = Robolectric.setupActivity(MyLedActivity2.class);
        waitFor(() -> activity.getOldPassword().equals("88888888"));
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.tv_reset_name)).getText().toString());

        activity.findViewById(R.id.ll_license).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        changePassword("88888888", "abcdefgh", "abcdefgh");
        // A valid change finishes the activity; the controller then holds abcdefgh, and the
        // reconnect toast is shown.
        waitFor(activity::isFinishing);
        assertEquals("abcdefgh", server.controller.wifi.get("pwd").getAsString());
        assertEquals(activity.getString(R.string.reset_password_with_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordRulesShowTheirMessages() {
        // The bad inputs in turn are a wrong old password, a 3-character new password, a confirm
        // differing in its last character, and a Chinese character; none reaches the controller,
        // so pwd stays 88888888.
        assertEquals(activity.getString(R.string.old_password_fail), changePassword("12345678", "abcdefgh", "abcdefgh"));
        assertEquals(activity.getString(R.string.new_password_than_eight), changePassword("88888888", "abc", "abc"));
        assertEquals(activity.getString(R.string.password_inconsistency), changePassword("88888888", "abcdefgh", "abcdefgi"));
        assertEquals(activity.getString(R.string.password_not_contain_chinese), changePassword("88888888", "abcdefg中", "abcdefg中"));
        assertEquals("88888888", server.controller.wifi.get("pwd").getAsString());
    }
}
