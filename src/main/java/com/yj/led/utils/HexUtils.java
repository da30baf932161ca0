package com.yj.led.utils;

/**
 * Hex text helpers for packet bytes.
 */
public class HexUtils {

    /** Upper-case hex of every byte, two characters each: {0x0A, -1} gives "0AFF". */
    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** Reads hex text as a number: "0102" gives 258. */
    public static int tentoHex(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
