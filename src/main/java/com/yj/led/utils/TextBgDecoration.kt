package com.yj.led.utils

/** Grid spacing: [horizontal] px between columns, [vertical] px between rows. */
class TextBgDecoration(horizontal: Int, vertical: Int) : SpacesItemDecoration(horizontal, vertical)
