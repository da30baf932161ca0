// Stands in, under Robolectric, for the JNI functions of ys_parse_tlv behind com.yj.led.utils.CmdUtils.
package com.yj.led.device;

import com.yj.led.utils.CmdUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * CmdUtils' externals are instance methods of the Kotlin object, so these are too. Robolectric
 * already makes System.loadLibrary a no-op inside the instrumented CmdUtils.
 */
@Implements(CmdUtils.class)
public class ShadowCmdUtils {
    /** Licence state the app shows as an illegal licence; this stand-in holds no licence. */
    public static final int ILLEGAL_LICENSE = 3;
    private static final TlvCodec.Assembler replies = new TlvCodec.Assembler();
    public static String dataPath;

    @Implementation
    public byte[] parseJson(String s, int length) {
        try {
            return TlvCodec.records(TlvCodec.encode(s, length));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Implementation
    public String parseBin(byte[] arr, int length) {
        try {
            synchronized (replies) {
                String json = replies.add(arr, length);
                return json == null ? "" : json;
            }
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Implementation
    public int stateToken() {
        return ILLEGAL_LICENSE;
    }

    @Implementation
    public void dataPath(String path) {
        dataPath = path;
    }

    @Implementation
    public byte[] compressStr(byte[] arr, int length) {
        return TlvCodec.deflate(arr, length);
    }

    @Implementation
    public byte[] compressStr2(String data, int length) {
        byte[] b = data.getBytes(StandardCharsets.UTF_8);
        return TlvCodec.deflate(b, Math.min(length, b.length));
    }

    @Implementation
    public String uncompressStr(byte[] arr, int outSize) {
        try {
            return new String(TlvCodec.inflate(arr), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
