/*
 * Sizes preview areas so their proportions follow a screen ratio, either Constant.screenWidth to
 * Constant.screenHeight or a pair the caller passes, while fitting the device width less a margin.
 * Each function derives two sizes from that ratio. If the first would overflow the width, it
 * shrinks both by the same factor. Constant and DensityUtils are read on every call.
 */
package com.yj.led.utils

import android.content.Context

object ScreenUtils {
    fun getScale(): Float? {
        // Gives height per unit of width; the nullable return type is never null here.
        return Constant.screenHeight.toFloat() / Constant.screenWidth
    }

    fun getWidthAndHeight(context: Context, viewHeight: Int, weight: Float): Array<Int> {
        val width: Int = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 30f)
        var viewWidthF: Float = DensityUtils.dip2pxF(context, viewHeight)
        // Equals 1/weight when viewWidthF is nonzero; for viewHeight 0 it is 0/0, NaN, and toInt()
        // then yields 0 for both results.
        var heightF: Float = viewWidthF / (weight * viewWidthF)
        heightF *= Constant.screenWidth * viewWidthF / Constant.screenHeight
        val widthF = width.toFloat()
        // Example: weight 1, viewWidthF 100 and screen 64×32 give heightF 200; with width 150,
        // viewWidthF becomes 75 and heightF 150, keeping 2:1.
        if (heightF > widthF) {
            viewWidthF = viewWidthF * widthF / heightF
            heightF = widthF
        }
        return arrayOf(heightF.toInt(), viewWidthF.toInt())
    }

    fun getMaxHeight(context: Context): Array<Int> {
        val width: Int = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 30f)
        val viewWidth = width.toDouble()
        var viewHeight = viewWidth * 0.5
        var textViewHeight = Constant.screenWidth * viewHeight / Constant.screenHeight
        // Example: viewWidth 1000 and screen 64×16 give textViewHeight 2000; two rows need 4000 >
        // 1000, so viewHeight becomes 125 and textViewHeight 500.
        if (textViewHeight * 2 > viewWidth) {//两行
            viewHeight = viewHeight * viewWidth / textViewHeight / 2
            textViewHeight = viewWidth / 2
        }
        return arrayOf(textViewHeight.toInt(), viewHeight.toInt())
    }

    /**
     * Same as getMaxHeight, with a 20dp margin instead of 30dp.
     */
    fun getMaxHeight2(context: Context): Array<Int> {
        val width: Int = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 20f)
        val viewWidth = width.toDouble()
        var viewHeight = viewWidth * 0.5
        var textViewHeight = Constant.screenWidth * viewHeight / Constant.screenHeight
        if (textViewHeight * 2 > viewWidth) {//两行
            viewHeight = viewHeight * viewWidth / textViewHeight / 2
            textViewHeight = viewWidth / 2
        }
        return arrayOf(textViewHeight.toInt(), viewHeight.toInt())
    }

    fun getMaxHeight3(context: Context): Array<Int> {
        // Works in dp rather than px, so both returned sizes are dp.
        val width: Float =
            DensityUtils.px2dip(context, DensityUtils.getScreenWidth(context)) - 20f
        val viewWidth = width.toDouble()
        var viewHeight = viewWidth * 0.5
        var textViewHeight = Constant.screenWidth * viewHeight / Constant.screenHeight
        if (textViewHeight * 2 > viewWidth) {//两行
            viewHeight = viewHeight * viewWidth / textViewHeight / 2
            textViewHeight = viewWidth / 2
        }
        return arrayOf(textViewHeight.toInt(), viewHeight.toInt())
    }

    /**
     * Same sizing as getWidthAndHeight, using the caller's screen dimensions instead of Constant.
     */
    fun getWidthAndHeight2(
        context: Context,
        allWidth: Int,
        rate: Float,
        config_screenWidth: Int,
        config_screenHeight: Int
    ): Array<Int> {
        val width: Int = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 30f)
        var viewWidthF: Float = DensityUtils.dip2pxF(context, allWidth)
        var heightF: Float = viewWidthF / (rate * viewWidthF)
        heightF *= config_screenWidth * viewWidthF / config_screenHeight
        val widthF = width.toFloat()
        if (heightF > widthF) {
            viewWidthF = viewWidthF * widthF / heightF
            heightF = widthF
        }
        return arrayOf(heightF.toInt(), viewWidthF.toInt())
    }
}
