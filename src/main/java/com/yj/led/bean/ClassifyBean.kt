/*
 * Pairs a name and an integer type with a mutable choose flag.
 */
package com.yj.led.bean

class ClassifyBean(var name: String, var type: Int, var choose: Boolean)
