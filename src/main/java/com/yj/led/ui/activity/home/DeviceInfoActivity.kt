/*
 * Shows read-only device details: the model and program version split from Constant.dev_type, the
 * screen size from Constant, and a Wi-Fi password taken from the launch intent. The password label
 * is hidden when Constant.connectWay is 2 or 3.
 */
package com.yj.led.ui.activity.home

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.utils.Constant

class DeviceInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_device_info
    }

    override fun initEvent() {

    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.device_info)

        // Only visibility changes here, so init may still write text into the hidden label when a
        // "password" extra is present.
        if (Constant.connectWay == 2 || Constant.connectWay == 3) {
            findViewById<TextView>(R.id.tv_wifi_password).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // 判断一下字符串的长度，不能为空或者长度不够，以免崩溃
        if (Constant.dev_type.isNotEmpty() && Constant.dev_type.indexOf("_") > 0) {
            // The text before the first underscore is the model and the rest is the version, so
            // "ABC_1.2" gives ABC and 1.2. A value that starts with or lacks an underscore leaves
            // both labels unchanged.
            findViewById<TextView>(R.id.tv_device_model).text = getString(R.string.card_model) + Constant.dev_type.substring(0, Constant.dev_type.indexOf("_"))
            findViewById<TextView>(R.id.tv_device_version).text = getString(R.string.program_version_number) + Constant.dev_type.substring(Constant.dev_type.indexOf("_") + 1, Constant.dev_type.length)
        }

        if (intent.hasExtra("password")) {
            findViewById<TextView>(R.id.tv_wifi_password).text = getString(R.string.wifi_password) + intent.getStringExtra("password")
        }
        // Width and height are joined with an asterisk, e.g. 64*32.
        findViewById<TextView>(R.id.device_width_and_height).text = getString(R.string.device_width_and_height) + Constant.screenWidth + "*" + Constant.screenHeight

    }
}
