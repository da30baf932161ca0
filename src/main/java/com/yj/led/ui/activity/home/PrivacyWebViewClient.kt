/*
 * Loads each clicked link in the same WebView and returns true, so the link never opens in another
 * app.
 */
package com.yj.led.ui.activity.home

import android.webkit.WebView
import android.webkit.WebViewClient

internal class PrivacyWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view?.loadUrl(url ?: "")
        return true
    }
}
