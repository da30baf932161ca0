package com.yj.led.bean

/**
 * One material category tile: icon drawable id, name, and whether it is selected and named.
 */
class CategoryBean {
    var isSelected: Boolean? = false
    var icon: Int? = 0
    var isShowName: Boolean? = true
    var name: String? = null
}
