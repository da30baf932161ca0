/*
 * Runs one step of a connection handshake each time a UDP reply arrives, with the fragment's
 * `type` field acting as the step counter that successive tasks read and advance. Step 0 reads
 * device info from the reply, stores it, sends the screen query and moves to -11. Steps -11 and
 * -12 ignore the reply and send the next command. Step 1 reads the screen size, tears down the
 * waiting dialog and timer, and marks the UI as connected. It touches the fragment's views, so it
 * has to run on the thread that owns them.
 */
package com.yj.led.ui.fragment

import com.google.gson.Gson
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.date.DeviceInfoBean
import com.yj.led.bean.date.ScreenDateBean
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.PacketDateUtils
import android.widget.TextView

internal class HomeUdpReplyTask(private val listener: HomeFragmentUdpCallback,private val result: String) :Runnable {
    override fun run() {
        // Each null level of the parsed reply only skips storing device data; the screen query
        // below is still sent and the step still advances.
        if (listener.fragment.type == 0) {
            val dto: DeviceInfoBean? = Gson().fromJson(result, DeviceInfoBean::class.java)
            if (dto != null) {
                if (dto.ack != null) {
                    if (dto.ack.dev_info != null) {
                        Constant.dev_id = dto.ack.dev_info.id_dev
                        Constant.dev_type = dto.ack.dev_info.version
                        Constant.sno = dto.sno
                        SharedPreferenceUtil.getInstance().put(listener.fragment.activity ?: throw java.lang.NullPointerException(), "id_dev", dto.ack.dev_info.id_dev)
                        SharedPreferenceUtil.getInstance().put(listener.fragment.activity ?: throw java.lang.NullPointerException(), "sno", dto.sno)
                        // The model is split only when a comma appears after index 0. Because
                        // trailing empty parts are dropped, "A,B" and "A,B," both give dev_model
                        // "B", while ",B" or "A,B,C" leave it unchanged.
                        if (dto.ack.dev_info.model.indexOf(",", 0) > 0) {
                            val str = dto.ack.dev_info.model.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (str.size == 2) Constant.dev_model = str[1]
                        }
                    }
                }
            }
            // Here the step moves to -11 after the send, while the next two branches move it
            // before sending.
            val str = CmdUtils.parseJson(Constant.getScreen, Constant.snoLength)
            System.out.print("11---------------------------------------------------------------------")
            System.out.print(str)
            System.out.print("11---------------------------------------------------------------------")
            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(str))
            listener.fragment.type = -11
        } else if (listener.fragment.type == -11) {
            // The reply text is not read in this branch or the -12 branch; only the step counter
            // decides what is sent.
            val str = CmdUtils.parseJson(Constant.cancelBLEGreen(), Constant.snoLength)
            System.out.print("12---------------------------------------------------------------------")
            System.out.print(str)
            System.out.print("12---------------------------------------------------------------------")
            listener.fragment.type = -12
            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(str))

        } else if (listener.fragment.type == -12) {
            val str = CmdUtils.parseJson(Constant.cancelPlayList(), Constant.snoLength)
            System.out.print("13---------------------------------------------------------------------")
            System.out.print(str)
            System.out.print("13---------------------------------------------------------------------")
            listener.fragment.type = 1
            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(str))
        } else if (listener.fragment.type == 1) {
            // Final step: the reply to the screen query is expected here.
            listener.fragment.mDialog?.dismiss()
            // Nulling the field after disposing lets later checks treat the subscription as gone.
            if (listener.fragment.mDisposable != null && !listener.fragment.mDisposable!!.isDisposed) {
                listener.fragment.mDisposable!!.dispose()
                listener.fragment.mDisposable = null
            }
            val dto: ScreenDateBean? = Gson().fromJson(result, ScreenDateBean::class.java)
            if (dto != null) {
                if (dto.ack != null) {
                    if (dto.ack.param_dev != null) {
                        // wifiContent turns true only when the reply carries param_dev;
                        // SourceItemClickListener refuses to send anything until it is true.
                        Constant.wifiContent = true
                        Constant.screenWidth = dto.ack.param_dev.width
                        Constant.screenHeight = dto.ack.param_dev.height
                    }
                }
            }
            listener.fragment.getRes(false)
            ToastUtil.showToast(listener.fragment.activity ?: throw java.lang.NullPointerException(), listener.fragment.getString(R.string.connect_success))
            DataSaveUtils.saveDeviceData(Constant.getWifiSsid(listener.fragment.activity!!))
            listener.fragment.currentWifi = Constant.getWifiSsid(listener.fragment.context!!)
            listener.fragment.view!!.findViewById<TextView>(R.id.tv_wifi_state).text = listener.fragment.getString(R.string.connected)
            listener.fragment.view!!.findViewById<TextView>(R.id.tv_wifi_state).isSelected = true
            listener.fragment.hideProgressDialog()
            // -1 matches no branch, so any further replies do nothing until `type` is set to a
            // handled value again.
            listener.fragment.type = -1
            listener.fragment.changeSize()
        }


    }
}
