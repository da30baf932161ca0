/*
 * Shows license details read from a hidden file in the app cache directory as one text block in
 * tv_license. findView wires the back button and sets the title text. init builds the text: a
 * status line from CmdUtils.stateToken(), then one "key：value" line per entry that
 * WriteFileUtils.getSaveKey parses from the file content. If the content or the parsed map is
 * empty, a fallback message is shown instead. If the file is missing, only a not-found message is
 * shown.
 */
package com.yj.led.ui.activity.home

import android.widget.ImageView
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.bean.DeviceTokenBean
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.WriteFileUtils
import java.io.File

class LicenseActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_license
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_base_title).text = "许可证信息"
    }

    override fun init() {
        // The leading dot in ".v" makes the directory hidden on Unix-like file systems.
        val file = File(Constant.getCacheDir(this) + "/.v/infoys.txt")
        if (file.exists()) {
            val content: String = WriteFileUtils.readFile(file.absolutePath)
            val sb = StringBuffer()
            sb.delete(0, sb.toString().length)
            // The status line is added before the content checks, so it is shown even when the
            // file is empty.
            sb.append("许可证状态：" + CmdUtils.stateToken())
            sb.append("\n")
            if (content.isNotEmpty()) {
                val map: Map<String, DeviceTokenBean> = WriteFileUtils.getSaveKey(content)
                if (map.isNotEmpty()) {
                    for ((key, value) in map) {
                        // Each DeviceTokenBean is appended through its string form.
                        sb.append(key).append("：").append(value)
                        sb.append("\n")
                    }
                } else
                    sb.append("设备许可证信息为空")
            } else
                sb.append("历史设备许可证信息为空")

            findViewById<TextView>(R.id.tv_license).text = sb.toString()
        } else {
            findViewById<TextView>(R.id.tv_license).text = "许可证文件不存在"
        }
    }

    override fun initEvent() {
    }
}
