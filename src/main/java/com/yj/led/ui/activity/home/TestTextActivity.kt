/*
 * Test screen that copies an EditText into a DrawTextView. After every edit, the field's full text
 * goes to the view's setText, so the drawing follows the current content. The drawing view's click
 * listener has an empty body.
 */
package com.yj.led.ui.activity.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.widget.DrawTextView

class TestTextActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_test_text
    }

    override fun findView() {
        findViewById<DrawTextView>(R.id.drawing_view).setOnClickListener {

        }
    }

    override fun init() {
        findViewById<EditText>(R.id.et_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // toString() here is Kotlin's nullable-receiver version, so a null Editable would
                // pass the text "null" rather than throw.
                findViewById<DrawTextView>(R.id.drawing_view).setText(p0.toString())
            }

        })
    }

    override fun initEvent() {
    }
}
