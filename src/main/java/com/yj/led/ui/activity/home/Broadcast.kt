/*
 * Reacts to a Wi-Fi state broadcast: when wifi_state reports disabled, it clears
 * Constant.wifiContent if connectWay is 1 and then calls the listener's change(). connect() is
 * never called here.
 */
package com.yj.led.ui.activity.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

import com.yj.led.utils.Constant
import com.yj.led.utils.LogUtils

class Broadcast : BroadcastReceiver() {

    interface OnNetChange {
        fun change()
        fun connect()
    }

    private var onNetChange: OnNetChange? = null

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra gives 0, which is not WIFI_STATE_DISABLED, so that broadcast is ignored.
        val wifiState = intent.getIntExtra("wifi_state", 0)
        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            LogUtils.e("wifi关闭")
            if (Constant.wifiContent&&Constant.connectWay==1) {
                Constant.wifiContent=false
            }
            onNetChange?.change()
        }
    }

    fun setOnNetChange(onNetChange: OnNetChange) {
        this.onNetChange = onNetChange
    }
}
