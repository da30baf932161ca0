/*
 * dip2px rounds by adding 0.5 before truncating: 10 dp at density 2.75 gives 28 px.
 */
package com.yj.common_library.utils

import android.content.Context

object DensityUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
