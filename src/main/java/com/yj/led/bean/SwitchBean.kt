package com.yj.led.bean

/**
 * Reply to the power query: ack.power.type is 1 when the screen is on.
 */
class SwitchBean {
    var ack: AckBean? = null

    class AckBean {
        var power: PowerBean? = null

        class PowerBean {
            var type = 0
        }
    }
}
