/*
 * Bundles two integer values, img and text, with a mutable isSelect flag.
 */
package com.yj.led.bean

class AnimationBean(var img: Int, var text: Int, var isSelect: Boolean)
