/*
 * Nests the type and val integers under ack.bluetooth, and both nested levels start null.
 */
package com.yj.led.bean

class HiddenBean {
    var ack: AckBean? = null
    var sno: Long = 0

    class AckBean {
        var bluetooth: BluetoothBean? = null

        class BluetoothBean {
            var type = 0
            /**
             * Backticks are needed because val is a Kotlin keyword.
             */
            var `val` = 0
        }
    }
}
