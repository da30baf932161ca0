/*
 * Starts LedServer once for the class and drives FontManagerActivity. The download tab lists the
 * server's single font. Tapping its download button saves the font as DejaVu Sans.ttf under the
 * cache's .font folder, with the same bytes as the served file. The local tab then lists the font
 * and deletes it after a confirm dialog, which leaves the list empty. Rows are reached through
 * row, which lays the list out first.
 */
package com.yj.led.ui.activity.set;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.standin.LedServer;
import com.yj.led.utils.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Font manager: the server's font list, a download into the cache's .font folder, the local list, delete. */
@RunWith(RobolectricTestRunner.class)
public class FontManagerActivityTest {
    private static LedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The row at position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out at exactly 480x800 on every call, so the view holder exists even after
        // the adapter has changed; findViewHolderForAdapterPosition returns null for positions
        // that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fontDownloadsThenListsLocallyAndDeletes() throws Exception {
        FontManagerActivity activity = Robolectric.setupActivity(FontManagerActivity.class);
        RecyclerView list = activity.findViewById(R.id.rc_font);
        activity.findViewById(R.id.tv_download_font).performClick();
        // waitFor idles until the server's list has arrived with its one entry.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("DejaVu Sans", ((TextView) row(list, 0).findViewById(R.id.tv_font_name)).getText().toString());

        row(list, 0).findViewById(R.id.tv_download).performClick();
        // row is called on every poll, so each check looks at the current view holder.
        waitFor(() -> row(list, 0).findViewById(R.id.tv_downloaded).getVisibility() == View.VISIBLE);
        File font = new File(Constant.INSTANCE.getCacheDir(activity) + "/.font/DejaVu Sans.ttf");
        // The saved file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/files/font/DejaVuSans.ttf")), Files.readAllBytes(font.toPath()));

        activity.findViewById(R.id.tv_location_font).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DejaVu Sans", ((TextView) row(list, 0).findViewById(R.id.tv_font_name)).getText().toString());
        row(list, 0).findViewById(R.id.tv_font_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming removes both the file and its row.
        assertFalse(font.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
