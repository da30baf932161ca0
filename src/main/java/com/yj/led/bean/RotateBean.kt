package com.yj.led.bean

/**
 * Reply to the rotate query: ack.rotate is 0, 90, 180 or 270.
 */
class RotateBean {
    var ack: AckBean? = null

    class AckBean {
        var rotate = 0
    }
}
