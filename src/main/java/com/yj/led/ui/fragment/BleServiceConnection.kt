/*
 * Does the same binding for the classic BleService: it stores the service on HomeFragment2 and
 * makes the fragment its callback. If ScanAllBleActivity.bleDevice2 is set and
 * Constant.wifiContent is true, it shows the closable dialog, sends the device-info packet and
 * calls time(). Unlike the Pro connection, the scan branch does not check wifiContent, and it
 * applies the scan rule before scanning.
 */
package com.yj.led.ui.fragment

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.yj.led.R
import com.yj.led.service.BleService
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.PacketDateUtils

/**
 * desc   :服务连接
 */
class BleServiceConnection internal constructor(private val fragment: HomeFragment2) :
    ServiceConnection {
    override fun onServiceConnected(compoentName: ComponentName, iBinder: IBinder) {
        fragment.bleService = (iBinder as BleService.MyBinder).getService()
        fragment.bleService?.setBleCallBack(fragment)
        if (ScanAllBleActivity.bleDevice2 != null && Constant.wifiContent) {
            fragment.isShowClose = true
            fragment.showProgressDialog("", fragment.getString(R.string.ready_to_connect))
            fragment.loadingClose
                ?.setOnClickListener { v -> fragment.hideProgressDialog() }
            fragment.type = 0
            fragment.isFirst = false
            val bytes = CmdUtils.parseJson(Constant.deviceInfo, Constant.snoLength)
            fragment.bleService?.sendAllData(PacketDateUtils.toPacket(bytes))
            fragment.time()
        }
        // setScanRule runs before scanBleDevices on every scan started from here.
        if (fragment.isScan && fragment.historyMac.length > 0) {
            fragment.bleService?.setScanRule()
            fragment.bleService?.scanBleDevices()
        }
    }

    override fun onServiceDisconnected(compoentName: ComponentName) {

    }
}
