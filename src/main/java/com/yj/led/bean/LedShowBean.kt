package com.yj.led.bean

import org.litepal.crud.LitePalSupport

/**
 * A program of the control list (LitePal table). state is 1 once it has been sent to the device.
 * date is the program's JSON, background its preview path and screen the DataSaveUtils.getScreen()
 * it was made for.
 */
class LedShowBean : LitePalSupport() {
    var id: Long = 0
    var proId = 0
    var type = 0
    var date = ""
    var isGif = false
    var screen = ""
    var background = ""
    var name = ""
    var state = 0
}
