package com.yj.led.bean

import org.litepal.crud.LitePalSupport

/**
 * A downloaded firmware file (fileName, in the firmware cache) kept for the device type devType,
 * to be written after reconnecting over Wi-Fi (LitePal table).
 */
class LedFirmwareBean : LitePalSupport() {
    var devType = ""
    var newVersion = ""
    var model: String? = null
    var checksum: String? = null
    var fileName = ""
}
