/*
 * Converts between dp, sp and pixels using the display metrics of the given context's resources,
 * and reads the screen width in pixels.
 */
package com.yj.led.utils

import android.content.Context

object DensityUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2pxF(context: Context, dpValue: Int): Float = dpValue * context.resources.displayMetrics.density

    fun px2dip(context: Context, pxValue: Int): Float = pxValue / context.resources.displayMetrics.density

    fun px2sp(context: Context, pxValue: Float): Float = pxValue / context.resources.displayMetrics.scaledDensity

    fun sp2px(context: Context, spValue: Float): Float = spValue * context.resources.displayMetrics.scaledDensity
}
