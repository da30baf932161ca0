/*
 * Writes error-level log lines under the tag "LED". A null message is logged as "null".
 */
package com.yj.led.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LED";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
