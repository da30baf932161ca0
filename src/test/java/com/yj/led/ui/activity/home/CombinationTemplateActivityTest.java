/*
 * Tests CombinationTemplateActivity and the template editors it opens. The screen size set in
 * Constant before the menu is built decides which tiles show. Each TEMPLATES row drives one pass
 * of the flow: open the template from its tile and fill its text parts through TextActivity. Where
 * the template has a picture part, it is filled through a returned PictureLocationBean. The
 * template is then submitted to SendShowActivity against a LedControllerServer on loopback port
 * 9090, saved, reopened from the saved row and saved again. LitePal rows accumulate across the
 * loop, so a running counter tracks the expected total.
 */
package com.yj.led.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yj.led.LedApplication;
import com.yj.led.R;
import com.yj.led.bean.LedBean;
import com.yj.led.bean.location_date.AnimalLocationBean;
import com.yj.led.bean.location_date.PictureLocationBean;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.ui.activity.show.SendShowActivity;
import com.yj.led.udp.UDPBuild;
import com.yj.led.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** J12 combination templates: the tiles the screen size allows, and each template filled from the editors, saved and sent. */
@RunWith(RobolectricTestRunner.class)
public class CombinationTemplateActivityTest {
    /** tile, screen width x height, template screen, template_type, its text parts, whether it has a picture part. */
    private static final Object[][] TEMPLATES = {
            {R.id.cl_template_one, 64, 64, TemplateTopTextActivity.class, 1, new int[]{R.id.tv_top_text}, true},
            {R.id.cl_template_two, 64, 64, TemplateBottomTextActivity.class, 2, new int[]{R.id.tv_top_text}, true},
            {R.id.ll_three_text, 64, 64, TemplateTextActivity.class, 3, new int[]{R.id.tv_top_text, R.id.tv_center_text, R.id.tv_bottom_text}, false},
            {R.id.ll_text_four, 64, 64, TemplateTextsActivity.class, 4, new int[]{R.id.tv_top_text, R.id.tv_center_text, R.id.tv_center_text2, R.id.tv_bottom_text}, false},
            {R.id.cl_template_five, 160, 32, TemplateFiveActivity.class, 5, new int[]{R.id.tv_five_text_one, R.id.tv_five_text_two}, true},
            {R.id.cl_template_six, 160, 32, TemplateSixActivity.class, 6, new int[]{R.id.tv_six_left_top, R.id.tv_six_left_bottom, R.id.tv_six_right_top, R.id.tv_six_right_bottom}, true},
            {R.id.cl_template_seven, 160, 32, TemplateSevenActivity.class, 7, new int[]{R.id.tv_seven_text_one, R.id.tv_seven_text_two}, false},
            {R.id.cl_template_sixteen, 64, 64, TemplateTimeActivity.class, 8, new int[]{}, true},
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LedApplication.appContext = app;
        // LitePal must be initialised with this application before any activity or query touches
        // the database.
        LitePal.initialize(app);
    }

    /**
     * Screen size is static state in Constant that the menu reads when it is set up, so it must be
     * set before setupActivity.
     */
    private CombinationTemplateActivity menu(int width, int height) {
        Constant.INSTANCE.setScreenWidth(width);
        Constant.INSTANCE.setScreenHeight(height);
        return Robolectric.setupActivity(CombinationTemplateActivity.class);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tilesFollowTheScreenSize() {
        // At 160x32 only the wide tiles five, six and seven show, and every square row is hidden.
        CombinationTemplateActivity wide = menu(160, 32);
        assertTrue(shown(wide, R.id.cl_template_five) && shown(wide, R.id.cl_template_six) && shown(wide, R.id.cl_template_seven));
        assertTrue(!shown(wide, R.id.ll_one_and_two) && !shown(wide, R.id.ll_three_and_four) && !shown(wide, R.id.ll_five_and_six));

        // At 64x64 the three square rows show and the wide tiles five and seven are hidden.
        CombinationTemplateActivity square = menu(64, 64);
        assertTrue(shown(square, R.id.ll_one_and_two) && shown(square, R.id.ll_three_and_four) && shown(square, R.id.ll_five_and_six));
        assertTrue(!shown(square, R.id.cl_template_five) && !shown(square, R.id.cl_template_seven));

        // A 64x32 screen matches neither case fully: row one-and-two shows, while row five-and-six
        // and tile six stay hidden.
        CombinationTemplateActivity other = menu(64, 32);
        assertTrue(shown(other, R.id.ll_one_and_two) && !shown(other, R.id.ll_five_and_six) && !shown(other, R.id.cl_template_six));
    }

    @Test
    public void eachTemplateTakesItsPartsSavesAndSends() throws Exception {
        // A 32x16 PNG in the cache serves as the picture part for every template that takes one.
        File png = new File(app.getCacheDir(), "part.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends are aimed at the loopback server opened below, with connect way and Wi-Fi flag set
        // alongside the host.
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        Constant.INSTANCE.setConnectWay(1);
        Constant.INSTANCE.setWifiContent(true);
        // A font file is put in the .font folder under Constant's cache directory before any
        // template opens, so a font is on disk when text is edited.
        File fonts = new File(Constant.INSTANCE.getCacheDir(app) + "/.font");
        fonts.mkdirs();
        Files.copy(Paths.get("stubs/server-data/files/font/DejaVuSans.ttf"), new File(fonts, "DejaVuSans.ttf").toPath());
        // Expected number of LedBean rows; each template pass adds exactly one.
        int saved = 0;
        try (LedControllerServer server = new LedControllerServer(new LedController(), 9090)) {
            for (Object[] c : TEMPLATES) {
                int type = (Integer) c[4];
                CombinationTemplateActivity menu = menu((Integer) c[1], (Integer) c[2]);
                menu.findViewById((Integer) c[0]).performClick();
                // The tile's start intent is captured and replayed to build the template activity,
                // so extras set by the menu reach it.
                Intent open = shadowOf(menu).getNextStartedActivity();
                assertEquals(((Class<?>) c[3]).getName(), open.getComponent().getClassName());
                Activity template = Robolectric.buildActivity((Class<? extends Activity>) c[3], open).setup().get();
                shadowOf(Looper.getMainLooper()).idle();

                // Each text part opens TextActivity flagged as a template editor; its confirm
                // result is fed back to the template, carrying text T plus the type, for example
                // T6 for template six.
                for (int part : (int[]) c[5]) {
                    template.findViewById(part).performClick();
                    Intent ask = shadowOf(template).getNextStartedActivity();
                    assertTrue(ask.getBooleanExtra("template", false));
                    TextActivity editor = Robolectric.buildActivity(TextActivity.class, ask).setup().get();
                    ((EditText) editor.findViewById(R.id.et_text)).setText("T" + type);
                    editor.findViewById(R.id.tv_base_right).performClick();
                    shadowOf(template).receiveResult(ask, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
                }
                // For templates with a picture part, the popup's picture choice must open
                // PictureActivity, and its result is simulated with the 32x16 PNG and a time_stay
                // of 3.
                if ((Boolean) c[6]) {
                    template.findViewById(R.id.ll_add_picture_gif).performClick();
                    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_choose_picture).performClick();
                    Intent ask = shadowOf(template).getNextStartedActivity();
                    assertEquals(PictureActivity.class.getName(), ask.getComponent().getClassName());
                    PictureLocationBean picture = new PictureLocationBean();
                    picture.setPicture_path(png.getAbsolutePath());
                    picture.setTime_stay(3);
                    shadowOf(template).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("data", picture));
                }

                // Submitting must open SendShowActivity with type 4 and the template's own
                // template_type.
                template.findViewById(R.id.tv_submit).performClick();
                Intent send = shadowOf(template).getNextStartedActivity();
                assertEquals(SendShowActivity.class.getName(), send.getComponent().getClassName());
                assertEquals(4, send.getIntExtra("type", 0));
                assertEquals(type, send.getIntExtra("template_type", 0));
                // Clearing the stored programs first makes the loop below wait for this template's
                // program only.
                server.controller.programs.clear();
                Robolectric.buildActivity(SendShowActivity.class, send).setup();
                // The send finishes off the main thread, so the loop idles and sleeps up to 500
                // times until the server holds a program.
                for (int i = 0; i < 500 && server.controller.programs.isEmpty(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                JsonObject program = server.controller.programs.values().iterator().next();
                // Template 8 has no text parts, so it is recognised by a text_clock item; the
                // others by the entered text, for example "text":"T3".
                assertTrue(type + ": " + program, program.toString().contains(type == 8 ? "\"text_clock\"" : "\"text\":\"T" + type + "\""));

                // tv_base_right saves and finishes the template, adding one LedBean of type 4
                // whose JSON type equals the template type.
                template.findViewById(R.id.tv_base_right).performClick();
                assertTrue(template.isFinishing());
                List<LedBean> rows = LitePal.where().order("id desc").find(LedBean.class);
                assertEquals(++saved, rows.size());
                LedBean row = rows.get(0);
                assertEquals(4, row.getType());
                assertEquals(type, JsonParser.parseString(row.getDate()).getAsJsonObject().get("type").getAsInt());
                // Reopening from the saved row's data and proId and saving again must finish
                // without adding a row, so the count stays at saved.
                Activity again = Robolectric.buildActivity((Class<? extends Activity>) c[3], new Intent().putExtra("data", row.getDate()).putExtra("id", row.getProId())).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                again.findViewById(R.id.tv_base_right).performClick();
                assertTrue("reopen " + type, again.isFinishing());
                assertEquals(saved, LitePal.where().find(LedBean.class).size());
            }
        } finally {
            UDPBuild.getUdpBuild().stopUDPSocket();
        }
    }

    @Test
    public void savedGifTemplateWhoseFileIsGoneOpensWithThePlaceholder() throws Exception {
        // A template with a GIF part is saved, the GIF file is then deleted, and the saved row is
        // reopened.
        File gif = new File(app.getCacheDir(), "blink.gif");
        Files.copy(Paths.get("stubs/server-data/files/img/blink.gif"), gif.toPath());
        File fonts = new File(Constant.INSTANCE.getCacheDir(app) + "/.font");
        fonts.mkdirs();
        Files.copy(Paths.get("stubs/server-data/files/font/DejaVuSans.ttf"), new File(fonts, "DejaVuSans.ttf").toPath());
        CombinationTemplateActivity menu = menu(64, 64);
        menu.findViewById(R.id.cl_template_one).performClick();
        Activity template = Robolectric.buildActivity(TemplateTopTextActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        template.findViewById(R.id.tv_top_text).performClick();
        Intent text = shadowOf(template).getNextStartedActivity();
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, text).setup().get();
        ((EditText) editor.findViewById(R.id.et_text)).setText("Top");
        editor.findViewById(R.id.tv_base_right).performClick();
        shadowOf(template).receiveResult(text, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        template.findViewById(R.id.ll_add_picture_gif).performClick();
        // The animal choice result is simulated with an AnimalLocationBean pointing at the copied
        // GIF.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_choose_animal).performClick();
        Intent ask = shadowOf(template).getNextStartedActivity();
        shadowOf(template).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra("data", new AnimalLocationBean(1, gif.getAbsolutePath())));
        template.findViewById(R.id.tv_base_right).performClick();
        assertTrue(template.isFinishing());
        LedBean row = LitePal.where().order("id desc").find(LedBean.class).get(0);
        // Deleting the file after saving leaves the row pointing at a path that no longer exists.
        assertTrue(gif.delete());

        Activity again = Robolectric.buildActivity(TemplateTopTextActivity.class,
                new Intent().putExtra("data", row.getDate()).putExtra("id", row.getProId())).setup().get();
        // The reopened template must still build and show its picture/GIF area even though the
        // file is gone.
        assertTrue(shown(again, R.id.ll_add_picture_gif));
    }
}
