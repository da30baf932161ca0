package com.yj.led.ui.activity.show

import com.yj.led.utils.Constant

/**
 * Runs after a successful connection and stores true in Constant.wifiContent.
 */
object SendShowActivity2ConnectSuccessTask : Runnable {

        override fun run() {
            Constant.wifiContent = true
        }
    }
