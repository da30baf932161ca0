package com.yj.led.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib compression of picture and GIF data before it is Base64-encoded into a program.
 */
public class ZLibUtils {

    /** zlib stream (header, deflate, Adler-32) of data; null compresses as empty. */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data == null ? new byte[0] : data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }
}
