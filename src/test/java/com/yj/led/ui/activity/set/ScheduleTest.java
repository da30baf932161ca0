/*
 * Sets power and brightness schedules through PowerActivity and BrightnessActivity, sent over
 * Wi-Fi to a LedControllerServer on loopback port 9090. It checks the JSON the controller stored,
 * then opens a second activity that must read the same schedule back. waitFor, which the other
 * test classes also use, polls by idling the main looper. pick drives the NumberPicker dialogs.
 * setUp opens the server and sets the connection flags before each test; tearDown stops the shared
 * UDP socket and closes the server.
 */
package com.yj.led.ui.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yj.led.LedApplication;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.adapter.BrightnessAdapter;
import com.yj.led.bean.sqlite.BrightnessBean;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Power and brightness schedules over Wi-Fi to the controller stand-in, and read back by a new screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private LedControllerServer server;

    @Before
    public void setUp() throws Exception {
        LedApplication.appContext = RuntimeEnvironment.getApplication();
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        server = new LedControllerServer(new LedController(), 9090);
        Constant.INSTANCE.setWifiContent(true);
        Constant.INSTANCE.setConnectWay(1);
    }

    @After
    public void tearDown() {
        UDPBuild.getUdpBuild().stopUDPSocket();
        server.close();
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s plus idle time, running main-looper
     * tasks each round; the final assert fails the test if done is still false.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps view, sets the pickers of the dialog it opens (id, value pairs) and confirms. */
    private static void pick(Activity activity, int view, int... values) {
        activity.findViewById(view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // values alternates picker id and value, so np_hour, 7, np_minute, 5 sets 07:05; an odd
        // count would read past the end of the array.
        for (int i = 0; i < values.length; i += 2) ((NumberPicker) dialog.findViewById(values[i])).setValue(values[i + 1]);
        // The positive button applies the values, and the idle runs whatever the click posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void powerScheduleReachesTheScreenAndReadsBack() throws Exception {
        ActivityController<PowerActivity> first = Robolectric.buildActivity(PowerActivity.class).setup();
        PowerActivity power = first.get();
        // Nothing is changed until the send button has become enabled.
        waitFor(() -> power.findViewById(R.id.power_send).isEnabled());
        // The switch is turned on here; the second screen must later show it checked.
        power.findViewById(R.id.power_toggle).performClick();
        pick(power, R.id.power_on_value, R.id.np_hour, 7, R.id.np_minute, 5);
        pick(power, R.id.power_off_value, R.id.np_hour, 23, R.id.np_minute, 30);
        power.findViewById(R.id.power_send).performClick();
        waitFor(() -> power.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        // On at 07:05 and off at 23:30 arrive as the single period 07:05-23:30 with type 2.
        assertEquals("{\"type\":2,\"period\":[\"07:05-23:30\"]}", server.controller.power.toString());
        // The first screen is destroyed before the second is built, so the read-back comes from a
        // new activity.
        first.destroy();

        ActivityController<PowerActivity> second = Robolectric.buildActivity(PowerActivity.class).setup();
        PowerActivity again = second.get();
        // The checked switch and the values 07:05 and 23:30 show that the new screen read the
        // schedule back.
        waitFor(() -> again.<android.widget.Switch>findViewById(R.id.power_toggle).isChecked());
        assertEquals("07:05", text(again, R.id.power_on_value));
        assertEquals("23:30", text(again, R.id.power_off_value));
        second.destroy();
    }

    @Test
    public void brightnessScheduleOfTwoPeriodsReachesTheScreenAndReadsBack() throws Exception {
        ActivityController<BrightnessActivity> first = Robolectric.buildActivity(BrightnessActivity.class).setup();
        BrightnessActivity brightness = first.get();
        waitFor(() -> brightness.findViewById(R.id.brightness_send).isEnabled());
        brightness.findViewById(R.id.brightness_toggle).performClick();
        // Each add sets hour, minute and brightness: 08:00 at 12, then 20:30 at 3, sent as
        // value_period entries in that order with type 1.
        pick(brightness, R.id.brightness_add, R.id.np_hour, 8, R.id.np_minute, 0, R.id.np_value, 12);
        pick(brightness, R.id.brightness_add, R.id.np_hour, 20, R.id.np_minute, 30, R.id.np_value, 3);
        brightness.findViewById(R.id.brightness_send).performClick();
        waitFor(() -> brightness.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"type\":1,\"value_period\":[{\"time\":\"08:00\",\"value\":12},{\"time\":\"20:30\",\"value\":3}]}",
                server.controller.light.toString());
        first.destroy();

        ActivityController<BrightnessActivity> second = Robolectric.buildActivity(BrightnessActivity.class).setup();
        BrightnessActivity again = second.get();
        // The adapter's data list is taken once, so waitFor sees entries only if the activity
        // fills this same list object.
        List<BrightnessBean> list = ((BrightnessAdapter) again.<RecyclerView>findViewById(R.id.list_brightness).getAdapter()).getData();
        waitFor(() -> list.size() == 2);
        // Index 1 is the 20:30 period, kept in the order it was added.
        assertEquals("20:30", list.get(1).getSettle_time());
        assertEquals(3, list.get(1).getScreen_brightness());
        second.destroy();
    }
}
