package com.yj.led.bean

/**
 * Answer of api/device/get_new_upgrade: newest firmware for the device's model.
 */
class FirmwareInfoBean(
    var version: String? = null,
    var path: String? = null,
    var model: String? = null,
    var checksum: String? = null
)
