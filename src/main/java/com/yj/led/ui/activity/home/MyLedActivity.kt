/*
 * Shows the settings screen for the connected LED device and sends its commands over the shared
 * UDP channel. On start, init asks the device for its brightness and, once that reply arrives, for
 * its password, so the screen can show the light level and later check the old password the user
 * types. Every command sets the type field before it is sent, and the one receive callback set in
 * init uses that field to decide how to read the next reply. queryPending holds other commands
 * back while either start-up query is open. Name changes are kept only in local storage, and a
 * Wi-Fi state change or a successful password reset closes the screen.
 */
package com.yj.led.ui.activity.home

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.LedDeviceBean
import com.yj.led.bean.PasswordBean
import com.yj.led.bean.date.CommonDateBean
import com.yj.led.bean.date.LightDateBean
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.EdittextInputFilter
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import java.util.regex.Pattern

/**
 * Each CommonDialog field is built on first use and reused afterwards, and its matching lateinit
 * View field is read only after that dialog's first opening.
 */
class MyLedActivity: BaseActivity() {
    private lateinit var cleanView: View
    private lateinit var closeView: View
    private lateinit var lightView: View
    private lateinit var mResetView: View
    private lateinit var mResetPassView: View
    private var wifiBroadcast: Broadcast? = null
    private var mDialog: CommonDialog? = null
    private var mCloseDialog: CommonDialog? = null
    private var mResetDialog: CommonDialog? = null
    private var mResetPassDialog: CommonDialog? = null
    private var mLightDialog: CommonDialog? = null
    private  val wifiList: ArrayList<LedDeviceBean> = ArrayList()
    /**
     * Brightness on the 1-based scale that the seek bar maps to as progress + 1. It is set from
     * the device's reply in init and from the slider on confirm.
     */
    var light = 1
    /**
     * Tag for the command awaiting a reply: -1 none, 0 brightness query, 4 password query, 1
     * brightness set, 2 delShow, 3 password reset. The receive callback branches on it, so it must
     * be set before a command is sent.
     */
    var type=-1

    /**
     * Display name for the current SSID as read from DataSaveUtils; the rename dialog replaces it.
     */
    private var wifiName: String = ""

    /**
     * Device password from the type 4 reply. It stays empty until that reply arrives; while it is
     * empty, the reset dialog skips the old-password match and DeviceInfoActivity receives an
     * empty string.
     */
    var oldPassword = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_my_led;
    }

    /**
     * Wires the title bar and the settings rows; each row opens its own dialog or screen.
     */
    override fun findView() {


        this.findViewById<ImageView>(R.id.iv_base_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        this.findViewById<TextView>(R.id.tv_base_title).apply {
            text = getString(R.string.my_led)
        }
        this.findViewById<LinearLayout>(R.id.ll_clean_show).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                cleanDialog()
            }
        })
        this.findViewById<LinearLayout>(R.id.ll_device_info).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The password is read at click time, so opening this before the type 4 reply
                // arrives passes an empty string.
                startActivity(Intent(this@MyLedActivity, DeviceInfoActivity::class.java).putExtra("password",oldPassword))
            }
        })
        this.findViewById<LinearLayout>(R.id.ll_set_password).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                resetPassDialog()
            }
        })
        this.findViewById<LinearLayout>(R.id.ll_reset_name).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // 2 selects the rename form of the shared input dialog.
                resetDialog(2)
            }
        })
        this.findViewById<LinearLayout>(R.id.ll_screen_light).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                lightDialog()
            }

        })
    }

    /**
     * Starts the query chain: the brightness request goes out here with type 0, and the callback
     * sends the password request after that reply.
     */
    override fun init() {

        this.findViewById<TextView>(R.id.tv_model).apply {
            // Only the exact dev_model value "tc" picks the control-card label; any other value
            // shows the service label.
            text = if ("tc" == Constant.dev_model) {getString(R.string.control_card_decoding)} else {getString(R.string.service_decoding)};
        }

        // The callback is registered before the first send below, so the brightness reply has a
        // handler in place when it comes back.
        UDPBuild.getUdpBuild().setUdpReceiveCallback(object : UDPBuild.OnUDPReceiveCallbackBlock {
            override fun OnParserComplete(data: String) {
                // Posting to the UI thread means the tag and the views are read and changed on the
                // same thread as the click handlers that also set type.
                runOnUiThread(Runnable {
                    //处理获取到的数据
                    if (type == 0) {
                        // The nested null checks let a reply without ack or light leave light and
                        // the label unchanged; the chain still moves on to the password query.
                        val bean = Gson().fromJson(data, LightDateBean::class.java)
                        if (bean != null) {
                            if (bean.ack != null) {
                                if (bean.ack.light != null) {
                                    // value_fix is used as the 1-based level the slider uses. For
                                    // example, 5 shows "5" and later places the bar at progress 4.
                                    light = bean.ack.light.value_fix
                                    findViewById<TextView>(R.id.tv_screen_light).text = light.toString()
                                }
                            }
                        }
                        // The tag is switched before sending so the password reply is routed to
                        // the type 4 branch.
                        type=4
                        if (Constant.wifiContent) {
                            val jsonStr =
                                CmdUtils.parseJson(Constant.getPassword, Constant.snoLength)
                            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(jsonStr))
                        } else {
                            ToastUtil.showToast(
                                this@MyLedActivity,
                                getString(R.string.unconnected_device)
                            )
                        }
                    } else if(type==1){
                        // Type 1 only confirms. The reply's content is not read, and the label
                        // takes the level already stored in light when the slider was confirmed.
                        ToastUtil.showToast(
                            this@MyLedActivity,
                            getString(R.string.operation_is_successful)
                        )
                        findViewById<TextView>(R.id.tv_screen_light).text =light.toString()
                        type = -1
                    }else if(type==2){
                        LogUtils.e("----操作成功")
                        // Clearing shows has nothing to display back, so any reply while type is 2
                        // counts as success.
                        ToastUtil.showToast(
                            this@MyLedActivity,
                            getString(R.string.operation_is_successful)
                        )
                        type = -1
                    }else if(type==3){
                        // A reply that fails to parse is only printed, and the screen stays open.
                        try {
                            val bean = Gson().fromJson(data, CommonDateBean::class.java)
                            if (bean != null) {
                                if (bean.ack != null) {
                                    // Only an ack whose cmd is "ok" ends the reset; any other
                                    // reply leaves the screen as it is.
                                    if ("ok"==bean.ack.cmd) {
                                        // After the password changes, the shared Constant flag is
                                        // set to unconnected before the screen closes, so later
                                        // sends take the unconnected path.
                                        Constant.wifiContent = false
                                        ToastUtil.showToast(
                                            this@MyLedActivity,
                                            getString(R.string.reset_password_with_connect)
                                        )
                                        finish()
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }else if(type==4){
                        // Parse errors are caught so a malformed password reply still reaches the
                        // tag reset below.
                        try {
                            val bean = Gson().fromJson(data, PasswordBean::class.java);
                            if (bean != null) {
                                if (bean.ack != null) {
                                    if (bean.ack.param_wifi != null) {
                                        // pwd_coe wins when present; a null or empty pwd_coe falls
                                        // back to pwd. For example, pwd_coe "" and pwd "abcd1234"
                                        // give "abcd1234".
                                        oldPassword = if (bean.ack.param_wifi.pwd_coe.isNullOrEmpty()) bean.ack.param_wifi.pwd else bean.ack.param_wifi.pwd_coe
                                    }
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        // Reset even after a parse failure, so queryPending stops blocking
                        // commands.
                        type=-1
                    }
                })
            }

            override fun OnSendFail() {
                // The queries are given up, so their tag no longer holds back the other commands.
                runOnUiThread { if (type == 0 || type == 4) type = -1 }
            }
        })
        // Without a connection no query is sent and type stays -1, so no command is blocked.
        if (Constant.wifiContent) {
            type=0
            val jsonStr = CmdUtils.parseJson(Constant.getLight, Constant.snoLength)
            UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(jsonStr))
        } else {
            ToastUtil.showToast(this, getString(R.string.unconnected_device));
        }

        // The device name is looked up by the current Wi-Fi SSID, and the rename dialog passes
        // that same lookup result to updateDeviceData.
        wifiName =
            DataSaveUtils.getDeviceName(Constant.getWifiSsid(this))
        findViewById<TextView>(R.id.tv_content_wifi_name).text = wifiName
        findViewById<TextView>(R.id.tv_reset_name).text = wifiName

        // Shows the part before the first underscore; for example, "AB_100" gives "AB". With no
        // underscore, or one at index 0, the model label keeps its layout text.
        if (Constant.dev_type.isNotEmpty()&&Constant.dev_type.indexOf("_")>0) {
            findViewById<TextView>(R.id.tv_device_model).text = Constant.dev_type.substring(
                0,
                Constant.dev_type.indexOf("_")
            )
        }
    }

    /**
     * Asks for confirmation, then sends the delShow command with type 2.
     */
    private fun cleanDialog() {
        // The dialog and its view are built once and later calls re-show the same dialog. The two
        // listeners below are set again on each call, replacing the previous ones.
        if (mDialog == null){
            cleanView = LayoutInflater.from(this@MyLedActivity)
                .inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this@MyLedActivity)
                .setContentView(cleanView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@MyLedActivity)-DensityUtils.dip2px(this@MyLedActivity,76f),DensityUtils.dip2px(this@MyLedActivity,174f))
                .setCancelable(true)
                .show()
            mDialog?.window?.setGravity(Gravity.CENTER)
            mDialog?.window?.setDimAmount(0.6f)
            cleanView.findViewById<TextView>(R.id.tv_dialog_tip).apply {
                text = getString(R.string.confirm_clean_show)
            }
            cleanView.findViewById<TextView>(R.id.tv_dialog_title).apply {
                text = getString(R.string.tip)
            }
        }else{
            mDialog?.show()
        }
        cleanView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener ( object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog?.dismiss()
            }

        })
        cleanView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener ( object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Checked before dismissing, so the dialog stays open while the start-up queries
                // are answered.
                if (queryPending()) return
                mDialog?.dismiss()
                if (Constant.wifiContent) {
                    // The tag is set only when connected; otherwise a toast is shown and type is
                    // left as it was.
                    type = 2
                    val jsonStr = CmdUtils.parseJson(Constant.delShow, Constant.snoLength)
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(jsonStr))
                } else {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.unconnected_device)
                    )
                }
            }

        })
    }

    /**
     * Shared old/new input dialog. The type parameter shadows the field, so every type check in
     * here reads the argument and never changes the reply tag.
     */
    private fun resetDialog(type:Int) {
        if (mResetDialog == null){
            mResetView = LayoutInflater.from(this@MyLedActivity)
                .inflate(R.layout.my_led_input_dialog_layout, null)
            mResetDialog = CommonDialog.Builder(this@MyLedActivity)
                .setContentView(mResetView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@MyLedActivity)-DensityUtils.dip2px(this@MyLedActivity,76f),DensityUtils.dip2px(this@MyLedActivity,238f))
                .setCancelable(true)
                .show()
            mResetDialog?.window?.setGravity(Gravity.CENTER)
            mResetDialog?.window?.setDimAmount(0.6f)

            mResetView.findViewById<TextView>(R.id.tv_led_cancel).setOnClickListener ( object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    mResetDialog?.dismiss()
                }

            })

        }else{
            mResetDialog?.show()
        }
        mResetView.findViewById<TextView>(R.id.tv_input_title).apply {
            text = if (type == 1) getString(R.string.old_password) else {
                // Setting the name inside the title expression refills the first box on each
                // opening of the rename form, replacing earlier edits there.
                mResetView.findViewById<TextView>(R.id.et_my_led_first).text = wifiName
                getString(R.string.old_name)
            }
        }
        // Type 1 enables the first box and runs both boxes through EdittextInputFilter with an
        // 18-character cap. Type 2 locks the first box and gives the second only a hint, with no
        // filters.
        if (type == 1) {
            val filters = arrayOf<InputFilter>(
                EdittextInputFilter(),
                InputFilter.LengthFilter(18)
            )
            mResetView.findViewById<TextView>(R.id.et_my_led_first).apply {
                isEnabled=true
                this.filters = filters
            }
            mResetView.findViewById<EditText>(R.id.et_my_led_second).apply {

                this.filters = filters

            }
        }else if(type==2){
            mResetView.findViewById<TextView>(R.id.et_my_led_first).apply {
                isEnabled=false
            }
            mResetView.findViewById<EditText>(R.id.et_my_led_second).apply {
                hint = getString(R.string.input_length_two_to_eighteen)
            }
        }
        mResetView.findViewById<TextView>(R.id.tv_input_title2).apply {
            text = if (type == 1) getString(R.string.new_password) else getString(R.string.new_name)
        }

        // Set again on each opening so the handler captures this call's type argument.
        mResetView.findViewById<TextView>(R.id.tv_led_confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (mResetView.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().isEmpty()) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        if (type == 1) getString(R.string.input_old_password) else getString(R.string.input_old_name)
                    )
                    return
                }
                if (mResetView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().isEmpty()) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        if (type == 1) getString(R.string.input_new_password) else getString(R.string.input_new_name)
                    )
                    return
                }
                // Names need at least two characters after trimming; for example, " a " trims to
                // "a" and is rejected.
                if(type==2){
                    if (mResetView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().length<2){
                        ToastUtil.showToast(
                            this@MyLedActivity,
                           getString(R.string.name_minimum_two)
                        )
                        return
                    }
                }

                mResetDialog?.dismiss()

                // Renaming sends nothing to the device. Both labels are updated, and the name
                // stored for the SSID plus the new name go to DataSaveUtils.updateDeviceData.
                if(type==2){
                    wifiName = mResetView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim()
                    findViewById<TextView>(R.id.tv_content_wifi_name).text = wifiName
                    findViewById<TextView>(R.id.tv_reset_name).text = wifiName
                    DataSaveUtils.updateDeviceData(DataSaveUtils.getDeviceName(
                        Constant.getWifiSsid(
                            this@MyLedActivity
                        )
                    ),wifiName)
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.reset_device_name_success)
                    )
                }
            }

        })
    }

    /**
     * Checks the old, new and confirmed passwords in a fixed order and stops at the first failure
     * with its own toast. The reset command is sent with type 3 only when every check passes.
     */
    private fun resetPassDialog() {
        if (mResetPassDialog == null){
            mResetPassView = LayoutInflater.from(this@MyLedActivity)
                .inflate(R.layout.my_led_pass_input_dialog_layout, null)
            mResetPassDialog = CommonDialog.Builder(this@MyLedActivity)
                .setContentView(mResetPassView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@MyLedActivity)-DensityUtils.dip2px(this@MyLedActivity,76f),DensityUtils.dip2px(this@MyLedActivity,308f))
                .setCancelable(true)
                .show()
            mResetPassDialog?.window?.setGravity(Gravity.CENTER)
            mResetPassDialog?.window?.setDimAmount(0.6f)

            mResetPassView.findViewById<TextView>(R.id.tv_led_cancel).setOnClickListener ( object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    mResetPassDialog?.dismiss()
                }

            })

        }else{
            mResetPassDialog?.show()
        }
        mResetPassView.findViewById<TextView>(R.id.tv_input_title).apply {
            text =  getString(R.string.old_password)
        }

        mResetPassView.findViewById<TextView>(R.id.tv_input_title2).apply {
            text =   getString(R.string.new_password)
        }


        mResetPassView.findViewById<TextView>(R.id.tv_input_title3).apply {
            text =   getString(R.string.confirm_password)
        }

        // One filter array is shared by all three boxes, capping each at 18 characters on top of
        // EdittextInputFilter's own rules. With the 8-character minimums below, an accepted
        // password has 8 to 18 characters.
        val filters = arrayOf<InputFilter>(
            EdittextInputFilter(),
            InputFilter.LengthFilter(18)
        )
        mResetPassView.findViewById<TextView>(R.id.et_my_led_first).apply {
            this.filters = filters
        }
        mResetPassView.findViewById<EditText>(R.id.et_my_led_second).apply {
            this.filters = filters
        }

        mResetPassView.findViewById<EditText>(R.id.et_my_led_three).apply {
            this.filters = filters
        }



        mResetPassView.findViewById<TextView>(R.id.tv_led_confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                InputUtils.hideSoftKeyboard(this@MyLedActivity, mResetPassView)
                if (mResetPassView.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().isEmpty()) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.input_old_password)
                    )
                    return
                }
                if (mResetPassView.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().length<8){
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.old_password_than_eigth)
                    )
                    return
                }

                // The typed old password is compared with the device's value only after the type 4
                // reply has filled oldPassword. Before that, any old password of 8 or more
                // characters passes.
                if (!TextUtils.isEmpty(oldPassword)&&!mResetPassView.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().equals(
                        oldPassword
                    )) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.old_password_fail)
                    )
                    return
                }

                if (mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().isEmpty()) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.input_new_password)
                    )
                    return
                }

                if (mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().length<8){
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.new_password_than_eight)
                    )
                    return
                }

                if (mResetPassView.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim().isEmpty()) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.input_confirm_password)
                    )
                    return
                }

                if (mResetPassView.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim().length<8){
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.confirm_password_than_eight)
                    )
                    return
                }

                // The comparison is made after trimming, so "abcd1234 " and "abcd1234" count as
                // equal.
                if (!mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim().equals(mResetPassView.findViewById<EditText>(R.id.et_my_led_three).text.toString().trim()
                    )
                ) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.password_inconsistency)
                    )
                    return
                }

                // A new password equal to the old one is refused, for example when both are
                // "abcd1234".
                if(mResetPassView.findViewById<TextView>(R.id.et_my_led_first).text.toString().trim().equals(mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString().trim())){
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.password_consistent)
                    )
                    return
                }
                // Runs after the other checks, so a length or mismatch message is shown first when
                // several checks fail.
                if (isContainChinese(mResetPassView.findViewById<TextView>(R.id.et_my_led_first).text.toString()
                        .trim()) || isContainChinese(mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString()
                        .trim()) || isContainChinese(mResetPassView.findViewById<EditText>(R.id.et_my_led_three).text.toString()
                        .trim())
                ) {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.password_not_contain_chinese))
                    return
                }


                // Checked after validation, so the typed passwords stay in the still-open dialog
                // while a query is pending.
                if (queryPending()) return
                mResetPassDialog?.dismiss()
                hideSoftKeyBoard()



                if (Constant.wifiContent) {
                    // Built from the current SSID, the trimmed new password and a fixed address
                    // string, then wrapped by CmdUtils and PacketDateUtils like every other
                    // command here.
                    val resetPassWifi = Constant.resetPass(
                        Constant.getWifiSsid(this@MyLedActivity),

                        mResetPassView.findViewById<EditText>(R.id.et_my_led_second).text.toString()
                            .trim(),
                        "255.255.255.255"
                    )

                    // Set just before sending so the ack is read by the type 3 branch, which
                    // closes the screen on "ok".
                    type = 3
                    UDPBuild.getUdpBuild().sendMessage2(
                        PacketDateUtils.toPacket(
                            CmdUtils.parseJson(
                                resetPassWifi,
                                Constant.snoLength
                            )
                        )
                    )


                } else {
                    ToastUtil.showToast(
                        this@MyLedActivity,
                        getString(R.string.unconnected_device)
                    )
                }
            }

        })
    }

    /**
     * Bottom sheet with a seek bar. Confirm stores the chosen level in light and sends it with
     * type 1.
     */
    private fun lightDialog() {
        if (mLightDialog == null){
            lightView = LayoutInflater.from(this@MyLedActivity)
                .inflate(R.layout.dialog_led_light_layout, null)
            mLightDialog = CommonDialog.Builder(this@MyLedActivity)
                .setContentView(lightView)
                .setWidthAndHeight(-1,-2)
                .setCancelable(true)
                .show()
            mLightDialog?.window?.setGravity(Gravity.BOTTOM)
            mLightDialog?.window?.setDimAmount(0.6f)

            lightView.findViewById<TextView>(R.id.tv_light).text = this@MyLedActivity.light.toString()
            // The bar is 0-based and the level 1-based, so level 1 sits at progress 0. This
            // seeding happens only when the dialog is first built; later openings keep the bar
            // where it was left.
            lightView.findViewById<SeekBar>(R.id.seekbar).progress = this@MyLedActivity.light-1;
            lightView.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                    // Shows progress + 1 while dragging, so progress 9 shows "10"; nothing is sent
                    // until confirm.
                    lightView.findViewById<TextView>(R.id.tv_light).text = (p0!!.progress + 1).toString()
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })

            lightView.findViewById<ImageView>(R.id.tv_light_cancel).setOnClickListener( object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    mLightDialog?.dismiss()
                }

            })
            lightView.findViewById<ImageView>(R.id.tv_light_confirm).setOnClickListener( object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // While a start-up query is pending, the dialog stays open and the chosen
                    // level is not saved.
                    if (queryPending()) return
                    mLightDialog?.dismiss()
                    type=1
                    // light is updated before the connection check, so the type 1 branch later
                    // shows this value on the label.
                    light = this@MyLedActivity.lightView.findViewById<SeekBar>(R.id.seekbar).progress + 1
                    if (Constant.wifiContent) {
                        val setLight = Constant.setLight_2(light)
                        val jsonStr = CmdUtils.parseJson(setLight, Constant.snoLength)

                        UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(jsonStr))
                    } else {
                        ToastUtil.showToast(
                            this@MyLedActivity,
                            getString(R.string.unconnected_device)
                        )
                    }

                }

            })
        }else{
            mLightDialog?.show()
        }
    }

    /**
     * Watches Wi-Fi state changes; the receiver is kept in wifiBroadcast so onDestroy can
     * unregister it.
     */
    override fun initEvent() {
        wifiBroadcast = Broadcast()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiBroadcast,intentFilter)
        wifiBroadcast!!.setOnNetChange(object : Broadcast.OnNetChange {
            override fun connect() {}

            // Any reported change is treated as losing the device: a toast is shown and the screen
            // closes.
            override fun change() {
                LogUtils.e(Thread.currentThread().name + "====")
                ToastUtil.showToast(
                    this@MyLedActivity,
                    getString(R.string.device_is_disconnected)
                )

                finish()
            }

        })
    }

    /**
     * Confirm dialog that only closes the screen; nothing is sent to the device.
     */
    private fun closeDialog() {

        if (mCloseDialog == null){
            closeView = LayoutInflater.from(this@MyLedActivity)
                .inflate(R.layout.base_dialog_layout, null)
            mCloseDialog = CommonDialog.Builder(this@MyLedActivity)
                .setContentView(closeView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@MyLedActivity)-DensityUtils.dip2px(this@MyLedActivity,76f),DensityUtils.dip2px(this@MyLedActivity,174f))
                .setCancelable(true)
                .show()
            mCloseDialog?.window?.setGravity(Gravity.CENTER)
            mCloseDialog?.window?.setDimAmount(0.6f)
            closeView.findViewById<TextView>(R.id.tv_dialog_tip).apply {
                text = getString(R.string.confirm_close_with_exit)
            }
            closeView.findViewById<TextView>(R.id.tv_dialog_title).apply {
                text = getString(R.string.disconnect_tip)
            }
        }else{
            mCloseDialog?.show()
        }
        closeView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener ( object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mCloseDialog?.dismiss()
            }
        })
        closeView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener ( object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mCloseDialog?.dismiss()
                finish()
            }
        })
    }



    /**
     * True, with a "please wait" toast, while the light or password query is still answering, so
     * another command does not take over its reply tag.
     */
    private fun queryPending(): Boolean {
        // Only the two start-up tags block. A pending set, clear or reset (1, 2 or 3) does not, so
        // a new command can take over that tag.
        val pending = type == 0 || type == 4
        if (pending) ToastUtil.showToast(this, getString(R.string.wait))
        return pending
    }

    /**
     * Unregistering here pairs with registerReceiver in initEvent.
     */
    override fun onDestroy() {
        if (wifiBroadcast != null) {
            unregisterReceiver(wifiBroadcast)
        }
        super.onDestroy()
        // Drops the receive callback set in init, whose anonymous object holds this activity, so
        // later replies do not reach a finished screen.
        UDPBuild.getUdpBuild().removeCallback()
    }

    /**
     * True when any character of str falls in the pattern's range. find() searches the whole
     * string, so one such character among letters is enough.
     */
    private fun isContainChinese(str: String): Boolean {
        val p = Pattern.compile("[\u4E00-\u9FA5]")
        val m = p.matcher(str)
        return m.find()
    }
}
