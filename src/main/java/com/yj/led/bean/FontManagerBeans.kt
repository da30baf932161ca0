package com.yj.led.bean

/**
 * Item of api/appfile/getdata: a downloadable font, picture or GIF (path is its URL).
 */
class FontManagerBeans(
    var title: String = "",
    var path: String = "",
    var category: String = "",
    var type: String = "",
    var lang: String = "",
    var isCircle: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var isLocation: Boolean = false
)
