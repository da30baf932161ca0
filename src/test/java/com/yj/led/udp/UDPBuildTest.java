package com.yj.led.udp;

import com.google.gson.JsonParser;
import com.yj.led.LedApplication;
import com.yj.led.device.LedController;
import com.yj.led.device.LedControllerServer;
import com.yj.led.utils.CmdUtils;
import com.yj.led.utils.Constant;
import com.yj.led.utils.PacketDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wi-Fi path: Constant's JSON, codec packets, UDPBuild on loopback, controller stand-in on 127.0.0.1:9090. */
@RunWith(RobolectricTestRunner.class)
public class UDPBuildTest {
    private LedControllerServer server;
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        LedApplication.appContext = RuntimeEnvironment.getApplication();
        // The host is a static field, so it must be set before the first send opens the socket.
        UDPBuild.SOCKET_HOST = "127.0.0.1";
        server = new LedControllerServer(new LedController(), 9090);
        UDPBuild.getUdpBuild().setUdpReceiveCallback2(new UDPBuild.OnUDPReceiveCallbackBlock2() {
            @Override
            public void OnParserComplete2(String msg, int type, int count) {
                replies.add(count + " " + msg);
            }

            @Override
            public void OnSendFail() {
                replies.add("fail");
            }
        });
    }

    @After
    public void tearDown() {
        UDPBuild.getUdpBuild().removeCallback();
        UDPBuild.getUdpBuild().stopUDPSocket();
        server.close();
    }

    private List<byte[]> packets(String json) {
        return PacketDateUtils.toPacket(CmdUtils.INSTANCE.parseJson(json, Constant.INSTANCE.getSnoLength()));
    }

    @Test
    public void deviceInfoReplyComesBackDecoded() throws Exception {
        UDPBuild.getUdpBuild().sendMessage2(packets(Constant.INSTANCE.getDeviceInfo()));

        // poll returns null after 5 s with no reply, which makes the startsWith check throw and
        // fail the test.
        String reply = replies.poll(5, TimeUnit.SECONDS);
        assertTrue(reply, reply.startsWith("0 "));
        // substring(2) drops the '0 ' prefix; the version at ack.dev_info must equal the server
        // controller's own version.
        assertEquals(server.controller.version, JsonParser.parseString(reply.substring(2)).getAsJsonObject()
                .getAsJsonObject("ack").getAsJsonObject("dev_info").get("version").getAsString());
    }

    @Test
    public void longProgramGoesOutPacketByPacketAndIsJoinedAgain() throws Exception {
        // Seventeen characters repeated 40 times gives 680 characters, long enough that the codec
        // splits the program into several packets, as the next assertion requires.
        String text = "Hello LED screen ".repeat(40);
        List<byte[]> packets = packets(Constant.INSTANCE.sendText(text, 255, 16, false, 5, 3, 0, "font.ttf",
                "center", "center", 0, 0, 0, 1));
        assertTrue(packets.size() > 1);

        UDPBuild.getUdpBuild().sendMessage2(packets);

        // Each packet gets its own reply in order, with counts falling from size-1 to 0, so a
        // reply counted 0 marks the last packet.
        for (int left = packets.size() - 1; left >= 0; left--) {
            String reply = replies.poll(5, TimeUnit.SECONDS);
            assertTrue(reply, reply.startsWith(left + " "));
        }
        // The controller keeps the reassembled program under key 17; the first item of its first
        // region must hold the full 680-character text.
        assertEquals(text, server.controller.programs.get(17).getAsJsonArray("list_region").get(0).getAsJsonObject()
                .getAsJsonArray("list_item").get(0).getAsJsonObject().get("text").getAsString());
    }
}
