package com.yj.led.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yj.led.bean.DeviceTokenBean
import java.io.File

/**
 * The saved licence tokens (<cache>/LED/.v/infoys.txt): a JSON object of device id to token bean,
 * e.g. {"YS0123456789":{"token":"…"}}.
 */
object WriteFileUtils {

    fun readFile(path: String): String = File(path).readText()

    fun getSaveKey(content: String): Map<String, DeviceTokenBean> =
        Gson().fromJson(content, object : TypeToken<Map<String, DeviceTokenBean>>() {}.type) ?: emptyMap()
}
