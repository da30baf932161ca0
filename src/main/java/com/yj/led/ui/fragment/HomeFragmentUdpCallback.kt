/*
 * Relays UDP parse results and send failures onto the fragment's activity UI thread, wrapping each
 * in a task.
 */
package com.yj.led.ui.fragment

import com.yj.led.udp.UDPBuild

/**
 * 首页碎片 UDP接收事件回调接口：所有回调均切换到主线程处理！
 */
class HomeFragmentUdpCallback(val fragment: HomeFragment2) : UDPBuild.OnUDPReceiveCallbackBlock {

    override fun OnParserComplete(data: String) {
        // Needs the fragment attached to an activity when parsed data arrives.
        fragment.activity!!.runOnUiThread(BleDataTask(fragment, data))
    }

    override fun OnSendFail() {
        fragment.activity!!.runOnUiThread(HomeUdpSendFailTask(this))
    }


}
