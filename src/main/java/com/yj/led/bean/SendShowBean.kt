/*
 * Groups a name with the integer fields state, progress and proId.
 */
package com.yj.led.bean

class SendShowBean(var name: String, var state: Int, var progress: Int, var proId: Int)
