/*
 * Shows the privacy policy in a WebView, picking a Chinese or English page from the saved language
 * setting. findView sets the back button and title, then loads the chosen page. It then attaches
 * PrivacyWebViewClient and sets JavaScript, zoom and wide-viewport options on the WebView. init
 * and initEvent are empty.
 */
package com.yj.led.ui.activity.home

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.LocalManageUtil
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.R
import java.util.Locale

class PrivacyActivity : BaseActivity() {
    override fun initEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.privacy)
        // Reads -1 when no language has been saved, and the result is cast to Int.
        val values = SharedPreferenceUtil.getInstance().get(
            this, "language", -1
        ) as Int
        // -1 means no explicit choice, so the app locale decides: language "zh" gives Chinese. A
        // saved 0 or 1 both give Chinese, and any other value, for example 2, gives English.
        when (values) {
            -1 -> {
                val locale: Locale = LocalManageUtil.getAppLocale()
                setContent(locale.language == "zh")
            }
            1, 0 -> setContent(true)
            else -> setContent(false)
        }
        findViewById<WebView>(R.id.web_view).webViewClient = PrivacyWebViewClient()
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
            setSupportZoom(true)
            useWideViewPort = true

        }
    }

    /**
     * When chinese is true the led.html page is loaded, otherwise led-en.html.
     */
    private fun setContent(chinese: Boolean) {
        if (chinese) {
            findViewById<WebView>(R.id.web_view).loadUrl("https://app.vendor.example/loy/privacy/led.html")
        } else
            findViewById<WebView>(R.id.web_view).loadUrl("https://app.vendor.example/loy/privacy/led-en.html")
    }

    override fun init() {
    }
}
