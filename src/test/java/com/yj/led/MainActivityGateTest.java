/*
 * Checks that selecting the control tab shows ControlFragment only when the stored device type
 * passes MainActivity's check. Otherwise a toast appears and the home tab is reselected.
 * controlOpens writes the device type into Constant, checks the control radio button, drains the
 * main looper and looks the fragment up by its class-name tag. Connect way 1 is set before the
 * activity starts, and the loopback server and UDP host serve the home tab's start-up requests.
 */
package com.yj.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import com.yj.led.standin.LedServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.fragment.ControlFragment;
import com.yj.led.utils.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The control tab's gate: a stored device type and, on Wi-Fi, firmware of V2.7.7#V10 or later. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGateTest {
    private static LedServer server;

    /** The home tab asks the servers for materials: the loopback stand-in answers; its UDP goes to loopback. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LedServer.start(0);
        UDPBuild.SOCKET_HOST = "127.0.0.1";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private boolean controlOpens(MainActivity activity, String devType) {
        Constant.INSTANCE.setDev_type(devType);
        ((RadioButton) activity.findViewById(R.id.rbt_control)).setChecked(true);
        // Fragment transactions are posted, so the looper must run before the tag lookup can find
        // the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ControlFragment tab = (ControlFragment) activity.getSupportFragmentManager().findFragmentByTag(ControlFragment.class.getName());
        return tab != null && tab.isVisible();
    }

    @Test
    public void controlTabNeedsAKnownDeviceOfARecentVersion() {
        Constant.INSTANCE.setConnectWay(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(false, controlOpens(activity, ""));
        assertEquals(activity.getString(R.string.does_not_control), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbt_home)).isChecked());
        // 2.7.6 fails while 2.7.7 and 2.10.0 pass, so versions are compared numerically part by
        // part, not as text.
        assertEquals(false, controlOpens(activity, "CXB1_V2.7.6#V10"));
        assertTrue(controlOpens(activity, "CXB1_V2.7.7#V10"));
        ((RadioButton) activity.findViewById(R.id.rbt_home)).setChecked(true);
        assertTrue(controlOpens(activity, "CXB1_V2.10.0#V1"));
    }
}
