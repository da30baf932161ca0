package com.yj.led.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object UriTool {
    /**
     * A readable file for a picked picture: the file of a file:// Uri, the MediaStore file of a
     * content:// Uri, or else a copy of the content in the cache, under the name the provider gives
     * (so ".gif" stays). "" when there is none.
     */
    fun getFilePathByUri(context: Context, uri: Uri?): String {
        uri ?: return ""
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return ""
            val data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            val path = if (data >= 0) cursor.getString(data) else null
            if (path != null && File(path).canRead()) return path
            val nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val name = (if (nameColumn >= 0) cursor.getString(nameColumn) else null)?.substringAfterLast('/')
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "picture"
            val file = File(context.cacheDir, "picked/" + name)
            file.parentFile!!.mkdirs()
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return ""
            return file.absolutePath
        }
        return ""
    }
}
