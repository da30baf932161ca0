/*
 * Tests the show-list tab, hosted alone in a plain FragmentActivity over the LitePal tables.
 * Programs are seeded with DataSaveUtils.saveData before open, because the fragment reads the
 * tables when it is created. The test class registers itself on EventBus and records every
 * BaseEvent in posted, so commands sent to the device can be checked. Each test must call open,
 * since tearDown destroys the host.
 */
package com.yj.led.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.led.R;
import com.yj.led.bean.LedBean;
import com.yj.led.eventBus.BaseEvent;
import com.yj.led.eventBus.EventTag;
import com.yj.led.ui.activity.home.TemplateBottomTextActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The show list tab (J4-J7) hosted on its own, over the LitePal tables. */
@RunWith(RobolectricTestRunner.class)
public class ShowListFragmentTest {
    /**
     * Filled on each event the default bus delivers to on; the last entry is the most recent
     * command.
     */
    public final List<BaseEvent<?>> posted = new ArrayList<>();
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;
    private View root;

    @Subscribe
    public void on(BaseEvent<?> event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // Registering before the fragment exists means none of its posts are missed; tearDown
        // unregisters so later tests do not collect into this instance.
        EventBus.getDefault().register(this);
        Constant.INSTANCE.setLog(new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.txt"));
        // Starts each test as connected; sendsTheChosenProgramsAsAQueue switches this off to see
        // the refusal.
        Constant.INSTANCE.setWifiContent(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        host.destroy();
    }

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        ShowListFragment fragment = new ShowListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Draining the looper lets the fragment finish loading its list before its view is used.
        shadowOf(Looper.getMainLooper()).idle();
        root = fragment.getView();
    }

    private View row(int position, int id) {
        RecyclerView list = root.findViewById(R.id.rc_show_list);
        // The row is found without an explicit layout here; this relies on the host having laid
        // out the list already.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheScreensProgramsNewestFirstAndDeletesTheChosen() {
        // saveData's fourth argument is the program number, and rows are later found by it as
        // proId.
        DataSaveUtils.INSTANCE.saveData("{}", 1, false, 1, "");
        DataSaveUtils.INSTANCE.saveData("{}", 2, false, 2, "");
        // A row of another screen ("1x1") must be neither listed nor deleted.
        LedBean other = new LedBean();
        other.setScreen("1x1");
        other.save();
        open();
        RecyclerView list = root.findViewById(R.id.rc_show_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: row 0 is program 2.
        assertEquals("2", ((android.widget.TextView) row(0, R.id.tv_number)).getText().toString());

        click(root.findViewById(R.id.iv_show_list_all));
        click(root.findViewById(R.id.tv_delete_all));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm));

        assertEquals(0, DataSaveUtils.INSTANCE.getCount());
        assertEquals(1, LitePal.where("screen = ?", "1x1").find(LedBean.class).size());
        BaseEvent<?> event = posted.get(posted.size() - 1);
        // The delete command lists the numbers in display order, 2 then 1, and goes out as
        // SEND_COMMON_CMD with type 28.
        assertEquals(Constant.INSTANCE.deleteControl(Arrays.asList(2, 1)), event.getT());
        assertEquals(EventTag.SEND_COMMON_CMD, event.getTag());
        assertEquals(28, event.getType());
        // The empty-list tip becomes visible once the list is empty.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void sendsTheChosenProgramsAsAQueue() {
        DataSaveUtils.INSTANCE.saveData("{}", 1, false, 1, "");
        DataSaveUtils.INSTANCE.saveData("{}", 1, false, 2, "");
        open();
        // Row 1 is program 1, because the list shows the newest first.
        click(row(1, R.id.iv_choose));
        Constant.INSTANCE.setWifiContent(false);
        click(root.findViewById(R.id.tv_send_show));
        // Without a Wi-Fi connection, sending only shows the unconnected toast and starts nothing.
        assertEquals(activity.getString(R.string.unconnected_device), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Constant.INSTANCE.setWifiContent(true);
        click(root.findViewById(R.id.tv_send_show));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShowActivity.class.getName(), intent.getComponent().getClassName());
        long first = LitePal.where("proId = ?", "1").find(LedBean.class).get(0).getId();
        // The extra carries the database id of the chosen row, as a string.
        assertEquals(String.valueOf(first), intent.getStringExtra("ids"));
    }

    @Test
    public void editOpensTheEditorOfTheProgramsType() {
        // The second argument selects the editor: 4 leads to TemplateBottomTextActivity with the
        // row's database id, and 1 leads to TextActivity with the stored JSON.
        DataSaveUtils.INSTANCE.saveData("{\"type\":2}", 4, false, 1, "");
        DataSaveUtils.INSTANCE.saveData("{\"text\":\"a\"}", 1, false, 2, "");
        open();
        click(row(0, R.id.iv_show_edit));
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("{\"text\":\"a\"}", text.getStringExtra("data"));
        click(row(1, R.id.iv_show_edit));
        Intent template = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateBottomTextActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(LitePal.where("proId = ?", "1").find(LedBean.class).get(0).getId(), template.getLongExtra("id", 0));

        DataSaveUtils.INSTANCE.updateData("{\"text\":\"b\"}", 2, "b.png");
        // The pause and resume cycle makes the tab read the table again, so the edit below carries
        // the updated JSON of program 2.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        click(row(0, R.id.iv_show_edit));
        assertEquals("{\"text\":\"b\"}", shadowOf(activity).getNextStartedActivity().getStringExtra("data"));
    }

    @Test
    public void addingStopsAtTheProgramLimit() {
        // Saves programNumber minus one programs, leaving exactly one free slot.
        for (int i = 1; i < Constant.INSTANCE.getProgramNumber(); i++) DataSaveUtils.INSTANCE.saveData("{}", 1, false, i, "");
        open();
        click(root.findViewById(R.id.iv_add_show));
        // The popup's list is taken from the first click and reused after the second.
        RecyclerView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rc_pop);
        click(pop.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(TextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Filling the last slot turns the same popup choice into the more_than_max toast, with no
        // editor started.
        DataSaveUtils.INSTANCE.saveData("{}", 1, false, Constant.INSTANCE.getProgramNumber(), "");
        click(root.findViewById(R.id.iv_add_show));
        click(pop.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(activity.getString(R.string.more_than_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
