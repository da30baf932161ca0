/*
 * Drives SourceActivity and CategoryActivity under Robolectric against a loopback server shared by
 * the class. The tests cover the first page of materials and the next, choosing a tag on the
 * categories screen, picking an animation and sending it through SendShowActivity to a local
 * controller over UDP, searching by key, caching downloads, and reporting an unreachable material
 * server. Screens load asynchronously, so each step waits with waitFor until a condition holds.
 * Server materials are told apart from bundled ones by a res starting with http. Tests set the
 * global state they need, such as Constant flags, the UDP host and HttpUtils' configuration, in
 * place.
 */
package com.yj.led;

import static com.yj.led.ui.activity.set.ScheduleTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.utils.SharedPreferenceUtil;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.TextBackgroundBean;
import com.yj.led.bean.location_date.AnimalLocationBean;
import com.yj.led.network.HttpApi;
import com.yj.led.network.HttpUtils;
import com.yj.led.network.NetWorkConfiguration;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.standin.LedServer;
import com.yj.led.ui.activity.home.CategoryActivity;
import com.yj.led.ui.activity.home.SourceActivity;
import com.yj.led.ui.activity.show.SendShowActivity;
import com.yj.led.udp.UDPBuild;
import com.yj.led.utils.CacheSourceUtil;
import com.yj.led.utils.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The material library against the server stand-in: browse a tag, pick, send; search; server down. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class SourceActivityTest {

    /**
     * Shared by every test of the class and stopped after the last one.
     */
    private static LedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View item(Activity activity, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        // Callers therefore scroll the position into view and idle first, as the Star pick does.
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names of the server's materials in the list (after the bundled and downloaded sources). */
    private static List<String> materials(Activity activity) {
        // Entries whose res starts with http are server materials. Bundled and downloaded entries
        // have other paths, so they are left out of the count.
        return ((RecyclerCommonAdapter<TextBackgroundBean>) list(activity, R.id.rc_source).getAdapter()).getData().stream()
                .filter(b -> b.getRes().startsWith("http")).map(TextBackgroundBean::getName).collect(Collectors.toList());
    }

    @Test
    public void browsesATagsMaterialsAndSendsOne() throws Exception {
        Constant.INSTANCE.setWifiContent(true);
        SourceActivity all = Robolectric.setupActivity(SourceActivity.class);
        // login, then every material of this 64x64 screen, six a page; scrolling to the end asks for the next
        waitFor(() -> materials(all).size() == 6);
        // The stored user id of 1001 shows the login reply was saved.
        assertEquals("1001", SharedPreferenceUtil.getInstance().get(all, "userid", ""));
        // A large scroll reaches the end of the list, which requests the next page. The server has
        // one more material there, so the count goes from 6 to 7.
        list(all, R.id.rc_source).scrollBy(0, 10000);
        waitFor(() -> materials(all).size() == 7);

        all.findViewById(R.id.tv_base_save_right).performClick();
        // Robolectric records a started activity but does not start it. The intent sent by the
        // save button is therefore built into CategoryActivity by hand.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        waitFor(() -> list(categories, R.id.rc_category).getAdapter() != null);
        // A set adapter does not mean the rows are bound. Idling lays out the list so that
        // position 1 has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1's count of 3 matches the three materials that the chosen tag lists below.
        assertEquals("3", ((TextView) item(categories, R.id.rc_category, 1).findViewById(R.id.tv_category_count)).getText().toString());
        item(categories, R.id.rc_category, 1).performClick();
        Intent tagged = shadowOf(categories).getNextStartedActivity();
        // The clicked category passes tag id 2 to the next SourceActivity.
        assertEquals(2, tagged.getIntExtra("tags", 0));

        SourceActivity animations = Robolectric.buildActivity(SourceActivity.class, tagged).setup().get();
        // The title is the chosen category's name.
        assertEquals("动画", ((TextView) animations.findViewById(R.id.tv_base_title)).getText().toString());
        waitFor(() -> materials(animations).equals(List.of("Blink", "Star", "Rain")));
        // Server materials come after the bundled ones and end with Blink, Star, Rain, so Star
        // sits at itemCount - 2.
        int star = list(animations, R.id.rc_source).getAdapter().getItemCount() - 2;
        list(animations, R.id.rc_source).scrollToPosition(star);
        shadowOf(Looper.getMainLooper()).idle();
        item(animations, R.id.rc_source, star).performClick();
        animations.findViewById(R.id.tv_submit).performClick();
        // The send intent arrives asynchronously, so the test waits until the activity has asked
        // for one.
        waitFor(() -> shadowOf(animations).peekNextStartedActivity() != null);
        Intent send = shadowOf(animations).getNextStartedActivity();
        // Type 6 with isGif true is expected for an animation. The bean's gif_path must be a local
        // file byte-equal to the server's star.gif.
        assertEquals(6, send.getIntExtra("type", 0));
        assertTrue(send.getBooleanExtra("isGif", false));
        String gif = new Gson().fromJson(send.getStringExtra("bean"), AnimalLocationBean.class).getGif_path();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/files/img/star.gif")), Files.readAllBytes(Paths.get(gif)));

        UDPBuild.SOCKET_HOST = "127.0.0.1";
        Constant.INSTANCE.setConnectWay(1);
        try (LedControllerServer controller = new LedControllerServer(new LedController(), 9090)) {
            Robolectric.buildActivity(SendShowActivity.class, send).setup();
            // Sending is asynchronous, so the test waits until the controller has stored a
            // program.
            waitFor(() -> !controller.controller.programs.isEmpty());
            assertTrue(controller.controller.programs.values().iterator().next().toString().contains("zip_bmp"));
        } finally {
            // Stops the app's UDP socket even when an assertion fails.
            UDPBuild.getUdpBuild().stopUDPSocket();
        }
    }

    @Test
    public void searchesByKeyAndAnEmptyKeyListsTheTagAgain() throws Exception {
        Constant.INSTANCE.setWifiContent(true);
        SourceActivity source = Robolectric.setupActivity(SourceActivity.class);
        // The test waits for the first page of six before searching, so the later count of seven
        // shows the tag was listed again in full.
        waitFor(() -> materials(source).size() == 6);
        EditText input = source.findViewById(R.id.search_input);

        // The right title button opens the search box, which appears after a delay, so the looper
        // is advanced by 300 ms.
        source.findViewById(R.id.tv_base_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("bl");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting on the whole adapter count, not only server items, shows that a search lists
        // exactly its two matches and no bundled entries.
        waitFor(() -> list(source, R.id.rc_source).getAdapter().getItemCount() == 2);
        assertEquals(List.of("Blink", "Blue"), materials(source));
        assertEquals(View.GONE, input.getVisibility()); // a keyboard search closes the box
        assertEquals(View.VISIBLE, source.findViewById(R.id.tv_base_title).getVisibility());

        source.findViewById(R.id.tv_base_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, input.getVisibility());
        // Pressing the right button with an empty key closes the box and reloads the tag's list.
        input.setText("");
        source.findViewById(R.id.tv_base_right).performClick();
        assertEquals(View.GONE, input.getVisibility());
        waitFor(() -> materials(source).size() == 7);
        // The adapter count equals the server count of seven, so bundled entries do not come back
        // after the search.
        assertEquals(7, list(source, R.id.rc_source).getAdapter().getItemCount());
    }

    @Test
    public void aMaterialThatFailsToDownloadDoesNotStopTheCacheOfTheRest() throws Exception {
        // The expected cache path is built from language zh, the holiday folder and the screen
        // size, for example zh/holiday/64_64 on a 64x64 screen.
        File red = new File(Constant.INSTANCE.getSource(RuntimeEnvironment.getApplication(),
                "zh/holiday/" + Constant.INSTANCE.getScreenWidth() + "_" + Constant.INSTANCE.getScreenHeight()), "red.png");
        // gone.png is listed first and cannot be downloaded, so its failure comes before red.png
        // is fetched.
        CacheSourceUtil.Companion.getInstance().downloadFile1(List.of(new MaterialBean(server.base + "files/img/gone.png", "Gone", false, false),
                new MaterialBean(server.base + "files/img/red.png", "Red", false, false)), "zh");
        // Passing means red.png was saved despite the earlier failure.
        waitFor(red::exists);
    }

    @Test
    public void aDownMaterialServerIsReported() throws Exception {
        // Binding port 0 and closing the socket at once gives a local port with nothing listening,
        // so connections to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // Only the third base URL, the material server, is replaced. The other two keep HttpApi's
        // values.
        HttpUtils.setConFiguration(new NetWorkConfiguration(RuntimeEnvironment.getApplication())
                .baseUrl(HttpApi.mainURL, HttpApi.deviceURL, "http://127.0.0.1:" + closed + "/"));
        Constant.INSTANCE.setWifiContent(true);
        SourceActivity source = Robolectric.setupActivity(SourceActivity.class);
        // The unreachable server surfaces as this toast.
        waitFor(() -> source.getString(R.string.close_wifi_to_loading).equals(ShadowToast.getTextOfLatestToast()));
        // An empty stored user id shows the login did not complete either.
        assertEquals("", SharedPreferenceUtil.getInstance().get(source, "userid", ""));
        assertTrue(materials(source).isEmpty());
    }
}
