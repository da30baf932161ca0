/*
 * A timer task owned by BleDataTask that sends the cancel-play-list command over whichever link
 * Constant.connectWay names, then resets the fragment's type to -1.
 */
package com.yj.led.ui.fragment

import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import java.util.TimerTask

class CancelPlayListTask internal constructor(private val owner: BleDataTask) : TimerTask() {

    override fun run() {
        LogUtils.e("-------------发送指令：cancelPlayList，500ms后操作")
        // Send the cancel-play-list command over the current connection
        val bytes = CmdUtils.parseJson(Constant.cancelPlayList(), Constant.snoLength)
        // Way 1 sends by UDP, 2 by BleService and 3 by BleProService; any other value sends
        // nothing, but type is still set to -1.
        when (Constant.connectWay) {
            1 -> UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bytes))
            2 -> owner.fragment.bleService?.sendAllData(PacketDateUtils.toPacket(bytes))
            3 -> owner.fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(bytes))
        }
        owner.fragment.type = -1
    }
}
