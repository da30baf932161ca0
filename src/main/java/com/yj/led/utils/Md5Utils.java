package com.yj.led.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 signing of requests. The hex text drops leading zeros (callers pad the material tokens).
 */
public class Md5Utils {

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sign of a request time in seconds: MD5 of the app's key followed by the time. */
    public static String getMd5(long seconds) {
        return getMD5(Constant.INSTANCE.getMd5_key() + seconds);
    }
}
