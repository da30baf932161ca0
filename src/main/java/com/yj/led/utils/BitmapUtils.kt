package com.yj.led.utils

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Picture data for the controller's zip_bmp / zip_gif fields. */
object BitmapUtils {

    /** The frame as raw RGB: 3 bytes (R, G, B) per pixel, rows from the top left; alpha is dropped. */
    fun save(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val rgb = ByteArray(pixels.size * 3)
        for ((i, p) in pixels.withIndex()) {
            rgb[i * 3] = (p shr 16).toByte()
            rgb[i * 3 + 1] = (p shr 8).toByte()
            rgb[i * 3 + 2] = p.toByte()
        }
        return rgb
    }

    /**
     * The uncompressed length [size] as 4 bytes, little-endian like the protocol's other length
     * fields, followed by the zlib data [zipped].
     */
    fun getPictureSize(size: Int, zipped: ByteArray): ByteArray =
        ByteBuffer.allocate(4 + zipped.size).order(ByteOrder.LITTLE_ENDIAN).putInt(size).put(zipped).array()
}
