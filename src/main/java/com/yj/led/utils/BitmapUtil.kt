/*
 * Bitmap helpers for an Activity's views. resizeBitmap shrinks an image to fit a view and then
 * sizes the view to the result. SaveScreenShot writes the window's decor view to a PNG file.
 */
package com.yj.led.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {
    fun resizeBitmap(bitmap: Bitmap, boardView: View): Bitmap {
        var bitmap = bitmap

        val height = bitmap.getHeight()
        val width = bitmap.getWidth()
        val panelHeight = boardView.getHeight()
        val panelWidth = boardView.getWidth()
        var scale = 1.0f
        if (height > panelHeight || width > panelWidth) {
            // Scales by the smaller of the two side ratios, and only when a side exceeds the panel; e.g. 800x400 into
            // a 400x400 panel gives 400/800 = 0.5, so 400x200.
            scale = minOf(panelHeight / (height * 1.0f), panelWidth / (width * 1.0f))
            // 设置缩放比例
        }
        // When no side exceeds the panel, scale stays 1.0 and createBitmap returns a same-size
        // copy.
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
        // The view takes the scaled bitmap's exact size, so later calls compare against this new
        // size, not the original panel.
        val layoutParams = boardView.getLayoutParams()
        layoutParams.height = bitmap.getHeight()
        layoutParams.width = bitmap.getWidth()
        boardView.setLayoutParams(layoutParams)
        return bitmap
    }

    /**
     * Captures the decor view's drawing cache. An unopenable path is only logged, and nothing is
     * written.
     */
    fun SaveScreenShot(activity: Activity, path: String) {
        val view: View = activity.getWindow().getDecorView()
        view.setDrawingCacheEnabled(true)
        view.buildDrawingCache()
        val bitmap = view.getDrawingCache()
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(path)
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // 关闭缓存
            view.setDrawingCacheEnabled(false)
        }
    }
}
