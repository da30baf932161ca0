/*
 * Holds a font name, three integer fields and an isLocation flag.
 */
package com.yj.led.bean

class FontManagerBean(
    var font_name: String,
    var type: Int,
    var state: Int,
    var progress: Int,
    var isLocation: Boolean
)
