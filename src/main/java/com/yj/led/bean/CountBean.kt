package com.yj.led.bean

/**
 * Number of materials under one tag.
 */
class CountBean(var tag: String = "", var count: String = "")
