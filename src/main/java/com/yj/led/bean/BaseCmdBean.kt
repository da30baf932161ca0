package com.yj.led.bean

/**
 * Generic device reply, e.g. {"ack":{"cmd":"ok"}}.
 */
class BaseCmdBean {
    var ack: AckBean? = null

    class AckBean {
        var cmd: String? = null
    }
}
