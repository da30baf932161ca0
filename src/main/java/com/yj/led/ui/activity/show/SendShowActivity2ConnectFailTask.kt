package com.yj.led.ui.activity.show

import com.yj.led.utils.Constant

/**
 * Runs after a failed connection and stores false through Constant.setWifiContent.
 */
object SendShowActivity2ConnectFailTask : Runnable {

        override fun run() {
            Constant.setWifiContent(false)
        }
    }
