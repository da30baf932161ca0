/*
 * Reads the activity's window size in pixels and converts dp to pixels.
 */
package com.yj.led.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics

/** Window size in pixels and dp conversion (not ScreenUtils, which fits pictures to the LED screen). */
object ScreenUtil {
    /**
     * On API 30 and above this uses the bounds of the current window. Below that it uses the real
     * metrics of the default display, which count the system bars.
     */
    fun getWidth(activity: Activity): Int =
        if (Build.VERSION.SDK_INT >= 30) activity.windowManager.currentWindowMetrics.bounds.width() else metrics(activity).widthPixels

    fun getHeight(activity: Activity): Int =
        if (Build.VERSION.SDK_INT >= 30) activity.windowManager.currentWindowMetrics.bounds.height() else metrics(activity).heightPixels

    @Suppress("DEPRECATION")
    private fun metrics(activity: Activity) = DisplayMetrics().also { activity.windowManager.defaultDisplay.getRealMetrics(it) }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())
}
