package com.yj.led.ui.fragment;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.standin.LedServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** App update: the settings tab asks the server stand-in (app 2.0.0) and installs the APK it offers. */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentUpdateTest {
    private static LedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Shared by both tests and stopped after the last.
        server = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The settings tab of an app whose versionName is version, after a second for the version check. */
    private static FragmentActivity settings(String version) throws Exception {
        // This first activity is only built, never set up; it gives access to the package manager
        // before the real host exists.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).get();
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = version;
        // Allowing package installs keeps the install path from stopping at the unknown-sources
        // permission check.
        shadowOf(host.getPackageManager()).setCanRequestPackageInstalls(true);
        // The host that is set up is created after the fake versionName is in place, so the
        // fragment reads the faked version.
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetFragment()).commitNow();
        long end = System.currentTimeMillis() + 1000;
        // waitFor serves as a fixed one-second pause, giving the fragment's version check time to
        // return.
        waitFor(() -> System.currentTimeMillis() > end);
        return host;
    }

    /** The version row, laid out. */
    private static View row(FragmentActivity host) {
        RecyclerView list = host.findViewById(R.id.rc_set_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(4).itemView;
    }

    @Test
    public void newerAppFoundByTheVersionCheckStartsTheInstaller() throws Exception {
        FragmentActivity host = settings("1.0.0");
        assertEquals(View.VISIBLE, row(host).findViewById(R.id.view_red).getVisibility());
        row(host).performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        // getNextStartedActivity removes what it returns. The first non-null intent is therefore
        // stored once, and the check stops once it is kept; a null result leaves the reference
        // empty, so the next poll tries again.
        waitFor(() -> install.get() != null || install.compareAndSet(null, shadowOf(host).getNextStartedActivity()) && install.get() != null);
        assertEquals(Intent.ACTION_VIEW, install.get().getAction());
        assertEquals("application/vnd.android.package-archive", install.get().getType());
    }

    @Test
    public void upToDateAppSaysSo() throws Exception {
        FragmentActivity host = settings("2.0.0");
        assertEquals("V2.0.0", ((TextView) row(host).findViewById(R.id.tv_set_values)).getText().toString());
        row(host).performClick();
        assertEquals(host.getString(R.string.the_latest_version), ShadowToast.getTextOfLatestToast());
    }
}
