package com.yj.led.bean

/**
 * Plain holder; choose is mutable, so selection can change in place.
 */
class SourceBean(var img: Int, var text: Int, var choose: Boolean)
