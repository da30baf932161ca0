package com.yj.led.bean

import org.litepal.crud.LitePalSupport

/**
 * A program bound to a voice-phrase slot proId on BTVOICE2 devices (LitePal table). date is the
 * program's JSON, background its preview path and screen the DataSaveUtils.getScreen() it was made
 * for.
 */
class LedSpeechBean2 : LitePalSupport() {
    var id: Long = 0
    var proId = 0
    var type = 0
    var date = ""
    var isGif = false
    var screen = ""
    var background = ""
    var name = ""
}
