package com.yj.led.bean

import org.litepal.crud.LitePalSupport

/**
 * The name the user gave the device known by its SSID or Bluetooth name (LitePal table).
 */
class LedDeviceBean : LitePalSupport() {
    var device = ""
    var name = ""
}
