package com.yj.led.bean

/**
 * One material of the library: image or GIF URL and name; isSelect is the list's own state.
 */
class MaterialBean(
    var url: String = "",
    var name: String = "",
    var isGif: Boolean = false,
    var isSelect: Boolean = false
)
