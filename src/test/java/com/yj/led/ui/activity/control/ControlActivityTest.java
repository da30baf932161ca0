/*
 * Tests ControlActivity's list of stored programs for the current screen, with the Wi-Fi flag set.
 * Rows are created through DataSaveUtils.saveShowData and read back from LitePal in proId order.
 * The test registers itself on the default EventBus so that every BaseEvent the activity posts
 * lands in posted, where the last one is checked after a delete or a reset. Each click is followed
 * by idling the main looper so that posted work and dialogs finish before the assertions run.
 */
package com.yj.led.ui.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.bean.LedShowBean;
import com.yj.led.eventBus.BaseEvent;
import com.yj.led.ui.activity.home.TextActivity;
import com.yj.led.ui.activity.show.SendShowActivity;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DataSaveUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Managing the control programs (J17): add limit, send as a queue, delete and reset. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    /**
     * Filled by EventBus; the tests treat the last element as the command the activity just sent.
     */
    public final List<BaseEvent<?>> posted = new ArrayList<>();
    private ControlActivity activity;

    @Subscribe
    public void on(BaseEvent<?> event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // Registration comes before any activity is set up, so no posted event is missed; tearDown
        // unregisters to keep the tests independent.
        EventBus.getDefault().register(this);
        Constant.INSTANCE.setWifiContent(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getLatestDialog returns the most recent dialog, so the button must open one for its confirm
     * view to be found.
     */
    private void chooseAndConfirm(View button) {
        click(button);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));
    }

    /**
     * Only rows of the current screen, ordered by proId, so get(0) is the row with the lowest
     * proId.
     */
    private List<LedShowBean> rows() {
        return LitePal.where("screen = ?", DataSaveUtils.INSTANCE.getScreen()).order("proId").find(LedShowBean.class);
    }

    @Test
    public void addingStopsPastThirtyFivePrograms() {
        // Thirty-five saved rows fill the list, so the add click must be refused with the
        // more_than_max toast and must open no editor.
        for (int i = 1; i <= 35; i++) DataSaveUtils.INSTANCE.saveShowData("{}", 1, false, i, "");
        activity = Robolectric.setupActivity(ControlActivity.class);
        click(activity.findViewById(R.id.iv_add_show));
        RecyclerView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rc_pop);
        click(pop.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(activity.getString(R.string.more_than_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Deleting one row leaves 34, so the same popup item, reused from before, now opens
        // TextActivity with control set to true.
        LitePal.delete(LedShowBean.class, rows().get(0).getId());
        click(activity.findViewById(R.id.iv_add_show));
        click(pop.findViewHolderForAdapterPosition(0).itemView);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("control", false));
    }

    @Test
    public void sendsDeletesAndResetsTheChosenPrograms() {
        for (int i = 1; i <= 3; i++) DataSaveUtils.INSTANCE.saveShowData("{}", 1, false, i, "");
        long first = rows().get(0).getId();
        activity = Robolectric.setupActivity(ControlActivity.class);
        RecyclerView list = activity.findViewById(R.id.rc_control_show);
        // Clicking view_bg selects a row instead of opening it, and a selection shows the
        // send/delete bar.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_bg));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_send_or_delete).getVisibility());

        click(activity.findViewById(R.id.tv_send_show));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShowActivity.class.getName(), send.getComponent().getClassName());
        // Only the first row is selected, so ids holds just that row's database id as a string.
        assertEquals(String.valueOf(first), send.getStringExtra("ids"));
        assertTrue(send.getBooleanExtra("control", false));

        chooseAndConfirm(activity.findViewById(R.id.tv_delete_all));
        assertEquals(2, rows().size());
        BaseEvent<?> delete = posted.get(posted.size() - 1);
        // Deleting the selection leaves two rows and posts an event of type 16 whose payload
        // equals deleteControl for [1].
        assertEquals(Constant.INSTANCE.deleteControl(Arrays.asList(1)), delete.getT());
        assertEquals(16, delete.getType());

        // Reset removes the remaining two rows, posts deleteControl for [2, 3] and shows the
        // empty-list tip.
        chooseAndConfirm(activity.findViewById(R.id.iv_reset));
        assertEquals(0, rows().size());
        assertEquals(Constant.INSTANCE.deleteControl(Arrays.asList(2, 3)), posted.get(posted.size() - 1).getT());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void resetKeepsOtherScreensAndDeleteKeepsEachRowsData() {
        // Each row gets distinct data, {"n":1} to {"n":3}, so the row opened after a deletion can
        // be identified.
        for (int i = 1; i <= 3; i++) DataSaveUtils.INSTANCE.saveShowData("{\"n\":" + i + "}", 1, false, i, "");
        LedShowBean other = new LedShowBean();
        // A row on another screen must survive the reset, which clears only the current screen's
        // rows.
        other.setScreen("1x1");
        other.save();
        activity = Robolectric.setupActivity(ControlActivity.class);
        RecyclerView list = activity.findViewById(R.id.rc_control_show);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_bg));
        chooseAndConfirm(activity.findViewById(R.id.tv_delete_all));
        // After the first row is deleted, position 0 holds the second row, and opening it must
        // pass that row's own data, {"n":2}.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("{\"n\":2}", shadowOf(activity).getNextStartedActivity().getStringExtra("data"));

        chooseAndConfirm(activity.findViewById(R.id.iv_reset));
        assertEquals(0, rows().size());
        assertEquals(1, LitePal.where("screen = ?", "1x1").find(LedShowBean.class).size());
    }
}
