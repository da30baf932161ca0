/*
 * Tests DataSaveUtils against the LitePal tables through Robolectric's application. Program
 * numbers are allocated from the lowest free one, and updates change the row in place. Return
 * codes seen here: 0 for success, 1 when updateData finds no matching program, and 2 when a save
 * is refused because the list is full. Show rows and voice rows have their own tables and id
 * rules.
 */
package com.yj.led.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yj.led.LedApplication;
import com.yj.led.bean.LedBean;
import com.yj.led.bean.LedShowBean;
import com.yj.led.bean.LedSpeechBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Programs saved through DataSaveUtils, against the LitePal tables. */
@RunWith(RobolectricTestRunner.class)
public class DataSaveUtilsTest {
    private final DataSaveUtils data = DataSaveUtils.INSTANCE;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The context is set and LitePal initialised before each test, so DataSaveUtils can reach
        // the database.
        LedApplication.appContext = app;
        LitePal.initialize(app);
    }

    @Test
    public void savedProgramsTakeTheNextFreeIdAndUpdateInPlace() {
        assertEquals(1, data.getMinId());
        assertEquals(0, data.saveData("{a}", 1, false, 1, "a.png"));
        assertEquals(0, data.saveData("{b}", 2, false, 3, "b.png"));
        assertEquals(2, data.getCount());
        // With programs 1 and 3 saved, the lowest free number is 2.
        assertEquals(2, data.getMinId());

        assertEquals(0, data.updateData("{b2}", 3, true, "b2.png"));
        // No program 9 exists, so the update returns 1 and changes nothing.
        assertEquals(1, data.updateData("{x}", 9, "x.png"));
        // Ordering by proId descending puts program 3 first, the row updated with the gif flag set
        // to true.
        List<LedBean> rows = LitePal.where("screen = ?", data.getScreen()).order("proId desc").find(LedBean.class);
        assertEquals("{b2}", rows.get(0).getDate());
        assertTrue(rows.get(0).isGif());

        assertEquals(0, data.saveShowData("{c}", 1, false, data.getShowMinId(), "c.png"));
        data.updateShowDataState(1);
        // The state update is checked by row id 1, the first show row.
        assertEquals(1, LitePal.find(LedShowBean.class, 1).getState());
        assertEquals(2, data.getShowMinId());
    }

    @Test
    public void aFullListRefusesNewPrograms() {
        for (int i = 1; i <= Constant.INSTANCE.getProgramNumber(); i++) {
            assertEquals(0, data.saveData("{}", 1, false, i, ""));
        }
        // Once all programNumber slots are full, the next save returns 2 and the count stays at
        // the limit.
        assertEquals(2, data.saveData("{}", 1, false, data.getMinId(), ""));
        assertEquals(Constant.INSTANCE.getProgramNumber(), data.getCount());
    }

    @Test
    public void aVoiceSlotKeepsOnlyItsLastProgram() {
        assertEquals(0, data.speechShowData("{one}", 1, false, 130, "1.png", "hello"));
        // A second save to voice slot 130 replaces the first row instead of adding one; a null
        // last argument is accepted.
        assertEquals(0, data.speechShowData("{two}", 2, false, 130, "2.png", null));
        List<LedSpeechBean> rows = LitePal.where("screen = ?", data.getScreen()).find(LedSpeechBean.class);
        assertEquals(1, rows.size());
        assertEquals("{two}", rows.get(0).getDate());
    }
}
