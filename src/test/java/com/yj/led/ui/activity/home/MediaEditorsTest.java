/*
 * Drives the picture, GIF and graffiti editors through Robolectric. Input comes either from a
 * content Uri returned to the activity's pick request or from dispatched touch events. Each
 * program is saved as one LitePal LedBean row for the 64x64 screen. submit then runs the send
 * screen over Wi-Fi against a LedControllerServer on port 9090 and returns what that controller
 * received. gallery and png build the input, pick answers the picker, and onlyProgram requires
 * exactly one saved row. setUp resets static state before each test: the FileProvider cache, the
 * granted permissions and the Wi-Fi flag.
 */
package com.yj.led.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;
import com.yj.led.R;
import com.yj.led.bean.LedBean;
import com.yj.led.bean.location_date.AnimalLocationBean;
import com.yj.led.bean.location_date.PictureLocationBean;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.udp.UDPBuild;
import com.yj.led.ui.activity.show.SendShowActivity;
import com.yj.led.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Picture, GIF and graffiti editors: input from the gallery or touch, saved as a program, sent over Wi-Fi to the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaEditorsTest {
    /**
     * The current test's Robolectric application, used for the gallery files and for writes
     * through its content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // FileProvider keeps the first test's data folders in a static cache; each test has its own.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Both storage permissions are granted on the shadow application, so the editors' checks
        // for them pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks a screen as connected over Wi-Fi; sendingWithoutAScreenSavesNothing sets this back
        // to false to reach the unconnected path.
        Constant.INSTANCE.setWifiContent(true);
    }

    /** The gallery's part: a content Uri (the app's FileProvider) of a real file. */
    private Uri gallery(String name, byte[] bytes) throws Exception {
        // The file must sit where the FileProvider with authority com.yj.led.fileProvider can map
        // it, or getUriForFile throws IllegalArgumentException.
        File file = new File(app.getFilesDir(), "gallery/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return FileProvider.getUriForFile(app, "com.yj.led.fileProvider", file);
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of w by h as a PNG at quality 100; the tests use it for its
     * size, where 64x64 is square and 128x64 is not.
     */
    private static byte[] png(int w, int h) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps ll_add_picture (id) and answers the gallery pick with uri; returns the activity's shadow. */
    private static ShadowActivity pick(Activity activity, View add, Uri uri) {
        add.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Asserting ACTION_PICK ties the answer to the gallery request rather than to some other
        // started activity.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Returns RESULT_OK with the Uri as data to the activity's onActivityResult, then idles
        // the main looper so work posted while handling it runs before the caller checks anything.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }

    private static LedBean onlyProgram() {
        // Every test saves for the 64x64 screen; a second saved row or no row at all fails here.
        List<LedBean> rows = LitePal.where("screen = ?", "64x64").find(LedBean.class);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /** Taps send, then runs the send screen it opens on Wi-Fi against the controller stand-in; returns the program item the screen got. */
    private static JsonObject submit(Activity activity, int type) throws Exception {
        activity.findViewById(R.id.tv_submit).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendShowActivity.class.getName(), send.getComponent().getClassName());
        // The type extra identifies the editor, here 2 for pictures, 3 for GIFs and 5 for
        // graffiti.
        assertEquals(type, send.getIntExtra("type", 0));
        // Loopback host and connect way 1 make SendShowActivity talk to the LedControllerServer
        // opened just below on port 9090.
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        Constant.INSTANCE.setConnectWay(1);
        LedController controller = new LedController();
        try (LedControllerServer ignored = new LedControllerServer(controller, 9090)) {
            Robolectric.buildActivity(SendShowActivity.class, send).setup();
            // Polls up to 100 times with 50 ms sleeps, about 5 s in all, idling the main looper so
            // the send screen's callbacks run until the controller has stored a program.
            for (int i = 0; i < 100 && controller.programs.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // The shared UDPBuild callback and socket are released even when the send fails, so
            // the next test does not find the socket still open.
            UDPBuild.getUdpBuild().removeCallback();
            UDPBuild.getUdpBuild().stopUDPSocket();
        }
        // The controller keys programs by id; the pro_id extra picks the one sent, and its id_pro
        // must equal the saved row's id.
        JsonObject program = controller.programs.get(send.getIntExtra("pro_id", 0));
        assertEquals(onlyProgram().getProId(), program.get("id_pro").getAsInt());
        // Returns list_region[0].list_item[0], the item the editor produced.
        return program.getAsJsonArray("list_region").get(0).getAsJsonObject()
                .getAsJsonArray("list_item").get(0).getAsJsonObject();
    }

    @Test
    public void squarePictureFromTheGalleryIsSavedAndSent() throws Exception {
        PictureActivity activity = Robolectric.setupActivity(PictureActivity.class);
        // A 64x64 image is square, so unlike the 128x64 case no crop request follows the pick.
        pick(activity, activity.findViewById(R.id.ll_add_picture), gallery("square.png", png(64, 64)));

        assertTrue(submit(activity, 2).has("zip_bmp"));
        LedBean row = onlyProgram();
        assertEquals(2, row.getType());
        PictureLocationBean bean = new Gson().fromJson(row.getDate(), PictureLocationBean.class);
        // The row's JSON keeps the gallery file's own path, and that file must still exist.
        assertTrue(bean.getPicture_path().endsWith("square.png") && new File(bean.getPicture_path()).exists());
    }

    @Test
    public void nonSquarePictureGoesThroughCrop() throws Exception {
        PictureActivity activity = Robolectric.setupActivity(PictureActivity.class);
        // 128x64 is not square, so the next request the activity starts is the crop activity.
        ShadowActivity shadow = pick(activity, activity.findViewById(R.id.ll_add_picture), gallery("wide.png", png(128, 64)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop writes to the EXTRA_OUTPUT Uri; the test does the crop's part by writing a
        // 64x64 PNG there through the content resolver and returning that Uri.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.yj.led.fileProvider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(png(64, 64));
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));

        // tv_base_right saves without sending; the saved path's file name must equal the crop
        // output's last path segment.
        activity.findViewById(R.id.tv_base_right).performClick();
        PictureLocationBean bean = new Gson().fromJson(onlyProgram().getDate(), PictureLocationBean.class);
        assertEquals(output.getLastPathSegment(), new File(bean.getPicture_path()).getName());
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifFromTheGalleryIsSavedAndSent() throws Exception {
        AnimationActivity activity = Robolectric.setupActivity(AnimationActivity.class);
        // Read relative to the test's working directory; submit below expects two delay_frame
        // entries from this file.
        byte[] gif = Files.readAllBytes(Paths.get("stubs/server-data/files/img/blink.gif"));
        pick(activity, activity.findViewById(R.id.ll_add_picture), gallery("blink.gif", gif));
        // A drawable on the GIF view shows that the picked file was decoded.
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.iv_gif)).getDrawable());

        assertEquals(2, submit(activity, 3).getAsJsonArray("delay_frame").size());
        LedBean row = onlyProgram();
        assertEquals(3, row.getType());
        // The row is flagged as a GIF and keeps the GIF's path in its AnimalLocationBean JSON.
        assertTrue(row.isGif());
        AnimalLocationBean bean = new Gson().fromJson(row.getDate(), AnimalLocationBean.class);
        assertTrue(bean.getGif_path().endsWith("blink.gif"));
    }

    @Test
    public void strokesDrawnByTouchAreSavedAndSent() throws Exception {
        GraffitiActivity activity = Robolectric.setupActivity(GraffitiActivity.class);
        View canvas = activity.findViewById(R.id.drawing_view);
        // One stroke: down at (10,10), a move to (40,30) 10 ms later, and up at the same point
        // after 20 ms, all sharing down time t.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 30, 0));

        assertTrue(submit(activity, 5).has("zip_bmp"));
        PictureLocationBean bean = new Gson().fromJson(onlyProgram().getDate(), PictureLocationBean.class);
        // One stroke yields a pointList JSON array of length 1, and the rendered picture file must
        // exist.
        assertEquals(1, new Gson().fromJson(bean.getPointList(), List.class).size());
        assertTrue(new File(bean.getPicture_path()).exists());
    }

    @Test
    public void sendingWithoutAScreenSavesNothing() {
        // With no Wi-Fi screen, the send tap shows the unconnected toast and DataSaveUtils counts
        // zero saved programs.
        Constant.INSTANCE.setWifiContent(false);
        PictureActivity activity = Robolectric.setupActivity(PictureActivity.class);
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(activity.getString(R.string.unconnected_device), ShadowToast.getTextOfLatestToast());
        assertEquals(0, com.yj.led.utils.DataSaveUtils.INSTANCE.getCount());
    }
}
