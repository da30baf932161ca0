/*
 * Hosts ControlFragment in a plain FragmentActivity and registers the test on the default
 * EventBus, so every BaseEvent the fragment posts lands in posted. click clears posted, taps,
 * idles the main looper and returns the first event. assertCommand compares that event's payload,
 * tag and type with the command Constant builds. Replies are simulated by posting success events
 * back on the bus and then reading the labels. setUp saves programs 1 and 2 and calls
 * updateShowDataState(2) before the fragment is created; tearDown unregisters and destroys the
 * host.
 */
package com.yj.led.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.eventBus.BaseEvent;
import com.yj.led.eventBus.EventTag;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DataSaveUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The control tab (J16) hosted on its own: the commands it posts for the home tab's hub, and the replies it shows. */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {
    /**
     * Filled by on() and cleared by click() before each tap, so it holds only what that tap
     * posted.
     */
    public final List<BaseEvent<?>> posted = new ArrayList<>();
    private View root;
    private ControlFragment fragment;
    private ActivityController<FragmentActivity> host;

    /**
     * EventBus calls this public subscriber on the posting thread by default, so events land in
     * posted before post() returns.
     */
    @Subscribe
    public void on(BaseEvent<?> event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // Registered before the fragment exists, so no event it posts while starting up is missed.
        EventBus.getDefault().register(this);
        Constant.INSTANCE.setWifiContent(true);
        DataSaveUtils.INSTANCE.saveShowData("{}", 1, false, 1, "");
        DataSaveUtils.INSTANCE.saveShowData("{}", 1, false, 2, "");
        DataSaveUtils.INSTANCE.updateShowDataState(2);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        fragment = new ControlFragment();
        // commitNow attaches the fragment at once, and the idle lets its posted work run, so
        // getView is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        root = fragment.getView();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        host.destroy();
    }

    private BaseEvent<?> click(View view) {
        posted.clear();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null means the tap posted nothing; when several events were posted, only the first is
        // returned.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private void assertCommand(BaseEvent<?> event, Object command, int tag, int type) {
        assertEquals(command, event.getT());
        assertEquals(tag, event.getTag());
        assertEquals(type, event.getType());
    }

    @Test
    public void switchesProgramAndPowerAndSetsBrightness() {
        RecyclerView list = root.findViewById(R.id.rc_control_show);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping row 0 posts no command and only shows the please_edit_show toast.
        assertEquals(null, click(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(root.getContext().getString(R.string.please_edit_show), ShadowToast.getTextOfLatestToast());
        assertCommand(click(list.findViewHolderForAdapterPosition(1).itemView), Constant.INSTANCE.switchShowId(2), EventTag.SEND_COMMON_CMD, 13);
        assertTrue(((TextView) root.findViewById(R.id.tv_show)).getText().toString().endsWith("2/95"));

        // The switch command depends on the static open flag, so the flag is read first and the
        // opposite state is expected.
        boolean open = ControlFragment.Companion.getOpenFlag();
        assertCommand(click(root.findViewById(R.id.iv_show_switch)), Constant.INSTANCE.controlSwitch(!open), EventTag.SEND_COMMON_CMD, 10);
        // Only this reply, tag SEND_COMMON_CMD_SUCCESS with payload 10, makes the switch show its
        // new selected state.
        EventBus.getDefault().post(new BaseEvent<>(10, EventTag.SEND_COMMON_CMD_SUCCESS, 0));
        assertEquals(!open, root.findViewById(R.id.iv_show_switch).isSelected());

        Constant.INSTANCE.setLight(7);
        // Starting from 7, add asks for 8; after the UPDATE_LIGHT_SUCCESS reply the label reads
        // the light string plus "8/15".
        assertCommand(click(root.findViewById(R.id.iv_light_add)), Constant.INSTANCE.setLight_2(8), EventTag.UPDATE_LIGHT, 0);
        EventBus.getDefault().post(new BaseEvent<>(1, EventTag.UPDATE_LIGHT_SUCCESS, 0));
        assertEquals(root.getContext().getString(R.string.light) + "8/15", ((TextView) root.findViewById(R.id.tv_light)).getText().toString());
    }

    @Test
    public void brightnessStaysWithinOneToFifteen() {
        // At 15, add posts nothing and toasts light_max; at 1, reduce toasts light_min; from 1,
        // add still sends level 2.
        Constant.INSTANCE.setLight(15);
        assertEquals(null, click(root.findViewById(R.id.iv_light_add)));
        assertEquals(root.getContext().getString(R.string.light_max), ShadowToast.getTextOfLatestToast());
        Constant.INSTANCE.setLight(1);
        assertEquals(null, click(root.findViewById(R.id.iv_light_reduction)));
        assertEquals(root.getContext().getString(R.string.light_min), ShadowToast.getTextOfLatestToast());
        assertCommand(click(root.findViewById(R.id.iv_light_add)), Constant.INSTANCE.setLight_2(2), EventTag.UPDATE_LIGHT, 0);
    }

    @Test
    public void pagesNineProgramsAtATime() {
        // Adds programs 3 to 10, ten in all. Calling onActivityResult with GO_EDIT_SHOW makes the
        // fragment reload them: nine per page gives "1/2", and the next-page tap gives "2/2".
        for (int i = 3; i <= 10; i++) DataSaveUtils.INSTANCE.saveShowData("{}", 1, false, i, "");
        fragment.onActivityResult(ControlFragment.Companion.getGO_EDIT_SHOW(), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView page = root.findViewById(R.id.tv_page);
        assertEquals("1/2", page.getText().toString());
        click(root.findViewById(R.id.iv_next_page));
        assertEquals("2/2", page.getText().toString());
    }

    @Test
    public void editModeOnAndOffKeepsEachProgramsName() {
        DataSaveUtils.INSTANCE.updateShowDataName("1", "One");
        DataSaveUtils.INSTANCE.updateShowDataName("2", "Two");
        fragment.onActivityResult(ControlFragment.Companion.getGO_EDIT_SHOW(), 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Edit mode is switched on and then off before the first row's name is checked.
        click(root.findViewById(R.id.iv_control_edit));
        click(root.findViewById(R.id.iv_control_edit));
        RecyclerView list = root.findViewById(R.id.rc_control_show);
        assertEquals("One", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_control_show_name)).getText().toString());
    }
}
