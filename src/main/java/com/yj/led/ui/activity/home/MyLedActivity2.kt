/*
 * Shows and edits settings of the connected LED device, sending commands over whichever transport
 * `Constant.connectWay` selects: UDP for 1, a bound `BleService` for 2, a bound `BleProService`
 * for 3. Every command goes out through `sendData`, and replies come back through either the UDP
 * receive callback or `bleData`. Both reply paths branch on the shared `type` field, so `type`
 * must be set before a command is sent. Opening the screen reads the device password into
 * `oldPassword`, which the password dialog and `DeviceInfoActivity` then use. Each dialog is
 * inflated on its first use and reused after that.
 */
package com.yj.led.ui.activity.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.wifi.WifiManager
import android.os.IBinder
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.clj.fastble.data.BleDevice
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.LedDeviceBean
import com.yj.led.bean.PasswordBean
import com.yj.led.bean.date.CommonDateBean
import com.yj.led.bean.date.LightDateBean
import com.yj.led.broadcast.WifiBroadcast
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.EdittextInputFilter
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils

import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Implements the callback interfaces of both BLE services so that either service can report
 * connection state and incoming data to this screen once it is bound.
 */
class MyLedActivity2 :BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack{

    private var bleService: BleService?=null
    private var bleProService: BleProService?=null
    /**
     * Holds the return value of `bindService`. `onDestroy` reads it to decide whether to unbind,
     * which is why it is set even before `onServiceConnected` runs.
     */
    private var bleBound = false
    private var bleProBound = false

    private var wifiList=ArrayList<LedDeviceBean>()

    private var mDialog: CommonDialog?=null
    private var cleanView:View?=null

    private var mResetDialog: CommonDialog?=null
    private var mResetView: View?=null

    private var mResetPassDialog: CommonDialog?=null
    private var mResetPassView: View?=null

    private var mLightDialog: CommonDialog?=null
    private var lightView:View?=null
    /**
     * Brightness level, starting at 1. The seek bar stores it as `light - 1`, so level 1 is
     * progress 0.
     */
    var light=1
    /**
     * Code of the request that is waiting for a reply. 0 reads brightness, 1 sets brightness, 2
     * clears the show, 3 changes the password, 4 reads the password, and -1 means nothing is
     * pending. Both reply handlers branch on this value.
     */
    var type=-1

    private var wifiBroadcast: WifiBroadcast?=null

    /**
     * Starts as the Wi-Fi SSID or the BLE name, depending on `connectWay`. It pre-fills the rename
     * dialog and holds the new name after a successful rename.
     */
    private var wifiName=""
    /**
     * Filled from the reply to the type 4 request. While it is empty, the password dialog skips
     * its old-password check, and `DeviceInfoActivity` receives an empty extra.
     */
    var oldPassword=""
    private var mCloseDialog: CommonDialog?=null
    /**
     * Assigned only inside `closeDialog`, so that method is its only safe reader.
     */
    private lateinit var closeView: View

    override fun getLayoutId():Int {
        return R.layout.activity_my_led2
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).setText(getString(R.string.my_led))
        // Passes the current value of `oldPassword`. If the password reply has not arrived yet,
        // the value is still empty.
        findViewById<View>(R.id.ll_device_info).setOnClickListener {
            startActivity(Intent(this@MyLedActivity2,DeviceInfoActivity::class.java).putExtra("password",oldPassword))
        }
        findViewById<View>(R.id.ll_set_password).setOnClickListener {
            resetPassDialog()
        }
        findViewById<View>(R.id.ll_reset_name).setOnClickListener {
            // `Constant.wifiContent` is the shared "device connected" flag for all three
            // transports, not only for Wi-Fi.
            if(Constant.wifiContent){
                resetDialog(2)
            }else{
                ToastUtil.showToast(this,getString(R.string.unconnected_device))
            }
        }
        // The password row and its divider are hidden for both BLE transports, so the password
        // change is reachable only over UDP.
        if (Constant.connectWay == 2 || Constant.connectWay == 3){
            findViewById<View>(R.id.ll_set_password).visibility = View.GONE
            findViewById<View>(R.id.view_password).visibility = View.GONE
        }
        findViewById<View>(R.id.ll_license).setOnClickListener {
            startActivity(Intent(this,LicenseActivity::class.java))
        }
    }
    override fun initEvent() {
    }
    override fun init() {
        // Picks the decoding label by comparing the device model to the literal "tc". Any other
        // value, including empty, shows the service label.
        findViewById<TextView>(R.id.tv_model).setText(if("tc".equals(Constant.dev_model)) getString(R.string.control_card_decoding) else getString(R.string.service_decoding))
        val length = Constant.cid.length
        // The serial-number row appears only when `Constant.cid` is non-empty.
        if (length > 0){
            findViewById<LinearLayout>(R.id.ll_sn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_sn).text = Constant.cid
        }else{
            findViewById<LinearLayout>(R.id.ll_sn).visibility = View.GONE

        }

        when(Constant.connectWay){
            1->{
                // The receiver is registered only for UDP. `onDestroy` unregisters it when this
                // field is non-null, so it must stay null for the other transports.
                wifiBroadcast = WifiBroadcast()
                val intentFilter = IntentFilter()
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                registerReceiver(wifiBroadcast, intentFilter)
                wifiBroadcast!!.setOnNetChange(object :WifiBroadcast.OnNetChange{
                    // Any Wi-Fi state change ends this screen, because the UDP link depends on the
                    // current Wi-Fi network.
                    override fun change() {
                        Thread.currentThread().apply {
                            LogUtils.e("$name====")
                        }
                        ToastUtil.showToast(this@MyLedActivity2,getString(R.string.device_is_disconnected))
                        finish()
                    }

                    override fun connect() {

                    }

                })
                // Sets the receive callback on the shared UDP builder, replacing any callback set
                // earlier. Replies are handled on the UI thread because they touch views, toasts
                // and `finish`.
                UDPBuild.getUdpBuild().setUdpReceiveCallback(object : UDPBuild.OnUDPReceiveCallbackBlock {
                    override fun OnParserComplete(data: String) {
                        runOnUiThread {
                            // This branch chain mirrors the one in `bleData`. A change to how one
                            // reply type is handled has to be made in both places.
                            if (type == 0){
                                val lightDateBean = Gson().fromJson(data, LightDateBean::class.java)
                                if (lightDateBean != null && lightDateBean.ack != null) {
                                    if (lightDateBean.ack.light != null){
                                        val light = lightDateBean.ack.light
                                        this@MyLedActivity2.light = light.value_fix
                                    }
                                }
                                // A brightness reply leads straight into a password read. `type`
                                // is set to 4 before sending so that the next reply is parsed as a
                                // password.
                                type = 4
                                if (Constant.wifiContent){
                                    val json = CmdUtils.parseJson(Constant.getPassword,Constant.snoLength)
                                    sendData(json)
                                }else{
                                    ToastUtil.showToast(this@MyLedActivity2,getString(R.string.unconnected_device))
                                }
                            }else if (type == 1){
                                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.operation_is_successful))
                                type = -1
                            }else if (type == 2){
                                LogUtils.e("----操作成功")
                                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.operation_is_successful))
                                type = -1
                            }else if (type == 3){
                                //改密码OK
                                try {
                                    val commonDateBean = Gson().fromJson(data, CommonDateBean::class.java)
                                    if (commonDateBean != null && commonDateBean.ack != null) {
                                        // Only an ack whose `cmd` is "ok" closes the screen. Any
                                        // other reply, or a parse failure, leaves `type` at 3.
                                        if ("ok" == commonDateBean.ack.cmd){
                                            // Clears the shared connected flag before closing, so
                                            // other screens see the device as not connected.
                                            Constant.wifiContent = false
                                            ToastUtil.showToast(this@MyLedActivity2,getString(R.string.reset_password_with_connect))
                                            finish()
                                        }

                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }else if (type == 4){
                                try {
                                    val passwordBean = Gson().fromJson(data, PasswordBean::class.java)
                                    if (passwordBean != null && passwordBean.ack != null){
                                        if (passwordBean.ack.param_wifi != null){
                                            // Prefers `pwd_coe` when it is non-empty and falls
                                            // back to `pwd` otherwise. For example, a null or
                                            // empty `pwd_coe` with `pwd` set to "12345678" gives
                                            // `oldPassword` "12345678".
                                            oldPassword = if (passwordBean.ack.param_wifi.pwd_coe.isNullOrEmpty()){
                                                passwordBean.ack.param_wifi.pwd
                                            }else{
                                                passwordBean.ack.param_wifi.pwd_coe
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Reset even when parsing fails, so a bad password reply never
                                // leaves the screen waiting.
                                type = -1
                            }
                        }
                    }

                    override fun OnSendFail() {

                    }
                })
                // First password read on the UDP path. For the BLE paths, the same read waits
                // until the service connection hands over the service.
                if (Constant.wifiContent){
                    type = 4
                    val json = CmdUtils.parseJson(Constant.getPassword,Constant.snoLength)
                    sendData(json)
                }else{
                    ToastUtil.showToast(this@MyLedActivity2,getString(R.string.unconnected_device))
                }
            }
            2->{
                // `bindService` returns whether binding began. The service reference arrives
                // later, in `mServiceConnection`.
                bleBound = bindService(Intent(this@MyLedActivity2,BleService::class.java),mServiceConnection, Context.BIND_AUTO_CREATE)
            }
            3->{
                bleProBound = bindService(Intent(this@MyLedActivity2,BleProService::class.java),mProServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
        // Saved custom names are looked up under the SSID for UDP and under the BLE name
        // otherwise.
        val resetName: String? = DataSaveUtils.getDeviceName(if(Constant.connectWay == 1) Constant.getWifiSsid(this) else Constant.bleName)
        wifiName = if(Constant.connectWay == 1) Constant.getWifiSsid(this) else Constant.bleName
        findViewById<TextView>(R.id.tv_content_wifi_name).setText(wifiName)
        // Falls back to the connection name when no saved name exists or the saved name is empty.
        findViewById<TextView>(R.id.tv_reset_name).setText(if (resetName.isNullOrEmpty()) if(Constant.connectWay == 1) wifiName else Constant.bleName else resetName)
        // Shows the part of `dev_type` before its first underscore, so "ABC_12" shows "ABC".
        // Requiring `indexOf > 0` skips values with no underscore or one that starts with an
        // underscore.
        if (Constant.dev_type.isNotEmpty() && Constant.dev_type.indexOf("_") > 0){
            findViewById<TextView>(R.id.tv_device_model).text = Constant.dev_type.substring(0,Constant.dev_type.indexOf("_"))
        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * 清除按钮
     */
    private fun cleanDialog() {
        // Inflates and shows the dialog on the first call and re-shows it after that. The button
        // listeners are set again on every call.
        if (mDialog == null){
            cleanView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout,null)
            mDialog = CommonDialog.Builder(this).setContentView(cleanView)
                    .setWidthAndHeight(DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76.toFloat()), DensityUtils.dip2px(this, 174.toFloat()))
                    .setCancelable(true)
                    .show()

            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            cleanView!!.findViewById<TextView>(R.id.tv_dialog_tip).setText(getString(R.string.confirm_clean_show))
            cleanView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.tip))
        }else{
            mDialog!!.show()
        }

        cleanView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mDialog!!.dismiss()
            if(Constant.wifiContent){
                // Set before sending so that the reply is treated as the answer to a clear
                // request.
                type = 2
                sendData(CmdUtils.parseJson(Constant.delShow,Constant.snoLength))
            }else{
                ToastUtil.showToast(this,getString(R.string.unconnected_device))
            }
        }

    }

    /**
     * 重命名
     */
    private fun resetDialog(type:Int) {
        if (mResetDialog == null){
            mResetView = LayoutInflater.from(this).inflate(R.layout.my_led_input_dialog_layout,null)
            mResetDialog = CommonDialog.Builder(this).setContentView(mResetView)
                    .setWidthAndHeight(DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76.toFloat()), DensityUtils.dip2px(this, 238.toFloat()))
                    .setCancelable(true)
                    .show()

            val window = mResetDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            mResetView!!.findViewById<TextView>(R.id.tv_led_cancel).setOnClickListener {
                mResetDialog!!.dismiss()
            }
        }else{
            mResetDialog!!.show()
        }
        // In rename mode, the first field is filled with the current name and then disabled, so
        // only the new name can be typed.
        mResetView!!.findViewById<TextView>(R.id.tv_input_title).setText(if (type == 1) getString(R.string.old_password) else {
            mResetView!!.findViewById<TextView>(R.id.et_my_led_first).setText(wifiName)
            getString(R.string.old_name)
        })

        if (type == 1){
            // Password mode allows at most 18 characters and also applies `EdittextInputFilter`.
            val filters  = arrayOf<InputFilter>(EdittextInputFilter(),InputFilter.LengthFilter(18))
            mResetView!!.findViewById<TextView>(R.id.et_my_led_first).setEnabled(true)
            mResetView!!.findViewById<TextView>(R.id.et_my_led_first).filters = filters
            mResetView!!.findViewById<EditText>(R.id.et_my_led_second).filters = filters
        }else if (type == 2){
            mResetView!!.findViewById<TextView>(R.id.et_my_led_first).setEnabled(false)
            mResetView!!.findViewById<EditText>(R.id.et_my_led_second).setHint(getString(R.string.input_length_two_to_eighteen))
        }

        mResetView!!.findViewById<TextView>(R.id.tv_input_title2).setText(if (type == 1) getString(R.string.new_password) else getString(R.string.new_name))
        // The listener is set again on every call, so it captures the mode passed in this time.
        mResetView!!.findViewById<TextView>(R.id.tv_led_confirm).setOnClickListener {
            val resetName = mResetView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString()
            // Each failed check shows a toast and returns, which leaves the dialog open so the
            // user can correct the input.
            if (resetName.trim().isEmpty()){
                ToastUtil.showToast(this,if (type == 1) getString(R.string.input_old_password) else getString(R.string.input_old_name))
                return@setOnClickListener
            }
            val name = mResetView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString()
            if (name.trim().isEmpty()){
                ToastUtil.showToast(this,if (type == 1) getString(R.string.input_new_password) else getString(R.string.input_new_name))
                return@setOnClickListener
            }

            if (type == 2){
                val name = mResetView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString()
                // A rename needs at least two characters after trimming. For example, "a " trims
                // to "a" and is rejected.
                if (name.trim().length < 2){
                    ToastUtil.showToast(this,getString(R.string.name_minimum_two))
                    return@setOnClickListener
                }
            }

            mResetDialog!!.dismiss()
            // A rename is stored only locally through `DataSaveUtils`; no command is sent to the
            // device.
            if (type == 2){
                var name = mResetView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString()
                wifiName = name.trim()
                findViewById<TextView>(R.id.tv_reset_name).setText(wifiName)
                DataSaveUtils.updateDeviceData(DataSaveUtils.getDeviceName(if(Constant.connectWay == 1) Constant.getWifiSsid(this) else Constant.bleName),wifiName)
                ToastUtil.showToast(this,getString(R.string.reset_device_name_success))
            }


        }

    }

    /**
     * 设置密码
     */
    private fun resetPassDialog() {
        if (mResetPassDialog == null){
            mResetPassView = LayoutInflater.from(this).inflate(R.layout.my_led_pass_input_dialog_layout,null)
            mResetPassDialog = CommonDialog.Builder(this).setContentView(mResetPassView)
                    .setWidthAndHeight(DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76.toFloat()), DensityUtils.dip2px(this, 308.toFloat()))
                    .setCancelable(true)
                    .show()

            val window = mResetPassDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            mResetPassView!!.findViewById<TextView>(R.id.tv_led_cancel).setOnClickListener {
                mResetPassDialog!!.dismiss()
            }
        }else{
            mResetPassDialog!!.show()
        }

        mResetPassView!!.findViewById<TextView>(R.id.tv_input_title).setText(getString(R.string.old_password))
        mResetPassView!!.findViewById<TextView>(R.id.tv_input_title2).setText(getString(R.string.new_password))
        mResetPassView!!.findViewById<TextView>(R.id.tv_input_title3).setText(getString(R.string.confirm_password))
        val filters  = arrayOf<InputFilter>(EdittextInputFilter(),InputFilter.LengthFilter(18))
        mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).filters = filters
        mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).filters = filters
        mResetPassView!!.findViewById<EditText>(R.id.et_my_led_three).filters = filters
        mResetPassView!!.findViewById<TextView>(R.id.tv_led_confirm).setOnClickListener {
            InputUtils.hideSoftKeyboard(this,mResetPassView!!)
            val oldPassWord = mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString()
            if (oldPassWord.trim().isEmpty()){
                ToastUtil.showToast(this,getString(R.string.input_old_password))
                return@setOnClickListener
            }

            // Every password field must be at least 8 characters after trimming. The input filters
            // cap the length at 18.
            if (mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().length < 8){
                ToastUtil.showToast(this,getString(R.string.old_password_than_eigth))
                return@setOnClickListener
            }

            // The typed old password is compared only when the device password is already known.
            // While `oldPassword` is empty, any old password of 8 or more characters passes.
            if (oldPassword.length > 0 && oldPassword != mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim()){
                ToastUtil.showToast(this,getString(R.string.old_password_fail))
                return@setOnClickListener
            }

            val NewPassWord = mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString()
            if (NewPassWord.trim().isEmpty()){
                ToastUtil.showToast(this,getString(R.string.input_new_password))
                return@setOnClickListener
            }

            if (mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().length < 8){
                ToastUtil.showToast(this,getString(R.string.new_password_than_eight))
                return@setOnClickListener
            }

            val confirmPassWord = mResetPassView!!.findViewById<EditText>(R.id.et_my_led_three).text.toString()
            if (confirmPassWord.trim().isEmpty()){
                ToastUtil.showToast(this,getString(R.string.input_confirm_password))
                return@setOnClickListener
            }

            if (mResetPassView!!.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim().length < 8){
                ToastUtil.showToast(this,getString(R.string.confirm_password_than_eight))
                return@setOnClickListener
            }

            if (mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim() != mResetPassView!!.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim()){
                ToastUtil.showToast(this,getString(R.string.password_inconsistency))
                return@setOnClickListener
            }

            // Rejects a new password that equals the old one. For example, "abcdefgh" typed in
            // both fields is refused.
            if (mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim() == mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim()){
                ToastUtil.showToast(this,getString(R.string.password_consistent))
                return@setOnClickListener
            }

            if(isContainChinese(mResetPassView!!.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim()
                            ) || isContainChinese(mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim()
                            ) || isContainChinese(mResetPassView!!.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim())){
                ToastUtil.showToast(this,getString(R.string.password_not_contain_chinese))
                return@setOnClickListener
            }
            mResetPassDialog!!.dismiss()
            hideSoftKeyBoard()


            if(Constant.wifiContent){
                val wifiSsid = Constant.getWifiSsid(this)
                // The reset command is built from the current Wi-Fi SSID and the trimmed new
                // password. `type` is set to 3 just before sending so the reply is checked for an
                // "ok" ack.
                val resetPass: String = Constant.resetPass(wifiSsid, mResetPassView!!.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim(), "255.255.255.255")
                this.type = 3
                sendData(CmdUtils.parseJson(resetPass,Constant.snoLength))
            }else{
                ToastUtil.showToast(this,getString(R.string.unconnected_device))
            }

        }

    }

    /**
     * 正则判断包含中文
     */
     private fun isContainChinese(str: String): Boolean {
        // Returns true as soon as `find` meets one character inside the pattern's range. An empty
        // string returns false. The pattern is compiled again on every call.
        var p: Pattern = Pattern.compile("[\u4E00-\u9FA5]");// 正则表达式
        var m: Matcher = p.matcher(str)
        if (m.find()) {
            return true
        }
        return false
    }

    /**
     * 设置发光
     */
    private fun lightDialog() {
        // The seek bar, its labels and both buttons are set up only on the first call. Later calls
        // just show the dialog again, with whatever progress it had when it was closed.
        if (mLightDialog == null){
            lightView = LayoutInflater.from(this).inflate(R.layout.dialog_led_light_layout,null)
            mLightDialog = CommonDialog.Builder(this).setContentView(lightView)
                    .setWidthAndHeight(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()

            val window = mLightDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
            lightView!!.findViewById<TextView>(R.id.tv_light).setText(light.toString())
            // Stores level `light` as progress `light - 1`. For example, level 5 becomes progress
            // 4, and confirming reads 4 + 1 = 5.
            lightView!!.findViewById<SeekBar>(R.id.seekbar).setProgress(light -1)
            lightView!!.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The label always shows progress + 1, so it matches the 1-based level sent to
                    // the device.
                    lightView?.findViewById<TextView>(R.id.tv_light)!!.setText((seekBar?.progress!!+1).toString())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }

            })
            lightView!!.findViewById<ImageView>(R.id.tv_light_cancel).setOnClickListener {
                mLightDialog!!.dismiss()
            }
            lightView!!.findViewById<ImageView>(R.id.tv_light_confirm).setOnClickListener {
                mLightDialog!!.dismiss()
                this.type = 1
                // `light` is updated and `type` is set to 1 before the connection check, so both
                // change even when no command is sent.
                this.light = lightView!!.findViewById<SeekBar>(R.id.seekbar).progress +1
                if(Constant.wifiContent){
                    val setLight: String = Constant.setLight_2(light)
                    sendData(CmdUtils.parseJson(setLight,Constant.snoLength))
                }else{
                    ToastUtil.showToast(this,getString(R.string.unconnected_device))
                }
            }
        }else{
            mLightDialog!!.show()
        }

    }

    /**
     * 断开连接确认
     */
    private fun closeDialog() {
        // The dialog is built and filled on first use. The cancel and confirm listeners are set
        // again on every call.
        if (mCloseDialog == null){
            closeView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout,null)
            mCloseDialog = CommonDialog.Builder(this).setContentView(closeView)
                    .setWidthAndHeight(DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76.toFloat()), DensityUtils.dip2px(this, 174.toFloat()))
                    .setCancelable(true)
                    .show()

            val window = mCloseDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            closeView.findViewById<TextView>(R.id.tv_dialog_tip).setText(getString(R.string.confirm_close_with_exit))
            closeView.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.disconnect_tip))
        }else{
            mCloseDialog!!.show()
        }

        closeView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mCloseDialog!!.dismiss()
        }
        closeView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mCloseDialog!!.dismiss()
            // Confirming only finishes the activity. Unbinding the services and unregistering the
            // receiver happen in `onDestroy`.
            finish()
        }

    }

    /**
     * Scan events from either BLE service are ignored on this screen.
     */
    override fun onScanning(devices: BleDevice?, rssi: Int) {
    }

    override fun onScanning(devices: BluetoothIBridgeDevice?, rssi: Int) {
    }

    override fun scanStarted() {
    }

    override fun sendFail() {

    }

    /**
     * Cleanup covers only what this connectWay set up. Bindings are released whenever bindService
     * succeeded, even if onServiceConnected has not run yet.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bleBound){
            bleService?.cancelSend()
            unbindService(mServiceConnection)
        }
        if (wifiBroadcast != null){
            unregisterReceiver(wifiBroadcast)
        }
        if (bleProBound){
            bleProService?.cancelSend()
            unbindService(mProServiceConnection)
        }

    }

    /**
     * The connection callbacks only update the shared flag, and they do it on the UI thread, the
     * same thread the dialogs use when they read it.
     */
    override fun connectFail() {
        runOnUiThread {
            Constant.wifiContent = false
        }
    }

    override fun connectSuccess() {
        runOnUiThread {
            Constant.wifiContent = true
        }
    }

    override fun disConnected() {
        runOnUiThread {
            Constant.wifiContent = false
            // Reconnects only through `BleService`, using the device kept by `ScanAllBleActivity`.
            // When `BleProService` reports a disconnect, only the flag is cleared.
            if (ScanAllBleActivity.bleDevice2 != null && bleService != null){
                bleService?.connectBle(ScanAllBleActivity.bleDevice2)
            }
        }
    }

    private var mServiceConnection:ServiceConnection= object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The service reference is stored first and then the callback is registered, so
            // `sendData` can reach the service and the reply can reach `bleData`. Only after that
            // is the password read sent.
            val binder = service as BleService.MyBinder
            bleService = binder.getService()
            bleService?.setBleCallBack(this@MyLedActivity2)
            if (Constant.wifiContent){
                type = 4
                sendData(CmdUtils.parseJson(Constant.getPassword,Constant.snoLength))
            }else{
                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.unconnected_device))
            }
        }

        // The service reference is kept after an unexpected disconnect, so `sendData` keeps
        // calling the old service object.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    private var mProServiceConnection:ServiceConnection= object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Same sequence as `mServiceConnection`, but for `BleProService`, which is used when
            // `connectWay` is 3.
            val binder = service as BleProService.MyBinder
            bleProService = binder.getService()
            bleProService?.setBleCallBack(this@MyLedActivity2)
            if (Constant.wifiContent){
                type = 4
                sendData(CmdUtils.parseJson(Constant.getPassword,Constant.snoLength))
            }else{
                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.unconnected_device))
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Handles replies from both BLE services, branching on the pending `type` in the same way as
     * the UDP callback.
     */
    override fun bleData(data: String, packetSize: Int) {
        runOnUiThread {
            if (type == 0){
                val lightDateBean = Gson().fromJson(data, LightDateBean::class.java)
                if (lightDateBean != null && lightDateBean.ack != null) {
                    if (lightDateBean.ack.light != null){
                        val light = lightDateBean.ack.light
                        this@MyLedActivity2.light = light.value_fix
                    }
                }
                type = 4
                if (Constant.wifiContent){
                    val json = CmdUtils.parseJson(Constant.getPassword,Constant.snoLength)
                    sendData(json)
                }else{
                    ToastUtil.showToast(this@MyLedActivity2,getString(R.string.unconnected_device))
                }
            }else if (type == 1){
                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.operation_is_successful))
                type = -1
            }else if (type == 2){
                LogUtils.e("----操作成功")
                ToastUtil.showToast(this@MyLedActivity2,getString(R.string.operation_is_successful))
                type = -1
            }else if (type == 3){
                //改密码OK
                try {
                    val commonDateBean = Gson().fromJson(data, CommonDateBean::class.java)
                    if (commonDateBean != null && commonDateBean.ack != null) {
                        if ("ok" == commonDateBean.ack.cmd){
                            Constant.wifiContent = false
                            ToastUtil.showToast(this@MyLedActivity2,getString(R.string.reset_password_with_connect))
                            finish()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }else if (type == 4){
                try {
                    val passwordBean = Gson().fromJson(data, PasswordBean::class.java)
                    if (passwordBean != null && passwordBean.ack != null){
                        if (passwordBean.ack.param_wifi != null){
                            // Same choice as on the UDP path: a non-empty `pwd_coe` wins over
                            // `pwd`.
                            oldPassword = if (passwordBean.ack.param_wifi.pwd_coe.isNullOrEmpty() ){
                                passwordBean.ack.param_wifi.pwd
                            }else{
                                passwordBean.ack.param_wifi.pwd_coe
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                type = -1
            }

        }

    }

    /**
     * Wraps the command with `PacketDateUtils.toPacket` and sends it over the selected transport.
     * Before a BLE service is bound, and for any `connectWay` other than 1, 2 or 3, nothing is
     * sent, while `type` may already have been changed.
     */
    fun sendData(byteArray: ByteArray){
        when(Constant.connectWay){
            1->{
                UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(byteArray))
            }
            2->{
                if (bleService != null){
                    bleService?.sendAllData(PacketDateUtils.toPacket(byteArray))
                }
            }
            3->{
                if (bleProService != null){
                    bleProService?.sendAllData(PacketDateUtils.toPacket(byteArray))
                }
            }
        }

    }

    override fun startConnect() {
    }

    /**
     * States 3 and 4 each show their own message. Any other state is ignored.
     */
    override fun stateToken(state: Int) {
        when(state){
            3-> ToastUtil.showToast2(this@MyLedActivity2, getString(R.string.illegal_license))
            4->ToastUtil.showToast2(this@MyLedActivity2,getString(R.string.trial_date))
        }
    }

}
