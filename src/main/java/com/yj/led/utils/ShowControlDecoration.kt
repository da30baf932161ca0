package com.yj.led.utils

/** Grid spacing: [horizontal] px between columns, [vertical] px between rows. */
class ShowControlDecoration(horizontal: Int, vertical: Int) : SpacesItemDecoration(horizontal, vertical)
