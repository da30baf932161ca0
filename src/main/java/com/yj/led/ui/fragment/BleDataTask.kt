/*
 * Handles one reply string from the LED device, choosing a branch by fragment.type, a step number
 * shared with HomeFragment2 that records which command was last sent. Each branch parses the JSON
 * reply with Gson into a bean and stores the result in Constant or SharedPreferences, or posts an
 * EventBus event. Many branches then set a new type and send the next command. The connect
 * handshake runs 0 (device info), 1 (screen), 4 (light), 6 (power switch), 99 (set time) and 100
 * (hidden time), then sends cancelBLEGreen and, 500 ms later, cancelPlayList. The task reads and
 * changes the fragment's views and dialogs, so it must run on the thread that owns them.
 */
package com.yj.led.ui.fragment

import android.widget.TextView
import com.google.gson.Gson
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.BaseCmdBean
import com.yj.led.bean.HiddenBean
import com.yj.led.bean.RotateBean
import com.yj.led.bean.ShufflingBean
import com.yj.led.bean.SwitchBean
import com.yj.led.bean.date.DeviceInfoBean
import com.yj.led.bean.date.LightDateBean
import com.yj.led.bean.date.ScreenDateBean
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

/**
 * Wraps the fragment, whose type and reSend fields pick the branch and are rewritten here, and the
 * raw reply text that is parsed.
 */
internal class BleDataTask(val fragment: HomeFragment2, private val data: String) : Runnable {

    override fun run() {
        // Every reply closes the first dialog, whatever branch handles it.
        fragment.mFirstDialog?.dismiss()
        LogUtils.e("-----------接收到你的数据：" + this.data + "_" + fragment.type)
        if (fragment.type == 0) {
            //回复设备信息
            val getInfo = Gson().fromJson(data, DeviceInfoBean::class.java)
            // If ack or dev_info is missing, nothing is stored, but the next command below is
            // still sent.
            if (getInfo != null && getInfo.ack != null
                && getInfo.ack!!.dev_info != null) {

                Constant.dev_id = getInfo.ack!!.dev_info!!.id_dev
                Constant.cid = getInfo.ack!!.dev_info!!.cid
                Constant.dev_type = getInfo.ack!!.dev_info!!.version
                Constant.sno = getInfo.sno
                // Circle devices are recognised only by the substring "CXB5" in the version
                // string.
                Constant.isCircleDevice = getInfo.ack!!.dev_info!!.version.contains("CXB5")

                // These puts dereference fragment.activity with !!, so the fragment must still be
                // attached to an activity.
                SharedPreferenceUtil.getInstance()
                    .put(fragment.activity!!, "id_dev", getInfo.ack!!.dev_info!!.id_dev)
                SharedPreferenceUtil.getInstance().put(fragment.activity!!, "sno", getInfo.sno)
                SharedPreferenceUtil.getInstance()
                    .put(fragment.activity!!, "dev_type", getInfo.ack!!.dev_info!!.version)
                val expend = getInfo.ack!!.dev_info!!.expend
                // A non-empty expend wins; otherwise the model's second comma-separated field is
                // used. For model "A,B,C", split gives [A, B, C] and dev_model becomes "B". For
                // ",B" indexOf is 0, so it is skipped. For "A,", dropLastWhile leaves [A], size 1,
                // and dev_model keeps its old value.
                if (expend.length > 0) {
                    Constant.dev_model = expend
                } else {
                    val model = getInfo.ack!!.dev_info!!.model
                    if (model.indexOf(",") > 0) {
                        val arr = model.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (arr.size > 1) {
                            Constant.dev_model = arr[1]
                        }
                    }
                }
            }
            // On a normal connect the next step asks for screen info. On a resend the flag is
            // cleared, and only BLE links (connectWay 2 or 3) skip straight to the light query.
            // Over UDP nothing is sent and type stays 0.
            if (!fragment.reSend) {
                fragment.type = 1
                // The command JSON is built with snoLength, then toPacket frames it for the
                // transport.
                val screenCmd = CmdUtils.parseJson(Constant.getScreen, Constant.snoLength)
                // connectWay picks the transport: 1 is UDP, 2 is bleService, 3 is bleProService.
                // Any other value sends nothing, and a null service is skipped silently by ?.
                when (Constant.connectWay) {
                    1 -> //udp
                        UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(screenCmd))
                    2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(screenCmd))
                    3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(screenCmd))
                }
            } else {
                fragment.reSend = false
                if (Constant.connectWay > 1) {
                    fragment.type = 4
                    val cmdLight = CmdUtils.parseJson(Constant.getLight, Constant.snoLength)
                    when (Constant.connectWay) {
                        1 -> //udp
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(cmdLight))
                        2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(cmdLight))
                        3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(cmdLight))
                    }
                }
            }
        } else if (fragment.type == 1) {
            // Type 1 is the screen-info reply, which also completes the connection.
            fragment.mDialog?.dismiss()
            // Disposes the pending subscription and nulls the field so later checks see no active
            // one.
            if (fragment.mDisposable != null && !fragment.mDisposable!!.isDisposed) {
                fragment.mDisposable!!.dispose()
                fragment.mDisposable = null
            }
            //回复屏幕信息 接收屏幕信息
            val getScreenInfo = Gson().fromJson(data, ScreenDateBean::class.java)
            // Width, height and wifiContent are updated only when param_dev is present. The
            // success steps below run either way, keeping the earlier sizes.
            if (getScreenInfo != null && getScreenInfo.ack != null
                && getScreenInfo.ack!!.param_dev != null) {
                Constant.wifiContent = true
                Constant.tempWay = Constant.getWay(fragment.context)
                Constant.screenWidth = getScreenInfo.ack!!.param_dev!!.width
                Constant.screenHeight = getScreenInfo.ack!!.param_dev!!.height
                LogUtils.e("连接到设备" + Constant.screenWidth + "_" + Constant.screenHeight)

                SharedPreferenceUtil.getInstance()
                    .put(fragment.context, "width", Constant.screenWidth)
                SharedPreferenceUtil.getInstance()
                    .put(fragment.context, "height", Constant.screenHeight)
            }
            fragment.getRes(false)
            // The stored language maps to the flag sent with the material request: 0 or 1 give 0,
            // anything else gives 1. For example, language 2 gives 1.
            val language = SharedPreferenceUtil.getInstance().get(fragment.activity, "language", 0) as Int
            val userid = SharedPreferenceUtil.getInstance()
                .get(fragment.activity, "userid", "") as String
            // The request timestamp is in whole seconds, not milliseconds.
            val timeStamp = System.currentTimeMillis() / 1000
            val isChinese = if (language == 0 || language == 1) 0 else 1
            val key = SharedPreferenceUtil.getInstance().get(fragment.activity, "key", "") as String
            fragment.presenter!!.getMaterials(isChinese, userid, timeStamp, key, 200, 0, 0)
            ToastUtil.showToast(fragment.activity!!, fragment.getString(R.string.connect_success))
            // Clears the connected flag so the type 100 branch sends its cancel commands once for
            // this new connection.
            Constant.setIsConnected(false)

            // Over UDP the device is remembered by the current Wi-Fi SSID, otherwise by the BLE
            // name.
            DataSaveUtils.saveDeviceData(if (Constant.connectWay == 1) Constant.getWifiSsid(fragment.context) else Constant.bleName)

            fragment.currentWifi = Constant.getWifiSsid(fragment.context)

            fragment.requireView().findViewById<TextView>(R.id.tv_wifi_state).setText(fragment.getString(R.string.connected))
            fragment.requireView().findViewById<TextView>(R.id.tv_wifi_state).setSelected(true)

            fragment.hideProgressDialog()
            fragment.disFirstDialog()
            fragment.changeSize()

            // Continues the handshake by querying brightness.
            fragment.type = 4
            val cmdLight = CmdUtils.parseJson(Constant.getLight, Constant.snoLength)
            when (Constant.connectWay) {
                1 -> //udp
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(cmdLight))
                2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(cmdLight))
                3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(cmdLight))
            }
        } else if (fragment.type == 3) {
            // Type 3 treats any reply as success without parsing it.
            fragment.type = -1
            ToastUtil.showToast(fragment.context, fragment.getString(R.string.operation_is_successful))
        } else if (fragment.type == 4) {
            //回复屏幕亮度
            fragment.hideProgressDialog()
            // Type 4 is the brightness reply, which is stored in Constant.light.
            val getLight = Gson().fromJson(data, LightDateBean::class.java)

            if (getLight != null && getLight.ack != null
                && getLight.ack!!.light != null) {
                Constant.light = getLight.ack!!.light!!.value_fix

                // The event carries the brightness value with step 4 as its extra.
                EventBus.getDefault()
                    .post(BaseEvent(Constant.light, EventTag.SEND_COMMON_CMD_SUCCESS, 4))
            }
            // Next handshake step reads the power switch state.
            fragment.type = 6
            val cmdSwitch = CmdUtils.parseJson(Constant.switchState, Constant.snoLength)
            when (Constant.connectWay) {
                1 -> //udp
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(cmdSwitch))
                2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(cmdSwitch))
                3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(cmdSwitch))
            }
        } else if (fragment.type == 5) {
            // Type 5 reports a brightness update as successful without checking the reply.
            ToastUtil.showToast2(fragment.context, fragment.getString(R.string.operation_is_successful))
            EventBus.getDefault().post(BaseEvent(1, EventTag.UPDATE_LIGHT_SUCCESS))
            fragment.type = -1
        } else if (fragment.type == 21) {
            //旋转角度
            val rotateDate = Gson().fromJson(data, RotateBean::class.java)
            // Type 21 leaves type unchanged, so later replies also land here until something else
            // sets it.
            if (rotateDate != null && rotateDate.ack != null) {
                EventBus.getDefault().post(BaseEvent(rotateDate.ack!!.rotate, EventTag.SEND_COMMON_CMD_SUCCESS, 21))
            } else {
                ToastUtil.showToast(fragment.activity!!, fragment.getString(R.string.get_rotate_fail))
            }
        } else if (fragment.type == 6) {
            // Type 6 is the power-state reply.
            val switchState = Gson().fromJson(data, SwitchBean::class.java)
            if (switchState != null && switchState.ack != null
                && switchState.ack!!.power != null) {
                // openFlag is true only when power.type equals 1.
                ControlFragment.openFlag = switchState.ack!!.power!!.type == 1
            }
            fragment.type = 99
            //设置时间
            val setTiming = CmdUtils.parseJson(Constant.setTiming(Constant.systemTime()), Constant.snoLength)
            when (Constant.connectWay) {
                1 -> //udp
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(setTiming))
                2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(setTiming))
                3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(setTiming))
            }
        } else if (fragment.type == 7) {
            // Type 7 stores the show_dev flag (1 means true) and leaves type unchanged.
            val showDev = Gson().fromJson(data, ShufflingBean::class.java)
            if (showDev != null && showDev.ack != null) {
                ControlFragment.shufflingFlag = showDev.ack!!.show_dev == 1
            }
        } else if (fragment.type == 14) {
            // Type 14 continues only when ack.cmd is "ok"; otherwise type stays 14 and nothing is
            // sent.
            val baseCmdBean = Gson().fromJson(data, BaseCmdBean::class.java)
            if ("ok" == baseCmdBean?.ack?.cmd) {
                if (fragment.type == 14) {
                    // Sends the shuffling switch as 1 or 0 from the current shufflingFlag.
                    val switchShuffling = CmdUtils.parseJson(
                        Constant.switchShowShuffling(if (ControlFragment.shufflingFlag) 1 else 0),
                        Constant.snoLength
                    )
                    when (Constant.connectWay) {
                        1 -> //udp
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(switchShuffling))
                        2 -> fragment.bleService?.sendAllData(
                            PacketDateUtils.toPacket(
                                switchShuffling
                            )
                        )
                        3 -> fragment.bleProService?.sendAllData(
                            PacketDateUtils.toPacket(
                                switchShuffling
                            )
                        )
                    }
                    // The device's answer to this command then goes to the general branch as type
                    // 15.
                    fragment.type = 15
                }
            }
        } else if (fragment.type == 99) {
            // The reply to the time-setting command is not parsed; the handshake moves on to read
            // the hidden play time.
            fragment.type = 100
            val hiddenPlayTime = CmdUtils.parseJson(Constant.hiddenMin, Constant.snoLength)
            when (Constant.connectWay) {
                1 -> //udp
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(hiddenPlayTime))
                2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(hiddenPlayTime))
                3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(hiddenPlayTime))
            }
        } else if (fragment.type == 100) {
            val hiddenBean = Gson().fromJson(data, HiddenBean::class.java)
            // hiddenTime takes bluetooth.val when present and falls back to 0.
            if (hiddenBean?.ack?.bluetooth?.`val`!= null) {
                Constant.hiddenTime = hiddenBean.ack!!.bluetooth!!.`val`!!
            } else {
                Constant.hiddenTime = 0
            }
            // isConnected was cleared by the type 1 branch, so these two cancel commands go out
            // only on the first type 100 reply. Type is not changed here, so later replies come
            // back to this branch.
            if (!Constant.isConnected) {
                Constant.setIsConnected(true)
                LogUtils.e("-----------发送：cancelBLEGreen()")
                val BLEGreen = CmdUtils.parseJson(Constant.cancelBLEGreen(), Constant.snoLength)
                when (Constant.connectWay) {
                    1 -> //udp
                        UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(BLEGreen))
                    2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(BLEGreen))
                    3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(BLEGreen))
                }
                LogUtils.e("-----------发送：cancelPlayList()")
                // The second command is delayed 500 ms on a one-shot Timer, and cancelling the
                // timer inside the task ends its thread.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        val BLEGreen1 = CmdUtils.parseJson(Constant.cancelPlayList(), Constant.snoLength)
                        when (Constant.connectWay) {
                            1 -> //udp
                                UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(BLEGreen1))
                            2 -> fragment.bleService?.sendAllData(PacketDateUtils.toPacket(BLEGreen1))
                            3 -> fragment.bleProService?.sendAllData(PacketDateUtils.toPacket(BLEGreen1))
                        }
                        timer.cancel()
                    }
                }, 500)
            }
        } else {
            //回复
            val baseCmdBean = Gson().fromJson(data, BaseCmdBean::class.java)
            // The general branch covers types 15, 22 and 24 directly, and otherwise decides by
            // ack.cmd.
            if (fragment.type == 15) {
                EventBus.getDefault().post(BaseEvent(fragment.type, EventTag.SEND_COMMON_CMD_SUCCESS))
            } else if (fragment.type == 22) {
                // Type 22 posts the hidden-time value, or shows a failure toast when bluetooth.val
                // is missing.
                val hiddenT = Gson().fromJson(data, HiddenBean::class.java)
                if (hiddenT?.ack?.bluetooth?.`val`!= null) {
                    EventBus.getDefault()
                        .post(BaseEvent(hiddenT.ack!!.bluetooth!!.`val`!!, EventTag.SEND_COMMON_CMD_SUCCESS, fragment.type))
                } else {
                    ToastUtil.showToast(fragment.context, fragment.getString(R.string.operation_is_fail))
                }
            } else if (fragment.type == 24) {
                // Type 24 hands the raw reply string to subscribers unparsed.
                EventBus.getDefault().post(BaseEvent(data, EventTag.SEND_COMMON_CMD_SUCCESS, fragment.type))
            } else if ("ok" == baseCmdBean?.ack?.cmd) {
                // Only types 28 and 25 also show a success toast. All "ok" replies post their type
                // as the event.
                if (fragment.type == 28 || fragment.type == 25) {
                    ToastUtil.showToast2(fragment.context, fragment.getString(R.string.operation_is_successful))
                }
                EventBus.getDefault().post(BaseEvent(fragment.type, EventTag.SEND_COMMON_CMD_SUCCESS))
            } else {
                // Any other reply, including a null parse, counts as failure.
                LogUtils.e("失败------" + fragment.type + "_" + data)
                ToastUtil.showToast(fragment.context, fragment.getString(R.string.operation_is_fail))
            }
            // Every type handled in this branch ends at -1, whether it succeeded or failed, so a
            // stray later reply reaches the general branch as type -1.
            fragment.type = -1
        }
    }
}
