/*
 * Checks the voice-phrase screen against one program saved through DataSaveUtils.speechShowData
 * and read back from LitePal. The same row drives three actions in order: tapping its picture
 * opens TextActivity, tapping the row selects it for sending, and the delete button plus its
 * confirm dialog removes it. The editor gets the program id, while sending and deleting use the
 * LitePal record id, so that id is looked up first.
 */
package com.yj.led.ui.activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.bean.LedSpeechBean;
import com.yj.led.ui.activity.home.TextActivity;
import com.yj.led.ui.activity.show.SendShowActivity;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DataSaveUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Voice phrases: a slot's saved program opens in its editor in speech mode, is sent by record id, and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SpeechShowActivityTest {

    private static View row(RecyclerView list, int position) {
        // Re-measures and lays out at 480x1600 on every call, so the holder for position is bound
        // before its item view is returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void savedPhraseProgramIsEditedSentAndDeleted() {
        Constant.INSTANCE.setWifiContent(true);
        DataSaveUtils.INSTANCE.speechShowData("{\"text\":\"Morning\"}", 1, false, 130, "preview.png", "Good morning");
        // The record is found by its proId of 130. Its own database id is the value the send
        // intent must carry.
        long id = LitePal.where("proId = ?", "130").find(LedSpeechBean.class).get(0).getId();
        SpeechShowActivity activity = Robolectric.setupActivity(SpeechShowActivity.class);
        RecyclerView list = activity.findViewById(R.id.rc_speech);

        row(list, 0).findViewById(R.id.iv_speech_picture).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the program id, 130, and the raw JSON text, with the speech flag set.
        assertEquals(130, edit.getIntExtra("id", 0));
        assertEquals("{\"text\":\"Morning\"}", edit.getStringExtra("data"));
        assertTrue(edit.getBooleanExtra("speech", false));

        // A tap on the row itself, not on its picture, selects it for the send and delete buttons.
        row(list, 0).performClick();
        activity.findViewById(R.id.tv_send_show).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShowActivity.class.getName(), send.getComponent().getClassName());
        // With one row selected, "ids" is just that record id, with no separator.
        assertEquals(String.valueOf(id), send.getStringExtra("ids"));
        assertTrue(send.getBooleanExtra("speech", false));

        activity.findViewById(R.id.tv_del_show).performClick();
        // The record is deleted only after confirm is pressed in the dialog the delete button
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertNull(LitePal.find(LedSpeechBean.class, id));
    }
}
