// Stands in for FastBle's HexUtil (com.clj.fastble, served by no registry).
package com.clj.fastble.utils;

public class HexUtil {
    /** Lower-case hex, two characters a byte. */
    public static String encodeHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) for (byte b : data) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
