/*
 * Nests count_pgm, time and type inside ack.pgm_flicker, and both nested levels start null.
 */
package com.yj.led.bean

class FlickerBean {
    var ack: AckBean? = null
    var sno: Long = 0

    class AckBean {
        var pgm_flicker: PgmFlickerBean? = null

        class PgmFlickerBean {
            var count_pgm = 0
            var time = 0
            var type = 0
        }
    }
}
