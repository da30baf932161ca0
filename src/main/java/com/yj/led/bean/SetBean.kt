/*
 * Groups two integers, a nullable values string, a newVersion flag and an integer type.
 */
package com.yj.led.bean

class SetBean(
    var img: Int,
    var name: Int,
    var values: String?,
    var newVersion: Boolean,
    var type: Int
)
