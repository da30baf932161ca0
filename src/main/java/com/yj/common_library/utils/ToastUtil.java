/*
 * Every overload ends in the three-argument one, which does nothing for a null context; showToast2
 * behaves the same as the short form.
 */
package com.yj.common_library.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showToast(Context context, int resId) {
        // The context is checked here too, because getString needs it before the inner check runs.
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String msg, boolean isLong) {
        if (context != null) {
            Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast2(Context context, String msg) {
        showToast(context, msg, false);
    }
}
