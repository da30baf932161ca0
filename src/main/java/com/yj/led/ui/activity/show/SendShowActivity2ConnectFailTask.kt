package com.yj.led.ui.activity.show

import com.yj.led.utils.Constant

/**
 * Runs after a failed connection and stores false in Constant.wifiContent.
 */
object SendShowActivity2ConnectFailTask : Runnable {

        override fun run() {
            Constant.wifiContent = false
        }
    }
