/*
 * Confirms a finished firmware update and offers the user only ways back to MainActivity's home
 * screen. Leaving by the back arrow, the tv_back_set button or the system back key also drops the
 * device link. It does this through the shared Constant flag and a DISCONNECT event on the default
 * EventBus, which other subscribers can act on.
 */
package com.yj.led.ui.activity.set

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.yj.common_library.base.BaseActivity
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.utils.Constant

import org.greenrobot.eventbus.EventBus

class FirmwareSuccessActivity : BaseActivity() {

    private val iv_base_back: ImageView get() = findViewById(R.id.iv_base_back)
    private val tv_base_title: TextView get() = findViewById(R.id.tv_base_title)
    private val tv_back_set: TextView get() = findViewById(R.id.tv_back_set)

    override fun init() {
    }

    override fun findView() {
        iv_base_back.setOnClickListener {
            // Every exit does the same three things: it returns to MainActivity with home set,
            // marks disConnect, and posts EventTag.DISCONNECT.
            startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
            Constant.disConnect = true
            EventBus.getDefault().post(BaseEvent(EventTag.DISCONNECT))
            finish()
        }
        // The title is fixed to the success text; init and initEvent add no behaviour of their
        // own.
        tv_base_title.text = getString(R.string.update_firmware_success)
        tv_back_set.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
            Constant.disConnect = true
            EventBus.getDefault().post(BaseEvent(EventTag.DISCONNECT))
            finish()
        }
    }

    override fun initEvent() {

    }

    override fun getLayoutId(): Int = R.layout.activity_firmware_success

    /**
     * Here the flag and the event come before MainActivity is started, and super.onBackPressed
     * closes this screen instead of an explicit finish. The outcome matches the two click
     * handlers.
     */
    override fun onBackPressed() {
        Constant.disConnect = true
        EventBus.getDefault().post(BaseEvent(EventTag.DISCONNECT))
        startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
        super.onBackPressed()
    }
}
