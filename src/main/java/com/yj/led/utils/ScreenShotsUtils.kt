package com.yj.led.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Preview pictures of the programs, kept as PNG files under <extCache>/LED/.shot. */
object ScreenShotsUtils {

    /** Saves what [view] shows and returns the file path. */
    fun viewShotSave(view: View?, context: Context): String = save(draw(view!!, null, false), context)

    /**
     * Saves the text [view] drawn over its background, the asset [resPath] (none when empty),
     * tiled when [isRepeat] else stretched to the view. BitmapFactory yields a GIF's first frame,
     * so a GIF background ([isGif]) is read the same way.
     */
    @Suppress("UNUSED_PARAMETER")
    fun viewTextSave(resPath: String, view: View, isRepeat: Boolean, isGif: Boolean, context: Context): String {
        val background = if (resPath.isEmpty()) null else context.assets.open(resPath).use { BitmapFactory.decodeStream(it) }
        return save(draw(view, background, isRepeat), context)
    }

    private fun draw(view: View, background: Bitmap?, isRepeat: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (background != null) {
            if (isRepeat) {
                val paint = Paint().apply { shader = BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT) }
                canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
            } else {
                canvas.drawBitmap(background, null, Rect(0, 0, bitmap.width, bitmap.height), null)
            }
        }
        view.draw(canvas)
        return bitmap
    }

    private fun save(bitmap: Bitmap, context: Context): String {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "LED/.shot")
        dir.mkdirs()
        val file = File.createTempFile("shot", ".png", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
