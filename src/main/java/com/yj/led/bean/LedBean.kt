package com.yj.led.bean

import org.litepal.crud.LitePalSupport

/**
 * A program of the show list, kept on the phone (LitePal table). date is the program's JSON,
 * background its preview path and screen the DataSaveUtils.getScreen() it was made for.
 */
class LedBean : LitePalSupport() {
    var id: Long = 0
    var proId = 0
    var type = 0
    var date = ""
    var isGif = false
    var screen = ""
    var background = ""
}
