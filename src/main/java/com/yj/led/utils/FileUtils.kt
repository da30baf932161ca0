/*
 * Copies an asset folder tree into a directory on disk, recursing into entries that list children
 * of their own.
 */
package com.yj.led.utils

import android.content.Context
import java.io.File

object FileUtils {
    /** Copies the asset folder [assetDir], subfolders included, into [destPath]. */
    fun copyAssetsFiles(context: Context, assetDir: String, destPath: String) {
        val names = context.assets.list(assetDir) ?: return
        File(destPath).mkdirs()
        for (name in names) {
            val path = "$assetDir/$name"
            // An entry is treated as a folder only when listing it yields names. Otherwise it is
            // opened and copied byte for byte into the destination.
            if (context.assets.list(path)?.isNotEmpty() == true) {
                copyAssetsFiles(context, path, "$destPath/$name")
            } else {
                context.assets.open(path).use { input -> File(destPath, name).outputStream().use { input.copyTo(it) } }
            }
        }
    }
}
