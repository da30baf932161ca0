package com.yj.led.utils

import java.io.File

object FileWriteUtils {
    /** Writes [content] to [dir]/[fileName], replacing it; a failure is only logged. */
    fun writeTxtToFile(content: String, dir: String, fileName: String) {
        try {
            File(dir).mkdirs()
            File(dir, fileName).writeText(content)
        } catch (e: Exception) {
            LogUtils.e("writeTxtToFile: $e")
        }
    }
}
