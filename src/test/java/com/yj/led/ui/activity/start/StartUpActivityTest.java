/*
 * Checks the privacy consent on StartUpActivity. Tapping the progress ring opens a dialog: cancel
 * finishes the screen and starts nothing, and confirm stores false under "privacy" and starts
 * MainActivity. The preference is read with a default of true, so after confirm a new
 * StartUpActivity goes straight to MainActivity when the ring is tapped.
 */
package com.yj.led.ui.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.yj.common_library.utils.SharedPreferenceUtil;
import com.yj.led.MainActivity;
import com.yj.led.R;
import com.yj.led.udp.UDPBuild;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Before
    public void startVideos() {
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        // Every media source reports a 1000 ms duration and no preparation delay, since
        // ShadowMediaPlayer needs media info for any source it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A tap on the ring while consent is not stored shows the privacy dialog. */
    private static StartUpActivity tapRing() {
        StartUpActivity activity = Robolectric.setupActivity(StartUpActivity.class);
        activity.findViewById(R.id.progress_circular).performClick();
        // Asserted here, so each test starts with the dialog known to be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void cancelClosesTheAppWithoutConsent() {
        StartUpActivity activity = tapRing();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel writes nothing, so "privacy" reads back as its default true and the dialog would
        // show again.
        assertTrue((Boolean) SharedPreferenceUtil.getInstance().get(activity, "privacy", true));
        // No next activity means cancel only finished the screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmStoresConsentAndOpensTheMainScreen() {
        StartUpActivity activity = tapRing();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirm writes false, and the same default-true read now returns it.
        assertFalse((Boolean) SharedPreferenceUtil.getInstance().get(activity, "privacy", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // With consent stored, the next start goes straight on.
        StartUpActivity again = Robolectric.setupActivity(StartUpActivity.class);
        again.findViewById(R.id.progress_circular).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
