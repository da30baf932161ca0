package com.yj.led.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.yj.led.bean.DeviceTokenBean
import java.io.File
import java.io.IOException

/** The saved licence file (<cache>/LED/.v/infoys.txt). */
object WriteFileUtils {
    /** The file's text; "" when it can't be read. */
    fun readFile(path: String): String = try {
        File(path).readText()
    } catch (e: IOException) {
        ""
    }

    /** The tokens by device id, from a JSON object {"<id_dev>": {"token": "…"}, …}; empty when [content] isn't one. */
    fun getSaveKey(content: String): Map<String, DeviceTokenBean> = try {
        Gson().fromJson<Map<String, DeviceTokenBean>>(content, object : TypeToken<Map<String, DeviceTokenBean>>() {}.type) ?: emptyMap()
    } catch (e: JsonParseException) {
        emptyMap()
    }
}
