package com.yj.led.bean

/**
 * One voice-phrase slot. id is the stored record's id, path its preview and data its JSON; a slot
 * without content has no path.
 */
class SpeechBean(var proId: Int, var name: String) {
    var type = 0
    var id: Long = 0
    var path: String? = null
    var data: String? = null
    var isGif = false
    var isSelect = false
}
