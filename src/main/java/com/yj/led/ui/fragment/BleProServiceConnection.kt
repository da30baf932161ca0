/*
 * Binds HomeFragment2 to BleProService when the service connects: it stores the service on the
 * fragment and registers the fragment as the service's BLE callback. If
 * ScanAllBleActivity.bleDevice is already set and Constant.wifiContent is true, it shows a
 * closable "ready to connect" dialog, sends the device-info packet and starts the fragment's
 * timer. If instead content is off and a remembered MAC exists, it asks the service to scan.
 */
package com.yj.led.ui.fragment

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.yj.led.R
import com.yj.led.service.BleProService
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.PacketDateUtils

/**
 * desc   :服务连接
 */
class BleProServiceConnection internal constructor(private val fragment: HomeFragment2) :
    ServiceConnection {
    override fun onServiceConnected(compoentName: ComponentName, iBinder: IBinder) {
        // The cast assumes the binder comes from BleProService; any other binder throws
        // ClassCastException.
        fragment.bleProService = (iBinder as BleProService.MyBinder).getService()
        fragment.bleProService?.setBleCallBack(fragment)
        if (ScanAllBleActivity.bleDevice != null && Constant.wifiContent) {
            fragment.isShowClose = true
            fragment.showProgressDialog("", fragment.getString(R.string.ready_to_connect))
            fragment.loadingClose
                ?.setOnClickListener { v -> fragment.hideProgressDialog() }
            val bytes = CmdUtils.parseJson(Constant.deviceInfo, Constant.snoLength)
            fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(bytes))
            fragment.type = 0
            fragment.isFirst = false
            fragment.time()
        }
        // Scans only when the fragment requested it and historyMac is non-empty; with wifiContent
        // true no scan starts here.
        if (fragment.isScan && fragment.historyMac.length > 0 && !Constant.wifiContent) {
            fragment.bleProService?.scanBleDevices()
        }
    }

    override fun onServiceDisconnected(compoentName: ComponentName) {

    }
}
