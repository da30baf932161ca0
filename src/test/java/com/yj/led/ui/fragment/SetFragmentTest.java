package com.yj.led.ui.fragment;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.eventBus.BaseEvent;
import com.yj.led.eventBus.EventTag;
import com.yj.led.standin.LedServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.activity.home.MyLedActivity2;
import com.yj.led.ui.activity.home.PrivacyActivity;
import com.yj.led.ui.activity.set.ConnectWayActivity;
import com.yj.led.ui.activity.set.HelpActivity;
import com.yj.led.ui.activity.set.SetLanguageActivity;
import com.yj.led.utils.Constant;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings tab of the main screen, on Wi-Fi with the controller stand-in: its device commands go
 * through the home tab's hub (HomeFragment2) and the replies show here.
 */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {
    /**
     * Started once before the first test and stopped after the last, so every test shares it.
     */
    private static LedServer http;
    private LedControllerServer server;
    private ActivityController<MainActivity> controller;
    private SetFragment set;

    @BeforeClass
    public static void startServer() throws Exception {
        http = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        http.stop();
    }

    /** The main screen on its settings tab, connected to the stand-in with the given firmware. */
    private void open(String version) throws Exception {
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        // Screens of earlier tests (schedules) must not take the replies.
        UDPBuild.getUdpBuild().setUdpReceiveCallback2(null);
        server = new LedControllerServer(new LedController(), 9090);
        // The version and the device type are both set before the activity is built, because the
        // tab decides which rows it offers from the firmware string.
        server.controller.version = version;
        Constant.INSTANCE.setConnectWay(1);
        Constant.INSTANCE.setWifiContent(true);
        Constant.INSTANCE.setDev_id(server.controller.idDev);
        Constant.INSTANCE.setDev_type(version);
        // setup runs create, start and resume, so the home tab exists before the settings tab is
        // chosen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rbt_set).performClick();
        // Draining the main looper commits the tab switch; without it the lookup by tag below
        // would find no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        set = (SetFragment) controller.get().getSupportFragmentManager().findFragmentByTag(SetFragment.class.getName());
    }

    @After
    public void tearDown() {
        controller.destroy();
        UDPBuild.getUdpBuild().removeCallback();
        UDPBuild.getUdpBuild().stopUDPSocket();
        server.close();
    }

    /**
     * A RecyclerView binds view holders only once it is laid out. The 4000-pixel height lets every
     * row up to position 8 be bound, so findViewHolderForAdapterPosition does not return null.
     */
    private View row(int listId, int position) {
        RecyclerView list = set.getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls see the started
     * activities in order; if nothing was started this throws.
     */
    private String started() {
        return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirPages() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        row(R.id.rc_set_top_list, 0).performClick();
        assertEquals(MyLedActivity2.class.getName(), started());
        row(R.id.rc_set_top_list, 1).performClick();
        assertEquals(ConnectWayActivity.class.getName(), started());
        row(R.id.rc_set_list, 0).performClick();
        assertEquals(SetLanguageActivity.class.getName(), started());
        row(R.id.rc_set_list, 3).performClick();
        assertEquals(HelpActivity.class.getName(), started());
        row(R.id.rc_set_list, 5).performClick();
        assertEquals(PrivacyActivity.class.getName(), started());
        row(R.id.rc_set_list, 6).performClick();
        // Row 6 starts a screen whose intent carries the boolean extra "problem" set to true.
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getBooleanExtra("problem", false));
    }

    @Test
    public void clearAllProgramsOnTheScreen() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        server.controller.programs.put(1, new JsonObject());
        row(R.id.rc_set_top_list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> server.controller.programs.isEmpty());
    }

    @Test
    public void quickBrightnessSetsTheBarValue() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        row(R.id.rc_set_top_list, 3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(4);
        // The label shows progress plus one: progress 4 is shown as "5", and 5 is the value sent.
        assertEquals("5", ((TextView) dialog.findViewById(R.id.tv_light)).getText().toString());
        dialog.findViewById(R.id.tv_light_confirm).performClick();
        waitFor(() -> server.controller.light.get("value_fix").getAsInt() == 5 && Constant.INSTANCE.getLight() == 5);
    }

    @Test
    public void coolIsReadThenSetWithinItsBounds() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        server.controller.flicker.addProperty("count_pgm", 2);
        server.controller.flicker.addProperty("time", 7000);
        row(R.id.rc_set_top_list, 5).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView count = dialog.findViewById(R.id.et_show_num), time = dialog.findViewById(R.id.et_show_time);
        assertEquals("2", count.getText().toString());
        // The time is kept in milliseconds on the device and shown in seconds: 7000 becomes "7".
        assertEquals("7", time.getText().toString());

        // 61 is one above the allowed count of 60; confirming shows the max_cool_num toast and
        // sends nothing.
        count.setText("61");
        dialog.findViewById(R.id.tv_cool_confirm).performClick();
        assertEquals(set.getString(R.string.max_cool_num), ShadowToast.getTextOfLatestToast());
        count.setText("60");
        // A count of 60 passes, but 3601 seconds is one above 3600 and is refused with
        // max_cool_time.
        time.setText("3601");
        dialog.findViewById(R.id.tv_cool_confirm).performClick();
        assertEquals(set.getString(R.string.max_cool_time), ShadowToast.getTextOfLatestToast());

        time.setText("3600");
        dialog.findViewById(R.id.tv_cool_confirm).performClick();
        waitFor(() -> server.controller.flicker.get("count_pgm").getAsInt() == 60);
        // 3600 seconds is sent as 3600 × 1000 = 3600000 milliseconds.
        assertEquals(3600000, server.controller.flicker.get("time").getAsInt());
    }

    @Test
    public void rotationIsOfferedFromV277V10() throws Exception {
        open("LED_CXB3_V2.7.6");
        // Firmware V2.7.6 gives 8 top rows, with no rotation row; V2.8.0#V12 has a ninth row at
        // position 8.
        assertEquals(8, ((RecyclerView) set.getView().findViewById(R.id.rc_set_top_list)).getAdapter().getItemCount());
    }

    @Test
    public void rotationIsReadAndSet() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        server.controller.rotate = 90;
        row(R.id.rc_set_top_list, 8).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_read_rotate).performClick();
        waitFor(() -> "90°".equals(((TextView) dialog.findViewById(R.id.tv_rotate)).getText().toString()));

        // Tapping the angle opens a second dialog of choices; picking 270 sends it, and the
        // success toast confirms the reply.
        dialog.findViewById(R.id.tv_rotate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_270).performClick();
        waitFor(() -> set.getString(R.string.set_rotate_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(270, server.controller.rotate);
    }

    @Test
    public void clearImageCacheEmptiesGlidesCache() throws Exception {
        // Tearing Glide down makes it start again with this test's application, so its photo cache
        // directory is the one written below.
        Glide.tearDown(); // Glide outlives a test; this one's cache is in this test's directory
        File cache = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        Files.write(new File(cache, "img").toPath(), new byte[2048]);
        open("LED_CXB3_V2.8.0#V12");
        // 2048 bytes are shown as "2.0KB".
        assertEquals("2.0KB", ((TextView) row(R.id.rc_set_list, 2).findViewById(R.id.tv_set_values)).getText().toString());
        row(R.id.rc_set_list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The label reads "0.0Byte" straight after confirming, while the file itself is deleted
        // later and is waited for below.
        assertEquals("0.0Byte", ((TextView) row(R.id.rc_set_list, 2).findViewById(R.id.tv_set_values)).getText().toString());
        waitFor(() -> !new File(cache, "img").exists());
    }

    @Test
    public void hiddenTimeOfTwentyOpensTheHiddenDialog() throws Exception {
        open("LED_CXB3_V2.8.0#V12");
        // A SEND_COMMON_CMD_SUCCESS event of type 22 carrying 20 stands for the device's
        // hidden-time reply; idling lets the subscriber run and show the dialog.
        EventBus.getDefault().post(new BaseEvent<>(20, EventTag.SEND_COMMON_CMD_SUCCESS, 22));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_hidden_min)).getText().toString());
    }

    @Test
    public void rotationIsOfferedOnV2_10() throws Exception {
        open("LED_CXB3_V2.10.0#V1");
        // The ninth row is offered on V2.10.0, which passes only if 10 is compared with 7 as a
        // number and not as text.
        assertEquals(9, ((RecyclerView) set.getView().findViewById(R.id.rc_set_top_list)).getAdapter().getItemCount());
    }
}
