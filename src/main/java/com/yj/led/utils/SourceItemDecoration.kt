package com.yj.led.utils

/** Grid spacing of [space] px between items. */
class SourceItemDecoration(space: Int) : SpacesItemDecoration(space)
