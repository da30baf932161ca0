/*
 * Drives two settings screens under Robolectric and follows each into MainActivity: choosing row 1
 * of the connection-way list, then row 0 of the language list. A LedServer runs for the whole
 * class, and UDPBuild is pointed at loopback so socket traffic stays on this machine. Each test
 * takes the intent the settings screen started and hands it to a MainActivity, either as a new
 * intent to one already running or as the launch intent of a fresh one. It then checks what the
 * main screen did with it.
 */
package com.yj.led.ui.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.standin.LedServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.activity.home.ScanAllBleActivity;
import com.yj.led.ui.fragment.HomeFragment2Test;
import com.yj.led.utils.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J19 connection way and J29 language, each back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetPagesTest {
    /**
     * Static and shared by both tests; started before the first test and stopped after the last.
     */
    private static LedServer http;

    @BeforeClass
    public static void startServer() throws Exception {
        http = LedServer.start(0);
        UDPBuild.SOCKET_HOST = "127.0.0.1";
    }

    @AfterClass
    public static void stopServer() {
        http.stop();
    }

    private static void tapRow(RecyclerView list, int position) {
        // A fixed 1080x4000 measure and layout pass makes the RecyclerView bind its rows. Without
        // it, findViewHolderForAdapterPosition returns null and the click throws, so position must
        // fall among the rows that fit in that box.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void bluetoothWayDropsWifiAndStartsTheScan() {
        HomeFragment2Test.bluetoothReady();
        // The test starts from way 1 with Wi-Fi marked connected, so it can see the main screen
        // change both.
        Constant.INSTANCE.setConnectWay(1);
        Constant.INSTANCE.setWifiContent(true);
        // MainActivity is set up first so a running instance exists to receive the intent that
        // ConnectWayActivity starts.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectWayActivity way = Robolectric.setupActivity(ConnectWayActivity.class);
        tapRow(way.findViewById(R.id.rc_way), 1);
        // The stored way is already 2 right after the tap, before the main screen has seen
        // anything.
        assertEquals(2, Constant.INSTANCE.getWay(way));

        Intent home = shadowOf(way).getNextStartedActivity();
        main.newIntent(home);
        // Idling the main looper runs the work the new intent posted before the checks read
        // Constant.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Constant.INSTANCE.getConnectWay());
        assertFalse(Constant.INSTANCE.getWifiContent());
        // The scan screen is started by the main activity, not by ConnectWayActivity.
        assertEquals(ScanAllBleActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.destroy();
    }

    @Test
    public void chineseShowsOnTheRestartedMainScreen() {
        SetLanguageActivity language = Robolectric.setupActivity(SetLanguageActivity.class);
        // Checks the English title before the tap, so the later label proves the language really
        // changed.
        assertEquals("Language", ((TextView) language.findViewById(R.id.tv_base_title)).getText().toString());
        tapRow(language.findViewById(R.id.rc_language), 0);

        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh MainActivity is built from the restart intent, so its views are inflated after
        // the language row was tapped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals("设置", ((TextView) main.get().findViewById(R.id.rbt_set)).getText().toString());
        main.destroy();
    }
}
