/*
 * Runs after a connection succeeds. It stops the scan timer, saves the fragment's connectType as
 * Constant.connectWay and persists it, then requests device info on the matching BLE service. For
 * way 3 the request is posted 2000 ms later on the iv_my_led view; for way 2 it is sent at once.
 */
package com.yj.led.ui.fragment

import android.widget.ImageView
import com.yj.led.R
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.PacketDateUtils

class ConnectSuccessRunnable internal constructor(var owner: HomeFragment2) : Runnable {

    override fun run() {
        owner.cancelScanTime()
        Constant.connectWay = owner.connectType
        Constant.setWay(owner.context, Constant.connectWay)
        // Both the device and its name must be non-null; way 3 with a nameless device sends no
        // request.
        if (Constant.connectWay == 3 && ScanAllBleActivity.bleDevice != null && ScanAllBleActivity.bleDevice!!.deviceName != null) {
            owner.view.findViewById<ImageView>(R.id.iv_my_led).postDelayed({
                // bleDevice is read again when the block runs 2000 ms later on the UI thread, so a
                // device cleared in the meantime throws NullPointerException there.
                Constant.bleName = ScanAllBleActivity.bleDevice?.deviceName ?: throw NullPointerException()
                val bytes = CmdUtils.parseJson(Constant.deviceInfo, Constant.snoLength)
                owner.bleProService?.sendAllData(PacketDateUtils.toPacket(bytes))
                owner.type = 0
                owner.isFirst = false
                owner.time()
            }, 2000)
        } else if (Constant.connectWay == 2 && ScanAllBleActivity.bleDevice2 != null) {
            Constant.bleName = ScanAllBleActivity.bleDevice2?.name ?: throw NullPointerException()
            val bytes = CmdUtils.parseJson(Constant.deviceInfo, Constant.snoLength)
            owner.bleService?.sendAllData(PacketDateUtils.toPacket(bytes))
            owner.type = 0
            owner.isFirst = false
            owner.time()
        }
    }
}
