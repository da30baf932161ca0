package com.yj.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yj.led.bean.FirmwareInfoBean;
import com.yj.led.bean.FontManagerBeans;
import com.yj.led.bean.LoginBean;
import com.yj.led.bean.MaterialBean;
import com.yj.led.bean.VersionBean;
import com.yj.led.contract.FirmwareContract;
import com.yj.led.contract.FontManagerContract;
import com.yj.led.contract.SetContract;
import com.yj.led.contract.SourceContract;
import com.yj.led.network.ExceptionHandle;
import com.yj.led.network.HttpApi;
import com.yj.led.network.HttpUtils;
import com.yj.led.network.NetWorkConfiguration;
import com.yj.led.presenter.FirmwarePresenter;
import com.yj.led.presenter.FontManagerPresenter;
import com.yj.led.presenter.SetPresenter;
import com.yj.led.presenter.SourcePresenter;
import com.yj.led.standin.LedServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Each presenter against the loopback server stand-in, through ApiDao, HttpUtils and the transformers. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static LedServer server;
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    /** Before the application starts, so LedApplication hands HttpUtils the stand-in's URLs. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LedServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A view that records the arguments of each callback by method name. */
    private <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.put(method.getName(), args == null ? new Object[0] : args);
            return null;
        });
    }

    /** Runs action, then idles the main looper until the view's callback arrives; returns its first argument. */
    private Object await(String callback, Runnable action) throws InterruptedException {
        calls.remove(callback);
        action.run();
        for (int i = 0; i < 1000 && !calls.containsKey(callback); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(callback + " not called; calls: " + calls.keySet(), calls.containsKey(callback));
        Object[] args = calls.get(callback);
        return args.length > 0 ? args[0] : null;
    }

    @Test
    public void setPresenterChecksForANewerApp() throws Exception {
        SetPresenter presenter = new SetPresenter(view(SetContract.View.class));
        VersionBean bean = (VersionBean) await("version", () -> presenter.checkVersion("md5", 1L, "zh-CN", "1.0.0", "YOUR_APP_KEY"));
        assertEquals(0, bean.getError());
        assertTrue(bean.isIs_update());
        assertEquals(server.base + "files/app/led-2.0.0.apk", bean.getPath());
    }

    @Test
    public void sourcePresenterReachesEveryMaterialCall() throws Exception {
        SourcePresenter presenter = new SourcePresenter(view(SourceContract.View.class));
        LoginBean login = (LoginBean) await("storeLoginInfo", () -> presenter.login("demo", "demo123"));
        assertEquals("1001", login.getUserid());
        assertEquals(2, ((List<?>) await("showTags", () -> presenter.getMaterialTags(0, "1001", 1L, login.getKey()))).size());
        assertEquals(2, ((List<?>) await("showCounts", () -> presenter.getMaterialTagsCount(0, "1001", 1L, login.getKey()))).size());
        List<MaterialBean> byTag = (List<MaterialBean>) await("showMaterials", () -> presenter.getMaterials(1, "1001", 1L, login.getKey(), 10, 0, 2));
        assertEquals("Blink", byTag.get(0).getName());
        assertTrue(byTag.get(0).isGif());
        List<MaterialBean> byKey = (List<MaterialBean>) await("showMaterials", () -> presenter.getMaterialsByKey(0, "1001", 1L, login.getKey(), 10, 0, "red"));
        assertEquals("红色", byKey.get(0).getName());
        assertEquals(2, ((List<?>) await("font", () -> presenter.getFont("md5", 1L, "en", "img"))).size());
        assertEquals("device not licensed", await("tokenFail", () -> presenter.getDeviceToken("md5", 1L, "ABC")));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        assertEquals(3, await("downloadSuccess", () -> presenter.downloadFile(server.base + "files/img/red.png", 3, target)));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/files/img/red.png")), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void fontManagerListsFontsAndDownloadsOne() throws Exception {
        FontManagerPresenter presenter = new FontManagerPresenter(view(FontManagerContract.View.class));
        List<FontManagerBeans> fonts = (List<FontManagerBeans>) await("font", () -> presenter.getFont("md5", 1L, "zh", "font"));
        assertEquals("DejaVu Sans", fonts.get(0).getTitle());
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DejaVu Sans.ttf");
        calls.remove("downloadProgress");
        presenter.downloadFile(fonts.get(0).getPath(), 0, target);
        for (int i = 0; i < 1000 && !(calls.containsKey("downloadProgress") && calls.get("downloadProgress")[1].equals(100)); i++) Thread.sleep(10);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/files/font/DejaVuSans.ttf")), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void firmwarePresenterGetsInfoAndFile() throws Exception {
        FirmwarePresenter presenter = new FirmwarePresenter(view(FirmwareContract.View.class));
        FirmwareInfoBean info = (FirmwareInfoBean) await("firmware", () -> presenter.getFirmware("md5", 1L, "YSCXB1_V2.7.7#V10"));
        assertEquals("YSCXB1_V2.8.0#V10", info.getVersion());
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        assertEquals(target, await("downloadComplete", () -> presenter.downloadFile(info.getPath(), target)));
        assertEquals(2048, target.length());
    }

    @Test
    public void refusalsAndADownServerReachFail() throws Exception {
        FirmwarePresenter presenter = new FirmwarePresenter(view(FirmwareContract.View.class));
        assertEquals("no firmware for ZZ_V1", await("fail", () -> presenter.getFirmware("md5", 1L, "ZZ_V1")));
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        HttpUtils.setConFiguration(new NetWorkConfiguration(RuntimeEnvironment.getApplication())
                .baseUrl(HttpApi.mainURL, "http://127.0.0.1:" + closed + "/", HttpApi.materialURL));
        assertEquals(ExceptionHandle.NO_NETWORK, await("fail", () -> presenter.getFirmware("md5", 1L, "YSCXB1_V1")));
    }
}
