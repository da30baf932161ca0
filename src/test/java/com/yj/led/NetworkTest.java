package com.yj.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yj.led.contract.FirmwareContract;
import com.yj.led.contract.SourceContract;
import com.yj.led.presenter.FirmwarePresenter;
import com.yj.led.presenter.SourcePresenter;
import com.yj.led.standin.LedServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Presenters against the loopback server stand-in, through ApiDao, HttpUtils and the transformers, on a path no screen test takes. */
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

    /**
     * A refusal envelope (code 1) reaches the view's failure callback with the server's message: firmware
     * the server lacks, and the device token, which the licence server always refuses. No screen test is refused.
     */
    @Test
    public void refusalEnvelopeReachesTheViewWithTheServersMessage() throws Exception {
        FirmwarePresenter firmware = new FirmwarePresenter(view(FirmwareContract.View.class));
        assertEquals("no firmware for ZZ_V1", await("fail", () -> firmware.getFirmware("md5", 1L, "ZZ_V1")));
        SourcePresenter source = new SourcePresenter(view(SourceContract.View.class));
        assertEquals("device not licensed", await("tokenFail", () -> source.getDeviceToken("md5", 1L, "ABC")));
        assertFalse(calls.containsKey("deviceToken"));
    }
}
