/*
 * Sends programs from SendShowActivity over UDP to a LedControllerServer on loopback port 9090 and
 * reads back what its LedController stored. Programs are made in TextActivity, whose submit button
 * starts SendShowActivity at once and whose save button stores them for a later queue. Each test
 * waits until isSend turns false, then checks the stored texts, each item's progress or state, and
 * the success or fail counters. setUp points the app at loopback, marks Wi-Fi as the connected way
 * and copies the font assets into the cache directory. tearDown resets RxJava hooks, disconnects
 * any MainActivity and closes the server, so each test gets a new controller with an empty program
 * map.
 */
package com.yj.led.ui.activity.show;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yj.led.LedApplication;
import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.activity.control.ControlActivity;
import com.yj.led.ui.activity.home.TextActivity;
import com.yj.led.utils.Constant;
import com.yj.led.ui.fragment.HomeFragment2Test;
import com.yj.led.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** J15 send screen over Wi-Fi to the controller stand-in: one program from the Text editor, a queue, a silent controller. */
@RunWith(RobolectricTestRunner.class)
public class SendShowActivityTest {
    private LedControllerServer server;
    private Application app;
    /**
     * Set only by the control-queue test; disconnect accepts null when no MainActivity was
     * started.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Assigned before any activity is built, so code using LedApplication.appContext sees this
        // test's application.
        LedApplication.appContext = app;
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        server = new LedControllerServer(new LedController(), 9090);
        Constant.INSTANCE.setConnectWay(1);
        Constant.INSTANCE.setWifiContent(true);
        FileUtils.INSTANCE.copyAssetsFiles(app, "font", Constant.INSTANCE.getCacheDir(app) + "/.font");
    }

    @After
    public void tearDown() {
        // Undoes the computation-scheduler override from the silent-controller test; otherwise
        // later tests would keep its frozen virtual clock.
        RxJavaPlugins.reset();
        HomeFragment2Test.disconnect(main);
        server.close();
    }

    /** Types text in the Text editor and taps the given button (send or save); returns the editor. */
    private TextActivity edit(String text, int button) {
        return edit(text, button, new Intent(app, TextActivity.class));
    }

    private TextActivity edit(String text, int button, Intent intent) {
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        // The main looper is idled so work the editor posted during setup runs before text is
        // typed and a button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(button).performClick();
        return editor;
    }

    private SendShowActivity sendFromEditor(String text) {
        // Replays the intent that tv_submit started into a real SendShowActivity, the way the app
        // would open it.
        Intent send = shadowOf(edit(text, R.id.tv_submit)).getNextStartedActivity();
        return Robolectric.buildActivity(SendShowActivity.class, send).setup().get();
    }

    private String programText(int proId) {
        JsonObject program = server.controller.programs.get(proId);
        // Walks to the first region's first item and returns its text; null when the controller
        // holds no program under proId.
        return program == null ? null : program.getAsJsonArray("list_region").get(0).getAsJsonObject()
                .getAsJsonArray("list_item").get(0).getAsJsonObject().get("text").getAsString();
    }

    @Test
    public void textProgramReachesTheControllerAndFullProgress() throws Exception {
        SendShowActivity activity = sendFromEditor("Hello\nLED");
        waitFor(() -> !activity.isSend());
        assertEquals("Hello\nLED", programText(1));
        assertEquals(100, activity.getMList().get(0).getProgress());
        // The counter is the success string with the count appended, here 1 for the single
        // program.
        assertEquals(activity.getString(R.string.success) + 1, ((TextView) activity.findViewById(R.id.tv_send_success)).getText().toString());

        activity.findViewById(R.id.tv_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoColourTextIsCutInPairsAfterALineBreak() throws Exception {
        TextActivity editor = Robolectric.buildActivity(TextActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.et_text)).setText("ab\ncd");
        editor.findViewById(R.id.ll_dazzle).performClick();
        // two-colour mode is picked from the dialog that ll_dazzle opens, before the preview is
        // drawn and submitted.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_two_color).performClick();
        View preview = editor.findViewById(R.id.tv_show_text);
        // The preview is drawn onto an off-screen bitmap of its own width and height before submit
        // is tapped.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.tv_submit).performClick();
        SendShowActivity activity = Robolectric.buildActivity(SendShowActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        waitFor(() -> !activity.isSend());
        JsonArray chunks = server.controller.programs.get(1).getAsJsonArray("list_region").get(0).getAsJsonObject()
                .getAsJsonArray("list_item").get(0).getAsJsonObject().getAsJsonArray("list_text");
        // For "ab\ncd" the line break closes the first chunk, so list_text holds "ab\n" and then
        // "cd", two entries.
        assertEquals(2, chunks.size());
        assertEquals("ab\n", chunks.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("cd", chunks.get(1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void queueSendsSavedProgramsInTurn() throws Exception {
        // tv_base_right saves without sending. The queue below relies on the two saves becoming
        // records 1 and 2, which "1,2" names.
        edit("One", R.id.tv_base_right);
        edit("Two", R.id.tv_base_right);
        SendShowActivity activity = Robolectric.buildActivity(SendShowActivity.class,
                new Intent(app, SendShowActivity.class).putExtra("ids", "1,2")).setup().get();
        waitFor(() -> !activity.isSend());
        assertEquals("One", programText(1));
        assertEquals("Two", programText(2));
        // Success count 2 means both queued programs were sent one after the other.
        assertEquals(activity.getString(R.string.success) + 2, ((TextView) activity.findViewById(R.id.tv_send_success)).getText().toString());
    }

    /** The texts of every program kept on the controller. */
    private List<String> programTexts() {
        List<String> texts = new ArrayList<>();
        // Iterates over a copy of the key set, so changes to programs while the loop runs do not
        // disturb it.
        for (int proId : new ArrayList<>(server.controller.programs.keySet())) texts.add(programText(proId));
        return texts;
    }

    @Test
    public void controlQueueAfterConnectingFromTheHomeTabCountsEachProgramOnce() throws Exception {
        main = HomeFragment2Test.connectOverWifi(server);
        ((RadioButton) main.get().findViewById(R.id.rbt_control)).setChecked(true);
        // After the handshake, checking the control tab makes the app read four values again. The
        // test waits until the controller's log is exactly the handshake plus those four, so later
        // traffic is not mixed in.
        List<String> reread = new ArrayList<>(HomeFragment2Test.HANDSHAKE);
        reread.addAll(Arrays.asList("get light", "get power", "timing", "get bluetooth"));
        waitFor(() -> HomeFragment2Test.commands(server.controller).equals(reread));
        for (String text : new String[]{"One", "Two", "Three"}) {
            // Saved with the "control" extra, so the programs are the ones ControlActivity lists.
            edit(text, R.id.tv_base_right, new Intent(app, TextActivity.class).putExtra("control", true));
        }
        ControlActivity control = Robolectric.setupActivity(ControlActivity.class);
        RecyclerView list = control.findViewById(R.id.rc_control_show);
        // Taps each row's background to select all three programs for the send button.
        for (int i = 0; i < 3; i++) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.view_bg).performClick();
        control.findViewById(R.id.tv_send_show).performClick();
        SendShowActivity activity = Robolectric.buildActivity(SendShowActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
        waitFor(() -> !activity.isSend());
        // Each program arrives exactly once and in order, and the counter shows 3, not a repeat
        // count.
        assertEquals(Arrays.asList("One", "Two", "Three"), programTexts());
        assertEquals(activity.getString(R.string.success) + 3, ((TextView) activity.findViewById(R.id.tv_send_success)).getText().toString());
    }

    @Test
    public void silentControllerShowsTheFailure() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler becomes the TestScheduler, so timed waits pass only when the
        // test moves its clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server.controller.silent = true;
        SendShowActivity activity = sendFromEditor("Nobody hears");
        // Up to 12 steps of 8 virtual seconds each (96 s in all). After each step there is a short
        // real sleep for the socket threads and a looper idle, and the loop stops as soon as
        // sending ends.
        for (int i = 0; i < 12 && activity.isSend(); i++) {
            clock.advanceTimeBy(8, TimeUnit.SECONDS);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> !activity.isSend());
        // The item ends in state 2, and the fail counter shows the fail string plus 1.
        assertEquals(2, activity.getMList().get(0).getState());
        assertEquals(activity.getString(R.string.fail) + 1, ((TextView) activity.findViewById(R.id.tv_send_fail)).getText().toString());
    }
}
