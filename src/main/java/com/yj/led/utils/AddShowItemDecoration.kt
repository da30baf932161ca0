package com.yj.led.utils

/** Grid spacing of [space] px between items. */
class AddShowItemDecoration(space: Int) : SpacesItemDecoration(space)
