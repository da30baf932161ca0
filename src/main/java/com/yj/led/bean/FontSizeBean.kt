/*
 * Pairs a font size, kept as text, with an isSelect flag.
 */
package com.yj.led.bean

class FontSizeBean(var fontSize: String, var isSelect: Boolean)
