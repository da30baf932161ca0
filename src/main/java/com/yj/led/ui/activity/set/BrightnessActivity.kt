/*
 * Shows, edits and sends to a connected LED device a schedule of up to four time and brightness
 * entries, or switches that schedule off. init picks a transport from Constant.connectWay: 1 uses
 * UDPBuild, 2 binds BleService and 3 binds BleProService. Each transport then sends a "light"
 * query. The first reply that carries a "light" object fills the shared list and sets isSet; every
 * later reply is read as an acknowledgement of a send. Bluetooth replies arrive through bleData
 * and reach digest through handler on the main looper, while UDP replies are parsed inline on the
 * UI thread, and onDestroy undoes whatever registrations, bindings and timer the chosen transport
 * created.
 */
package com.yj.led.ui.activity.set

import android.annotation.SuppressLint
import android.app.AlertDialog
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
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.clj.fastble.data.BleDevice
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.adapter.base.ItemLongClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.BrightnessAdapter
import com.yj.led.bean.cmd.BrightnessDetail
import com.yj.led.bean.cmd.Cmd
import com.yj.led.bean.cmd.CmdBrightness
import com.yj.led.bean.cmd.Order
import com.yj.led.bean.sqlite.BrightnessBean
import com.yj.led.broadcast.WifiBroadcast
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DialogUtil
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.ScreenUtil

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_brightness.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * 功能：亮度设置
 */
class BrightnessActivity : BaseActivity(), DialogUtil.OnClick, BrightnessAdapter.OnClick,
    BleService.BleCallBack, BleProService.BleCallBack {
    /**
     * Created only on the UDP path. A non-null value tells onDestroy to unregister the receiver
     * and clear the UDP receive callback.
     */
    private var wifiBroadcast: WifiBroadcast? = null

    /**
     * The !! makes construction of the activity throw if getInstance returns null. The same dialog
     * helper reports its results back through onBtnClick.
     */
    private var dialogUtil: DialogUtil = DialogUtil.getInstance()!!

    // 首次收到设备亮度状态后置为true，之后的应答按发送结果处理
    internal var isSet = false
    /**
     * Created in findView around the same list instance, so each change to list must be followed
     * by a notify call before it shows.
     */
    internal lateinit var brightnessAdapter: BrightnessAdapter

    /**
     * Set only in onServiceConnected. Until then every bleService?. call does nothing, so a send
     * made before binding completes is dropped.
     */
    private var bleService: BleService? = null
    private var bleProService: BleProService? = null
    /**
     * Used only on the UDP path, for a single delayed query. It is cancelled in onDestroy.
     */
    private var lightTimer: Timer? = null

    /**
     * Bound to the main looper, so digest, which touches views, runs on the main thread whatever
     * thread calls bleData.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // bleData posts 0x00, the only message type this handler acts on. A missing or
                // null "data" becomes "", which JSONObject rejects, so digest returns without
                // changing the list.
                0x00 -> {
                    val bundle = msg.data
                    val data = bundle.getString("data", "")
                    val packetSize = bundle.getInt("packetSize", 0)
                    digest(data, packetSize)
                }
                else -> {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_brightness
    }

    /**
     * @Description 查找控件
     */
    override fun findView() {
        // Cleared while this screen is open and set back to true in onDestroy.
        Constant.shouldWarn = false
        dialogUtil.setOnClick(this)

        list.clear()

        // The adapter receives the same ArrayList object, so the add, edit and delete handlers
        // below change what it displays.
        brightnessAdapter = BrightnessAdapter(this, list, R.layout.item_brightness)
        brightnessAdapter.onClick = this
        // 亮度列表
        list_brightness.layoutManager = LinearLayoutManager(this)
        list_brightness.adapter = brightnessAdapter

        // 点击添加
        brightness_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The schedule is capped at four entries here; tapping add with four entries shows
                // settle_hint2 instead of the dialog.
                if (list.size < 4) {
                    // Null time and value, id -1 and position -1 mark a new entry. onBtnClick sees
                    // id -1 and appends.
                    dialogUtil.showBrightnessDialog(
                        this@BrightnessActivity,
                        R.layout.brightnes_dialog,
                        true,
                        true,
                        null,
                        null,
                        -1,
                        -1
                    )
                } else {
                    ToastUtil.showToast(this@BrightnessActivity, getString(R.string.settle_hint2))
                }
            }
        })
        // 点击编辑
        brightnessAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // Passes the entry's current time, its brightness as a string, its id and its row,
                // so onBtnClick can overwrite that row in place.
                dialogUtil.showBrightnessDialog(
                    this@BrightnessActivity,
                    R.layout.brightnes_dialog,
                    true,
                    true,
                    list[position].settle_time,
                    list[position].screen_brightness.toString(),
                    list[position].id,
                    position
                )
                return false
            }

        })
        // 长按删除
        brightnessAdapter.setOnItemLongClickListener(object : ItemLongClickListener {
            override fun ItemLongClick(position: Int) {
                val dialog = AlertDialog.Builder(this@BrightnessActivity)
                    .setIcon(R.drawable.ic_launcher_background)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.settle_hint1))
                    .setNegativeButton(
                        getString(R.string.cancel)
                    ) { dialog, which ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(
                        getString(R.string.confirm)
                    ) { dialog, which ->
                        list.removeAt(position)
                        // updateLine must run after the removal so the connecting line matches the
                        // new count. For example, going from 3 to 2 entries shrinks the line from
                        // 134 to 76 dp of height.
                        updateLine()
                        brightnessAdapter.notifyDataSetChanged()
                        dialog.dismiss()
                    }

                val sDialog = dialog.create()
                sDialog.show()
            }
        })
        // The list is still empty here, so this hides the line until entries arrive.
        updateLine()
        // 返回
        iv_base_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        // 发送
        brightness_send.setEnabled(false)
        // The button starts disabled and is enabled by the first device reply, whether it comes
        // from digest or from the UDP callback.
        brightness_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val brightnessJson: JSONArray
                val brightness: ByteArray

                // Toggle on sends the whole schedule: each entry's toJson goes into an array
                // wrapped as Cmd(CmdBrightness(BrightnessDetail(1, array)), "4"). Toggle off sends
                // Constant.setLight_2(10) instead.
                if (brightness_toggle.isChecked) {
                    // With the toggle on and no entries, only a toast is shown and nothing is
                    // sent.
                    if (list.isEmpty()) {
                        ToastUtil.showToast(this@BrightnessActivity, getString(R.string.settle_hint3))
                        return
                    }
                    brightnessJson = JSONArray()
                    for (i in list) {
                        brightnessJson.put(i.toJson())
                    }
                    val cmdObj = Cmd(CmdBrightness(BrightnessDetail(1, brightnessJson)), "4")
                    LogUtils.e(cmdObj.toJson().replace("\\", ""))
                    // Every backslash is removed from the JSON text before CmdUtils.parseJson
                    // encodes it with Constant.snoLength. All commands in this activity are built
                    // the same way.
                    brightness = CmdUtils.parseJson(cmdObj.toJson().replace("\\", ""), Constant.snoLength)
                } else {
                    brightness = CmdUtils.parseJson(Constant.setLight_2(10), Constant.snoLength)
                }

                // Constant.wifiContent is checked again at send time. The transport chosen must
                // match the one init set up for the same connectWay value.
                if (Constant.wifiContent) {
                    when (Constant.connectWay) {
                        1 -> {
                            // All three paths wrap the bytes with PacketDateUtils.toPacket. They
                            // also disable the toggle, which stays locked until the next reply
                            // re-enables it.
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(brightness))
                            brightness_toggle.isEnabled = false
                        }
                        2 -> {
                            // Does nothing while bleService is still null, that is, before
                            // onServiceConnected has run.
                            bleService?.sendAllData(PacketDateUtils.toPacket(brightness))
                            brightness_toggle.isEnabled = false
                        }
                        3 -> {
                            bleProService?.sendAllData(PacketDateUtils.toPacket(brightness))
                            brightness_toggle.isEnabled = false

                        }
                        else -> {
                        }
                    }
                } else {
                    ToastUtil.showToast(this@BrightnessActivity, getString(R.string.unconnected_device))
                }
            }
        })
        // 设置开关状态
        brightness_toggle.setEnabled(false)
        // Only toggles visibility. INVISIBLE keeps the space in the layout. Setting isChecked from
        // reply handling also runs this listener and reveals the list.
        brightness_toggle.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isChange: Boolean) {
                when (isChange) {
                    true -> {
                        LogUtils.e("toggle on")
                        brightness_add.visibility = View.VISIBLE
                        brightness_list.visibility = View.VISIBLE
                    }
                    false -> {
                        LogUtils.e("toggle off")
                        brightness_add.visibility = View.INVISIBLE
                        brightness_list.visibility = View.INVISIBLE
                    }
                }
            }

        })
    }

    /**
     * @Description 更新亮度布局线条
     */
    fun updateLine() {
        // With n entries of two or more, the line's height is 58·n − 40 dp, so 2 entries give 76
        // dp and 4 give 192 dp. The line is 2 raw pixels wide, with margins of 29 dp left and 20
        // dp top. With 0 or 1 entries it is GONE.
        when (list.size) {
            0, 1 -> {
                bg_line.visibility = View.GONE
            }
            else -> {

                val params = FrameLayout.LayoutParams(
                    2,
                    ScreenUtil.dp2px(this, 58 * list.size - 40)
                )
                params.setMargins(
                    ScreenUtil.dp2px(this, 29f),
                    ScreenUtil.dp2px(this, 20f),
                    0,
                    0
                )
                bg_line.layoutParams = params
                bg_line.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Intentionally empty; listeners are set in findView and connections in init.
     */
    override fun initEvent() {
    }

    /**
     * When Constant.wifiContent is false, nothing is registered or bound; only a toast appears,
     * and the send and toggle controls stay disabled because no reply can arrive.
     */
    override fun init() {
        if (Constant.wifiContent) {
            when (Constant.connectWay) {
                //UDP连接
                1 -> {

                    // Listens for WIFI_STATE_CHANGED. The change() callback shows a disconnected
                    // toast and closes the screen, while connect() does nothing.
                    wifiBroadcast = WifiBroadcast()
                    var intentFilter = IntentFilter()
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                    registerReceiver(wifiBroadcast, intentFilter)
                    wifiBroadcast!!.setOnNetChange(object : WifiBroadcast.OnNetChange {
                        override fun connect() {
                        }

                        override fun change() {
                            LogUtils.e(Thread.currentThread().name + "====")
                            ToastUtil.showToast(
                                this@BrightnessActivity,
                                getString(R.string.device_is_disconnected)
                            )
                            finish()
                        }

                    })
                    // Kept in a field together with networkCallback so onDestroy can unregister
                    // the callback; both stay null on the Bluetooth paths.
                    connectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // The request asks for internet capability over Wi-Fi or cellular. The
                    // callback only logs availability and loss and does not change the screen.
                    val builder: NetworkRequest.Builder = NetworkRequest.Builder()
                    val request: NetworkRequest = builder.addCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ).addTransportType(
                        NetworkCapabilities.TRANSPORT_WIFI
                    ).addTransportType(
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    ).build()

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

                    // 监听网络的全局方法
                    connectivityManager?.requestNetwork(request, networkCallback!!)

                    // 回调
                    UDPBuild.getUdpBuild().setUdpReceiveCallback2(@SuppressLint("LogNotTimber")
                    object : UDPBuild.OnUDPReceiveCallbackBlock2 {
                        // 接收设备消息
                        override fun OnParserComplete2(data: String?, type: Int, packetSize: Int) {

                            // Runs on the UI thread and repeats digest's logic inline: any reply
                            // first enables the send button and the toggle.
                            runOnUiThread {
                                LogUtils.e("on receive $data $type $packetSize")
                                brightness_send.setEnabled(true)
                                if (!brightness_toggle.isEnabled) {
                                    brightness_toggle.isEnabled = true
                                }
                                // A reply that is not JSON, or that has no "ack" object, stops
                                // here after the controls have been enabled.
                                val jsonObject = try {
                                    JSONObject(data).optJSONObject("ack")
                                } catch (e: Exception) {
                                    null
                                } ?: return@runOnUiThread
                                LogUtils.e(jsonObject.toString())
                                // 如果该控件不是第一次
                                if (isSet) {
                                    // Once isSet is true, an ack whose cmd is exactly "ok" counts
                                    // as success. Anything else, including a missing cmd, is
                                    // reported as a failure.
                                    if (jsonObject.optString("cmd") == "ok"){
                                        ToastUtil.showToast(this@BrightnessActivity, getString(R.string.send_success))
                                    }else{
                                        ToastUtil.showToast(this@BrightnessActivity, getString(R.string.send_fail))
                                    }

                                } else {
                                    // Before the first status arrives, a reply without a "light"
                                    // object is ignored and isSet stays false, so the next reply
                                    // is still read as status.
                                    val lightJson = jsonObject.optJSONObject("light") ?: return@runOnUiThread

                                    // 显示列表数据
                                    if (lightJson.optInt("type") == 1) {
                                        // Type 1 means a schedule is active. Checking the toggle
                                        // reveals the list, and each value_period item becomes
                                        // BrightnessBean(value, time); for example, one item with
                                        // value 50 adds one row showing 50 and its time string.
                                        isSet = true
                                        brightness_toggle.isChecked = true
                                        val i = lightJson.optJSONArray("value_period").length()
                                        for (a in 0 until i) {
                                            val arrayJson = lightJson.optJSONArray("value_period")
                                                .get(a) as JSONObject
                                            list.add(
                                                BrightnessBean(
                                                    arrayJson.optInt("value"),
                                                    arrayJson.optString("time")
                                                )
                                            )
                                        }
                                        updateLine()
                                        brightnessAdapter.notifyDataSetChanged()
                                    } else if (lightJson.optInt("type") == 0) {
                                        // Type 0 marks the status as received but leaves the
                                        // toggle off and the list empty. Any other type leaves
                                        // isSet false.
                                        isSet = true
                                        updateLine()
                                        brightnessAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }

                        // 发送失败回调
                        override fun OnSendFail() {
                            // Posted to the UI thread because the toast needs it; no controls are
                            // re-enabled here.
                            runOnUiThread {
                                LogUtils.e("on send fail")
                                ToastUtil.showToast(this@BrightnessActivity, getString(R.string.send_fail))
                            }
                        }
                    })
                    // A one-shot query sent 1000 ms after init, on the timer's thread. It is
                    // scheduled after the receive callback is set, so the reply has a handler.
                    lightTimer = Timer()
                    lightTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            val order = Cmd(Order("light"))
                            LogUtils.e(order.toJson().replace("\\", ""))
                            // 查询亮度设置
                            val oorderByte = CmdUtils.parseJson(order.toJson().replace("\\", "")
                                , Constant.snoLength)

                            println(oorderByte)
                            val play = PacketDateUtils.toPacket(oorderByte)
                            println(play)
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(oorderByte))
                        }

                    }, 1000)
                }

                //蓝牙连接
                2 -> {
                    // BIND_AUTO_CREATE starts the service if needed. The "light" query is sent
                    // from onServiceConnected, once the binder is available.
                    bindService(Intent(this, BleService::class.java), mServiceConnection, BIND_AUTO_CREATE)
                }

                3 -> {
                    bindService(Intent(this, BleProService::class.java), mProServiceConnection, BIND_AUTO_CREATE)

                }
                else -> {
                }
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.unconnected_device))
        }
    }

    /**
     * Acts only when flag is 0 and both strings are non-blank. Value must be integer text, because
     * toInt throws NumberFormatException otherwise.
     */
    override fun onBtnClick(id: Int, StringTime: String?, Value: String?, flag: Int, position: Int) {
        if (flag == 0 && StringTime != null && StringTime.trim().isNotEmpty()
            && Value != null && Value.trim().isNotEmpty()
        ) {
            LogUtils.e("time $StringTime  value $Value")
            val brightness = BrightnessBean(Value.toInt(), StringTime)
            // An id of -1 appends a new entry. Any other id copies time and brightness into
            // list[position] and refreshes that one row; the id assigned just below stays on the
            // temporary bean. The four-entry cap is checked only when the add dialog is opened.
            when (id) {
                -1 -> {
                    list.add(brightness)
                    updateLine()
                    brightnessAdapter.notifyDataSetChanged()
                }
                else -> {
                    brightness.id = id
                    list[position].settle_time = brightness.settle_time
                    list[position].screen_brightness = brightness.screen_brightness
                    brightnessAdapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * These dialog and adapter callbacks are required by the interfaces this activity implements;
     * this screen does not act on them.
     */
    override fun onValueSelect() {
    }

    override fun onTimeSelect() {
    }

    override fun onClickRowSelect(row: Int, flag: Int) {
    }

    override fun onClickSelect(position: Int) {
    }

    /**
     * Scan and connection events from both Bluetooth services are ignored here. Only bleData,
     * sendFail and disConnected have an effect on this screen.
     */
    override fun onScanning(devices: BluetoothIBridgeDevice?, rssi: Int) {
    }

    override fun onScanning(bleDevice: BleDevice?, rssi: Int) {
    }

    override fun startConnect() {
    }

    override fun connectSuccess() {
    }

    override fun connectFail() {

    }

    override fun stateToken(state: Int) {
    }

    override fun scanStarted() {
    }

    /**
     * 解析
     *
     */
    fun digest(data: String?, packetSize: Int) {
        // Runs on the main thread via handler. As with UDP, any reply, even one that cannot be
        // parsed, unlocks sending and the toggle.
        brightness_send.setEnabled(true)
        if (!brightness_toggle.isEnabled) {
            brightness_toggle.isEnabled = true
        }
        // Same rules as the UDP callback: the first reply with a "light" object sets up the list,
        // and later replies only produce success or failure toasts.
        val jsonObject = try {
            JSONObject(data).optJSONObject("ack")
        } catch (e: Exception) {
            null
        } ?: return
        LogUtils.e(jsonObject.toString())
        // 如果该控件不是第一次
        if (isSet) {
            if (jsonObject.optString("cmd") == "ok"){
                ToastUtil.showToast(this, getString(R.string.send_success))
            }else{
                ToastUtil.showToast(this, getString(R.string.send_fail))
            }

        } else {
            val lightJson = jsonObject.optJSONObject("light") ?: return

            // 显示列表数据
            if (lightJson.optInt("type") == 1) {
                // Entries from the device are appended to whatever list already holds, then the
                // line and the adapter are refreshed.
                isSet = true
                brightness_toggle.isChecked = true
                val i = lightJson.optJSONArray("value_period").length()
                for (a in 0 until i) {
                    val arrayJson = lightJson.optJSONArray("value_period")
                        .get(a) as JSONObject
                    list.add(
                        BrightnessBean(
                            arrayJson.optInt("value"),
                            arrayJson.optString("time")
                        )
                    )
                }
                updateLine()
                brightnessAdapter.notifyDataSetChanged()
            } else if (lightJson.optInt("type") == 0) {
                isSet = true
                updateLine()
                brightnessAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 蓝牙收到消息
     *
     * @param data
     * @param packetSize
     */
    override fun bleData(data: String?, packetSize: Int) {
        // Copies the reply into a Bundle and posts message 0x00, so parsing and view updates
        // happen in digest on the main looper.
        LogUtils.e("on receive $data $packetSize")
        val msg = handler.obtainMessage()
        msg.what = 0x00
        val bundle = Bundle()
        bundle.putString("data", data)
        bundle.putInt("packetSize", packetSize)

        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * Only shows a toast. Unlike the Wi-Fi change on the UDP path, neither this nor disConnected
     * closes the screen.
     */
    override fun sendFail() {
        ToastUtil.showToast(this, getString(R.string.send_fail))
    }

    override fun disConnected() {
        ToastUtil.showToast(this, R.string.device_is_disconnected)
    }


    /**
     * Each cleanup step is guarded by the field its setup assigned, so only what the chosen
     * transport created is undone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Constant.shouldWarn = true
        lightTimer?.cancel()
        if (networkCallback != null && connectivityManager != null)
            connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        if (null != bleService) {
            // Sending is cancelled before unbinding. The unbind runs only if onServiceConnected
            // actually set bleService.
            bleService?.cancelSend()
            unbindService(mServiceConnection)
        }
        if (null != wifiBroadcast) {
            unregisterReceiver(wifiBroadcast)
            // Clearing the UDP receive callback keeps UDPBuild from calling back into this
            // destroyed activity.
            UDPBuild.getUdpBuild().setUdpReceiveCallback2(null)
        }
        if (null != bleProService) {
            bleProService?.cancelSend()
            unbindService(mProServiceConnection)
        }
    }

    /** 管理Service的生命周期 */
    private val mServiceConnection = object : ServiceConnection {
        // Casts the binder to BleService.MyBinder and registers this activity for callbacks before
        // sending the "light" query, so the reply can reach bleData.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // 取得Service对象中的Binder对象
            bleService = (service as BleService.MyBinder).service
            // 将Activity自身作为参数通知Service Activity已经启动
            bleService?.setBleCallBack(this@BrightnessActivity)

            val order = Cmd(Order("light"))
            LogUtils.e(order.toJson().replace("\\", ""))
            // 查询亮度设置
            val oorderByte = CmdUtils.parseJson(order.toJson().replace("\\", "")
                , Constant.snoLength)

            println(oorderByte)
            val play = PacketDateUtils.toPacket(oorderByte)
            println(play)
            bleService?.sendAllData(PacketDateUtils.toPacket(oorderByte))
        }

        // Leaves bleService set, so onDestroy still cancels sending and unbinds.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /** 管理BleProService的生命周期 */
    private val mProServiceConnection = object : ServiceConnection {
        // Same sequence as the BleService connection, using BleProService.MyBinder: get the
        // service, register this activity as its callback, then send the query.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // 取得Service对象中的Binder对象
            bleProService = (service as BleProService.MyBinder).service
            // 将Activity自身作为参数通知Service Activity已经启动
            bleProService?.setBleCallBack(this@BrightnessActivity)

            val order = Cmd(Order("light"))
            LogUtils.e(order.toJson().replace("\\", ""))
            // 查询亮度设置
            val oorderByte = CmdUtils.parseJson(order.toJson().replace("\\", "")
                , Constant.snoLength)

            println(oorderByte)
            val play = PacketDateUtils.toPacket(oorderByte)
            println(play)
            bleProService?.sendAllData(PacketDateUtils.toPacket(oorderByte))
        }

        // Leaves bleProService set, so onDestroy still cleans up this binding.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Both fields are assigned only on the UDP path in init and are read in onDestroy.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // 亮度数据列表
    internal var list: ArrayList<BrightnessBean> = ArrayList()
}
