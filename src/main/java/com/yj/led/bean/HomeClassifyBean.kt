/*
 * Groups three integer values, img, text and color, with no behavior.
 */
package com.yj.led.bean

class HomeClassifyBean(var img: Int, var text: Int, var color: Int)
