package com.yj.led.bean

/**
 * Material tag (id is an int as text); count is filled in from CountBean.
 */
class MaterialTagBean(
    var id: String = "",
    var mark: String = "",
    var mark_en: String = "",
    var count: String = ""
)
