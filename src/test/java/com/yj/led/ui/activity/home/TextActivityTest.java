/*
 * Copies the font assets into the cache and opens TextActivity. A save with no text must show the
 * input-text toast. The test then types two lines, chooses a size and a colour from list dialogs,
 * and saves. The single LedBean row for the current screen must hold TextLocationBean JSON with
 * that text, size and colour, and the activity must be finishing.
 */
package com.yj.led.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yj.led.R;
import com.yj.led.bean.location_date.TextLocationBean;
import com.yj.led.bean.LedBean;
import com.yj.led.udp.UDPBuild;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DataSaveUtils;
import com.yj.led.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J9 Text program: typed, sized and coloured, saved as a show-list row; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    @Before
    public void loopback() {
        // Loopback host so any UDP traffic the activity starts stays on this machine.
        UDPBuild.SOCKET_HOST = "127.0.0.1";
    }

    /**
     * Taps a row and idles so its dialog shows, then lays out the dialog's RecyclerView at
     * 1000x1000, because findViewHolderForAdapterPosition returns null for items that are not laid
     * out.
     */
    private static void pick(TextActivity activity, int row, int position) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rc_text_dialog);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void typedStyledTextIsSavedAndEmptyTextRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity copies the app's fonts to the cache before any editor opens.
        FileUtils.INSTANCE.copyAssetsFiles(app, "font", Constant.INSTANCE.getCacheDir(app) + "/.font");
        TextActivity activity = Robolectric.setupActivity(TextActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_base_right).performClick();
        assertEquals(activity.getString(R.string.input_text), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello\nLED");
        // Position 2 of the size list leads to size 20 and position 1 of the colour list to 65280,
        // as asserted below.
        pick(activity, R.id.ll_text_size, 2);
        pick(activity, R.id.ll_font_color, 1);
        activity.findViewById(R.id.tv_base_right).performClick();
        // Exactly one row for the current screen means the earlier refused save stored nothing.
        List<LedBean> rows = LitePal.where("screen = ?", DataSaveUtils.INSTANCE.getScreen()).find(LedBean.class);
        assertEquals(1, rows.size());
        TextLocationBean saved = new Gson().fromJson(rows.get(0).getDate(), TextLocationBean.class);
        assertEquals("Hello\nLED", saved.getText());
        assertEquals(20, (int) saved.getTextSize());
        assertEquals(65280, (int) saved.getTextColor());
        assertTrue(activity.isFinishing());
    }
}
