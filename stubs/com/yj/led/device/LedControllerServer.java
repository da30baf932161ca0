// Stands in for the LED screen's controller on Wi-Fi: LedController behind a UDP socket on 127.0.0.1.
package com.yj.led.device;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Answers each datagram to its sender's address and port with one reply datagram.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.yj.led.device.LedControllerServer [-Dexec.args=9090]
 */
public class LedControllerServer implements Closeable {
    public final LedController controller;
    private final DatagramSocket socket;
    private final Thread thread;

    public LedControllerServer(LedController controller, int port) throws IOException {
        this.controller = controller;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        thread = new Thread(this::serve, "led-controller");
        thread.start();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                in.setLength(buf.length);
                socket.receive(in);
                byte[] reply = controller.handle(Arrays.copyOf(buf, in.getLength()));
                if (reply != null) socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        LedControllerServer server = new LedControllerServer(new LedController(), port);
        System.out.println("[led] controller listening on udp 127.0.0.1:" + port);
        server.thread.join();
    }
}
