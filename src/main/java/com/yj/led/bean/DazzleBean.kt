package com.yj.led.bean

/**
 * One colour segment of dazzle text, sent as an entry of list_text.
 */
class DazzleBean(var text: String, var color: Int)
