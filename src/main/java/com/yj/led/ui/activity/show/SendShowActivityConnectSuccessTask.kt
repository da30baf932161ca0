package com.yj.led.ui.activity.show

import com.yj.led.utils.Constant

/**
 * Runs after a successful connection and stores true in Constant.wifiContent.
 */
object SendShowActivityConnectSuccessTask : Runnable {

        override fun run() {
            Constant.wifiContent = true
        }
    }
