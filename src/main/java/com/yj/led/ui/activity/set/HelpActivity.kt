/*
 * Shows a bundled HTML help or feedback page from the app's assets in a WebView, chosen by the
 * "problem" extra and the stored language preference. JavaScript is enabled, and every link is
 * loaded inside the same WebView. When a page asks for a file, the WebChromeClient keeps the
 * WebView's callback and opens a system image picker. onActivityResult and onActivityResultAbovel
 * then answer that callback with the chosen URIs or null and clear it, so each request is answered
 * at most once.
 */
package com.yj.led.ui.activity.set

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.R

class HelpActivity : BaseActivity() {
    /**
     * Request code that ties the picker's result in onActivityResult back to the pending WebView
     * callback.
     */
    private val FILE_CHOOSER_RESULT_CODE = 1024
    /**
     * Holds the WebView's pending file callback from onShowFileChooser until the picker returns;
     * null while no request is open.
     */
    var callback: ValueCallback<Array<Uri>>? = null

    private val iv_base_back: ImageView get() = findViewById(R.id.iv_base_back)
    private val tv_base_title: TextView get() = findViewById(R.id.tv_base_title)
    private val web_view: WebView get() = findViewById(R.id.web_view)

    override fun findView() {
        iv_base_back.setOnClickListener {
            finish()
        }
    }

    override fun init() {
        var language: String
        // Maps the stored language index to a code passed to the page. Indexes not listed,
        // including the default -1 and 4, fall back to "en".
        language = when (SharedPreferenceUtil.getInstance().get(this, "language", -1) as Int) {
            0 -> "zh"
            1 -> "zh-rTW"
            2 -> "ko"
            3 -> "th"
            5 -> "ja"
            6 -> "es"
            7 -> "ru"
            8 -> "de"
            9 -> "fr"
            10 -> "it"
            11 -> "pt"
            12 -> "la"
            else -> "en"
        }

        if (intent.hasExtra("problem")) {
            tv_base_title.text = getString(R.string.problem_feedback)
            // The language code is appended after "?=", for example index 6 gives
            // feedback.html?=es.
            web_view.loadUrl("file:///android_asset/help/feedback.html?=$language")
        } else {
            tv_base_title.text = getString(R.string.set_help)
            web_view.loadUrl("file:///android_asset/help/index.html?=$language")
        }
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true keeps every navigation inside this WebView instead of handing it
                // to another app; a null url loads an empty string.
                view?.loadUrl(url ?: "")
                return true
            }
        }
        web_view.webChromeClient = object:WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            // Returning true tells the WebView this activity handles the request. When
            // filePathCallback is null, no picker opens and nothing is stored.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                if(filePathCallback != null) {
                    callback = filePathCallback
                    //call the function for an activity who requests a file
                    openImageChooserActivity()
                }
                return true
            }
        }
        web_view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.settings.loadWithOverviewMode = true
        web_view.settings.setSupportZoom(true)        // 可以缩放
        web_view.settings.useWideViewPort = true      // 设置此属性，可任意比例缩放。大视图模式
    }

    fun openImageChooserActivity() {
        val i: Intent = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type= "image/*"
        // The chooser wrapper lets the user pick among apps that can supply an openable image; the
        // answer arrives in onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Without a stored callback there is no WebView request to answer, so the result is
            // dropped.
            if (null == callback)
                return;
            if (data != null) {
                onActivityResultAbovel(requestCode, resultCode, data)
            } else {
                // A result with no data intent, such as a cancelled picker, is reported to the
                // page as no file chosen.
                callback?.onReceiveValue(null)
                callback = null
            }
        }
    }

    fun onActivityResultAbovel(requestCode: Int, resultCode: Int, intent: Intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && null != callback) {
            var results : ArrayList<Uri>? = null;
            // Check that the resultCode is RESULT_OK.
            if (resultCode === RESULT_OK) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                // clipData carries a multi-item selection; each item's URI is collected in order.
                if (clipData != null) {
                    results = ArrayList<Uri>()
                    val count = clipData.itemCount
                    for (i in 0 until count) {
                        val item = clipData.getItemAt(i)
                        results.add(item.getUri())
                    }
                }
                // A non-null dataString replaces any list built from clipData with that single
                // URI.
                if (dataString != null) results = arrayListOf<Uri>(Uri.parse(dataString))
            }
            // For any result code other than RESULT_OK, results stays null and the page receives
            // null; the callback is then cleared.
            callback?.onReceiveValue(results?.toTypedArray());
            callback = null
        }
    }

    override fun initEvent() {
    }

    override fun getLayoutId(): Int = R.layout.activity_help

}
