package com.yj.led;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.udp.UDPBuild;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the launcher activity of the manifest under Robolectric. After
 * the start and after each tap it prints what the screen shows and saves a PNG of it under
 * target/start/. Taps: -Dtaps=id1,id2 (view id names, looked up in the top window first).
 * The controller stand-in listens on UDP 127.0.0.1:9090 meanwhile, and the app sends to it.
 * Run: mvn -q test -Dtest=StartApp -Dtaps=progress_circular,tv_dialog_confirm
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<Activity> started = new ArrayList<>();

    /** The app's servers are the loopback stand-in; LedApplication reads its URLs at start. */
    @BeforeClass
    public static void servers() throws java.io.IOException {
        com.yj.led.standin.LedServer.start(0);
    }

    @Test
    public void start() throws Exception {
        // The devices and servers the app talks to are the stand-ins of stubs/, on this machine.
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        // The host plays the start videos (1 s clips in assets) as one-second media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try (LedControllerServer controller = new LedControllerServer(new LedController(), 9090)) {
            run();
        }
    }

    private void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        started.add(Robolectric.buildActivity(start, launcher).setup().get());
        show(0, "start: " + start.getSimpleName());
        int step = 1;
        for (String id : System.getProperty("taps", "").split(",")) {
            if (id.isEmpty()) continue;
            View view = find(id);
            if (view == null) {
                System.out.println("== no view with id " + id + " on the screen");
                continue;
            }
            view.performClick();
            idle();
            show(step++, "tap " + id);
        }
    }

    /** Runs what the tap posted and starts each activity that was asked for, as the system would. */
    private void idle() throws ClassNotFoundException {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < started.size(); i++) {
            Intent intent = shadowOf(started.get(i)).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) continue;
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(cls, intent).setup().get());
            ShadowLooper.idleMainLooper();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The windows on the screen: dialogs and the activities that are not finishing. */
    private List<View> shown() {
        List<View> roots = roots();
        for (Activity a : started) {
            if (a.isFinishing()) roots.remove(a.getWindow().getDecorView());
        }
        roots.removeIf(v -> !v.isShown());
        // Dialogs lie above the activities' windows.
        List<View> activities = new ArrayList<>();
        for (Activity a : started) activities.add(a.getWindow().getDecorView());
        roots.sort(java.util.Comparator.comparing(v -> activities.contains(v) ? 0 : 1));
        return roots;
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.yj.led");
        List<View> roots = shown();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private void show(int step, String title) throws Exception {
        System.out.println("== " + title);
        List<View> roots = shown();
        File dir = new File("target/start");
        dir.mkdirs();
        for (int w = 0; w < roots.size(); w++) {
            View root = roots.get(w);
            System.out.println("-- window " + w + " (" + root.getContext().getClass().getSimpleName() + ")");
            print(root, "  ");
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, "screen-" + step + "-" + w + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   saved " + png.getPath());
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " #" + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
