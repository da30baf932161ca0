/*
 * Reads and sets a device's power on/off schedule over the link that Constant.connectWay selects:
 * UDP over Wi-Fi, BleService or BleProService. init sets up that link and sends a "power" query,
 * after a one-second timer on UDP or once the Bluetooth service is bound. Replies arrive through
 * the UDP callback or through bleData, which goes through handler to digest, and both apply the
 * same parsing. The first reply enables the controls and loads the stored schedule; after that,
 * isSet makes each reply report whether a send succeeded. The send button builds a command from
 * the toggle and the two time labels, and onDestroy tears down what init registered.
 */
package com.yj.led.ui.activity.set

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.clj.fastble.data.BleDevice
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.cmd.Cmd
import com.yj.led.bean.cmd.CmdPower
import com.yj.led.bean.cmd.Order
import com.yj.led.bean.cmd.PowerDetail
import com.yj.led.broadcast.WifiBroadcast
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DialogUtil
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils

import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

/**
 * 电源
 * */
class PowerActivity : BaseActivity(), DialogUtil.OnClick, BleProService.BleCallBack,BleService.BleCallBack {

    /**
     * Shared dialog instance; findView registers this activity with setOnClick so picked times
     * come back through onClickRowSelect.
     */
    private var dialogUtil: DialogUtil = DialogUtil.getInstance()
    /**
     * Stays false until a reply carries power type 1 or 2. From then on every reply is read as an
     * acknowledgement of a send, not as a status report.
     */
    private var isSet = false
    /**
     * Tells onClickRowSelect which label gets the picked time; each label's click listener sets it
     * before opening the selector.
     */
    private var flag = 0 //0:开   1:关

    /**
     * These three are assigned only on the UDP path, so onDestroy checks them for null before
     * unregistering.
     */
    private var wifiBroadcast: WifiBroadcast? = null
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var bleService: BleService? = null
    private var bleProService: BleProService? = null
    /**
     * Holds the result of bindService for BleService; onDestroy uses it to decide whether to
     * unbind.
     */
    private var bleBound = false
    /**
     * One-shot query timer; cancelling it in onDestroy stops the query if the screen closes within
     * the first second.
     */
    private var powerTimer: Timer? = null
    /**
     * The callback is registered before the query is sent, so the reply is delivered to bleData on
     * this activity.
     */
    private val mServiceConnection = object : ServiceConnection {//绑定后查询电源状态
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleService = (service as BleService.MyBinder).getService()
            bleService?.setBleCallBack(this@PowerActivity)
            // Backslashes are stripped from the JSON before CmdUtils.parseJson packs it with
            // Constant.snoLength, and PacketDateUtils.toPacket then frames the bytes; the packet
            // that is sent is built again from the same bytes.
            val cmd = Cmd(Order("power"))
            LogUtils.e(cmd.toJson().replace("\\", ""))
            val bytes = CmdUtils.parseJson(cmd.toJson().replace("\\", ""), Constant.snoLength)
            println(bytes)
            val tPacket = PacketDateUtils.toPacket(bytes)
            println(tPacket)
            bleService?.sendAllData(PacketDateUtils.toPacket(bytes))
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }
    /**
     * Same query flow as mServiceConnection, but for BleProService.
     */
    private val mProServiceConnection = object : ServiceConnection {//绑定后查询电源状态
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleProService = (service as BleProService.MyBinder).getService()
            bleProService?.setBleCallBack(this@PowerActivity)
            val cmd = Cmd(Order("power"))
            LogUtils.e(cmd.toJson().replace("\\", ""))
            val bytes = CmdUtils.parseJson(cmd.toJson().replace("\\", ""), Constant.snoLength)
            println(bytes)
            val tPacket = PacketDateUtils.toPacket(bytes)
            println(tPacket)
            bleProService?.sendAllData(PacketDateUtils.toPacket(bytes))
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Restores the flag that findView cleared while this screen was open.
        Constant.shouldWarn = true
        if (null != networkCallback && null != connectivityManager) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
        }
        powerTimer?.cancel()
        // Unbinds whenever the bind in init succeeded, even before onServiceConnected has run.
        if (bleBound) {
            bleService?.cancelSend()
            unbindService(mServiceConnection)
        }
        // wifiBroadcast is non-null only on the UDP path; clearing the UDP callback stops replies
        // from reaching this finished activity.
        if (null != wifiBroadcast) {
            unregisterReceiver(wifiBroadcast)
            UDPBuild.getUdpBuild().setUdpReceiveCallback2(null)
        }
        // BleProService is unbound only after onServiceConnected has stored the service reference,
        // because init does not keep the bind result.
        if (bleProService != null) {
            bleProService?.cancelSend()
            unbindService(mProServiceConnection)
        }
    }

    override fun connectSuccess() {

    }

    /**
     * Only shows a toast; unlike the Wi-Fi change callback, this does not close the screen.
     */
    override fun disConnected() {
        ToastUtil.showToast(this@PowerActivity, R.string.device_is_disconnected)
    }

    override fun startConnect() {

    }

    override fun connectFail() {

    }

    override fun sendFail() {
        ToastUtil.showToast(this@PowerActivity, getString(R.string.send_fail))
    }

    /**
     * Packs the reply into a message with what 0 on handler, so digest always runs on the main
     * looper whichever thread calls here.
     */
    override fun bleData(data: String, packetSize: Int) {
        LogUtils.e("on receive $data $packetSize")
        val message = handler.obtainMessage()
        message.what = 0
        val bundle = Bundle()
        bundle.putString("data", data)
        bundle.putInt("packetSize", packetSize)
        message.data = bundle
        handler.sendMessage(message)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_power
    }

    /**
     * Clears Constant.shouldWarn while the screen is open. It shows the saved on/off times,
     * defaulting to "00:00", and wires the label, send and toggle listeners.
     */
    override fun findView() {
        Constant.shouldWarn = false
        dialogUtil.setOnClick(this)
        var pon = SharedPreferenceUtil.getInstance().get(this, "power_on_value", "00:00") as String
        findViewById<TextView>(R.id.power_on_value).text = pon
        var poff = SharedPreferenceUtil.getInstance().get(this, "power_off_value", "00:00") as String
        findViewById<TextView>(R.id.power_off_value).text = poff
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.power_on_value).setOnClickListener { //on
            flag = 0
            dialogUtil.showRowSelector(this@PowerActivity, R.layout.row_selector, false)
        }
        findViewById<TextView>(R.id.power_off_value).setOnClickListener {//off
            flag = 1
            dialogUtil.showRowSelector(this@PowerActivity, R.layout.row_selector, false)
        }
        // Send stays disabled until the first reply arrives, and each send disables it again until
        // the next reply.
        findViewById<Button>(R.id.power_send).isEnabled = false
        findViewById<Button>(R.id.power_send).setOnClickListener { //send
            // When checked, the period is "on-off" from the labels, for example "07:30-22:00",
            // wrapped in a JSONArray with PowerDetail type 2. When unchecked, only type 1 is sent.
            // Unlike the query, this JSON is not stripped of backslashes.
            val bytes = if (findViewById<Switch>(R.id.power_toggle).isChecked) {
                val periodArray = JSONArray().also { ja -> ja.put("${findViewById<TextView>(R.id.power_on_value).text}-${findViewById<TextView>(R.id.power_off_value).text}") }
                val cmd = Cmd(CmdPower(PowerDetail(2,periodArray)),"4")

                LogUtils.e(cmd.toJson())
                CmdUtils.parseJson(cmd.toJson(), Constant.snoLength)
            } else {
                val cmd = Cmd(CmdPower(PowerDetail(1)),"2")
                LogUtils.e(cmd.toJson())
                CmdUtils.parseJson(cmd.toJson(), Constant.snoLength)
            }
            // If connectWay is not 1, 2 or 3, nothing is sent and the button stays enabled.
            if (Constant.wifiContent) {
                when (Constant.connectWay) {//1:wifi   2:BleService    3:BleProService
                    1 -> {
                        UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bytes))
                        findViewById<Button>(R.id.power_send).isEnabled = false
                    }
                    2 -> {
                        bleService?.sendAllData(PacketDateUtils.toPacket(bytes))
                        findViewById<Button>(R.id.power_send).isEnabled = false
                    }
                    3 -> {
                        bleProService?.sendAllData(PacketDateUtils.toPacket(bytes))
                        findViewById<Button>(R.id.power_send).isEnabled = false
                    }
                }
            } else {
                ToastUtil.showToast(this@PowerActivity, getString(R.string.unconnected_device))
            }
        }
        // Disabled until a reply arrives. The rows are made INVISIBLE rather than GONE, so the
        // layout keeps their space.
        findViewById<Switch>(R.id.power_toggle).isEnabled = false
        findViewById<Switch>(R.id.power_toggle).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                LogUtils.e("toggle on")
                findViewById<LinearLayout>(R.id.row_on).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.row_off).visibility = View.VISIBLE
            } else {
                LogUtils.e("toggle off")
                findViewById<LinearLayout>(R.id.row_on).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.row_off).visibility = View.INVISIBLE
            }
        }
    }

    override fun initEvent() {

    }

    /**
     * Sets up only the link that connectWay names. If there is no connection, it just shows a
     * toast and nothing is registered.
     */
    override fun init() {
        if (Constant.wifiContent) {
            when (Constant.connectWay) {//1:wifi   2:BleService    3:BleProService
                1 -> {
                    wifiBroadcast = WifiBroadcast()
                    val intentFilter = IntentFilter()
                    // Listens for the Wi-Fi state broadcast; its change() callback shows a toast
                    // and closes the screen.
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                    registerReceiver(wifiBroadcast, intentFilter)
                    wifiBroadcast!!.setOnNetChange(object : WifiBroadcast.OnNetChange {
                        override fun connect() {

                        }

                        override fun change() {
                            val tt = Thread.currentThread()
                            LogUtils.e("${tt.name}====")
                            ToastUtil.showToast(this@PowerActivity, getString(R.string.device_is_disconnected))
                            finish()
                        }
                    })

                    // This callback only logs. It is passed to requestNetwork below and
                    // unregistered in onDestroy.
                    networkCallback = object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            super.onAvailable(network)
                            LogUtils.e("net detect CONNECTION")
                        }

                        override fun onLost(network: Network) {
                            super.onLost(network)
                            LogUtils.e("net detect DIS_CONNECTION")
                            runOnUiThread {
                                LogUtils.e("on send fail")
                            }
                        }
                    }
                    connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Asks for a network that has internet capability and uses either a Wi-Fi or a
                    // cellular transport.
                    val request = NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build()
                    connectivityManager!!.requestNetwork(request, networkCallback!!)
                    // Repeats digest's parsing inside runOnUiThread, because this callback works
                    // with views; any change to reply handling has to be made both here and in
                    // digest.
                    UDPBuild.getUdpBuild().setUdpReceiveCallback2(object : UDPBuild.OnUDPReceiveCallbackBlock2 {
                        override fun OnParserComplete2(data: String, type: Int, packetSize: Int) {
                            runOnUiThread {
                                LogUtils.e("on receive $data $type $packetSize")
                                findViewById<Button>(R.id.power_send).isEnabled = true
                                if (!findViewById<Switch>(R.id.power_toggle).isEnabled) {
                                    findViewById<Switch>(R.id.power_toggle).isEnabled = true
                                }
                                // Data that is not JSON, or that has no "ack" object, ends the
                                // handling here, after the controls have already been enabled.
                                val opo = try {
                                    JSONObject(data).optJSONObject("ack")
                                } catch (e: Exception) {
                                    null
                                } ?: return@runOnUiThread
                                // A missing "power" object becomes empty, so optInt returns 0 and
                                // neither type branch runs, which leaves isSet false.
                                val pow = opo.optJSONObject("power") ?: JSONObject()
                                if (isSet) {
                                    if (opo.optString("cmd") == "ok") {
                                        ToastUtil.showToast(this@PowerActivity, getString(R.string.send_success))
                                    } else {
                                        ToastUtil.showToast(this@PowerActivity, getString(R.string.send_fail))
                                    }
                                } else {
                                    // Example:
                                    // {"ack":{"power":{"type":2,"period":["07:30-22:00"]}}} checks
                                    // the toggle, which fires its listener and shows the rows, and
                                    // splits the period into "07:30" and "22:00" for the labels.
                                    if (pow.optInt("type") == 1) {
                                        isSet = true
                                    } else if (pow.optInt("type") == 2) {
                                        isSet = true
                                        findViewById<Switch>(R.id.power_toggle).isChecked = true
                                  var str=      pow.optJSONArray("period").get(0)as String
                                        var temp=   str.split("-")
                                        findViewById<TextView>(R.id.power_on_value).text = temp[0]
                                        findViewById<TextView>(R.id.power_off_value).text = temp[1]
                                    }
                                }
                            }
                        }

                        // Failure toast, posted to the UI thread because the callback works with
                        // views.
                        override fun OnSendFail() {
                            runOnUiThread {
                                LogUtils.e("on send fail")
                                ToastUtil.showToast(this@PowerActivity, getString(R.string.send_fail))
                            }
                        }
                    })
                    // Runs once after 1000 ms on the Timer's own thread and sends the same "power"
                    // query through UDP.
                    powerTimer = Timer()
                    powerTimer?.schedule(object : TimerTask() {//延时查询电源状态
                        override fun run() {
                            val cmd = Cmd(Order("power"))
                            LogUtils.e(cmd.toJson().replace("\\", ""))
                            val bytes = CmdUtils.parseJson(cmd.toJson().replace("\\", ""), Constant.snoLength)
                            println(bytes)
                            val tPacket = PacketDateUtils.toPacket(bytes)
                            println(tPacket)
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bytes))
                        }
                    }, 1000)
                }
                2 -> {//BleService
                    val intent = Intent(this@PowerActivity, BleService::class.java)
                    // The result is kept so that onDestroy unbinds even if the service has not
                    // connected yet.
                    bleBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
                }
                3 -> {//BleProService
                    val intent = Intent(this@PowerActivity, BleProService::class.java)
                    // The result is not stored; onDestroy unbinds only if bleProService has been
                    // set.
                    bindService(intent, mProServiceConnection, Context.BIND_AUTO_CREATE)
                }
            }
        } else {
            ToastUtil.showToast(this@PowerActivity, getString(R.string.unconnected_device))
        }
    }

    /**
     * Zero-pads both fields: hour 7 and minute 5 give "07:05", while 13 and 45 give "13:45". flag
     * chooses the label to update.
     */
    override fun onClickRowSelect(hour: Int, min: Int) {
        LogUtils.e("$hour $min")
        if (flag == 0) {                                    //on
            var hours = hour
            var mins = min
            findViewById<TextView>(R.id.power_on_value).text = "${if (hours < 10) "0$hours" else hours}:${if (mins < 10) "0$mins" else mins}"
        } else {                                            //off
            var hours = hour
            var mins = min
            findViewById<TextView>(R.id.power_off_value).text = "${if (hours < 10) "0$hours" else hours}:${if (mins < 10) "0$mins" else mins}"
        }
    }

    /**
     * Bound to the main looper and handles only what 0. A missing "data" falls back to "", which
     * JSONObject rejects, so digest returns after enabling the controls.
     */
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler(Looper.getMainLooper()) {     //接受传过来的消息，填充数据
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    val b = msg.data
                    val data = b.getString("data", "")
                    val packetSize = b.getInt("packetSize", 0)
                    digest(data, packetSize)
                }
            }
        }
    }

    /**
     * Enables the controls, then reads the "ack" object. While isSet is false it loads the
     * schedule; once isSet is true it shows a success toast when cmd is "ok" and a failure toast
     * otherwise.
     */
    fun digest(data: String, packetSize: Int) {
        findViewById<Button>(R.id.power_send).isEnabled = true
        if (!findViewById<Switch>(R.id.power_toggle).isEnabled) {
            findViewById<Switch>(R.id.power_toggle).isEnabled = true
        }
        val opo = try {
            JSONObject(data).optJSONObject("ack")
        } catch (e: Exception) {
            null
        } ?: return
        val pow = opo.optJSONObject("power") ?: JSONObject()
        if (isSet) {
            if (opo.optString("cmd") == "ok") {
                ToastUtil.showToast(this@PowerActivity, getString(R.string.send_success))
            } else {
                ToastUtil.showToast(this@PowerActivity, getString(R.string.send_fail))
            }
        } else {
            // Type 1 only marks the state as read. The toggle stays unchecked and the rows stay as
            // the layout left them.
            if (pow.optInt("type") == 1) {
                isSet = true
            } else if (pow.optInt("type") == 2) {
                isSet = true
                findViewById<Switch>(R.id.power_toggle).isChecked = true
                var str=  pow.optJSONArray("period").get(0)as String
                var temp=   str.split("-")
                findViewById<TextView>(R.id.power_on_value).text = temp[0]
                findViewById<TextView>(R.id.power_off_value).text = temp[1]
            }
        }
    }

    /**
     * This and the empty overrides below are needed only to meet the DialogUtil and Bluetooth
     * callback interfaces.
     */
    override fun onBtnClick(i: Int, time: String, value: String, flag: Int, index: Int) {

    }

    override fun stateToken(state: Int) {

    }

    override fun scanStarted() {

    }

    override fun onScanning(devices: BluetoothIBridgeDevice, rssi: Int) {

    }

    override fun onScanning(devices: BleDevice, rssi: Int) {

    }

    override fun onClickSelect(value: Int) {

    }
}
