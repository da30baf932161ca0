package com.yj.led.ui.activity.home

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.widget.MyTextView

class TextActivity : BaseActivity() {
    private var mDazzledDialog: CommonDialog? = null //炫彩弹出层
    private var dazzleView: View? = null
    private var dazzleType = 0 //炫彩类型：0默认值，1单字单色，2两字单色，3一行一色
    /**
     * Set only in refreshDazzle(), from the applied dazzleType.
     */
    private var dazzleFlag = false //true:开启炫彩模式

    /**
     * 炫彩弹出层
     */
    private fun dazzleDialog() {
        // The dialog and its view are inflated once and kept. Later calls only show the same
        // dialog again, so listeners are set anew on every call.
        if (mDazzledDialog == null) {
            dazzleView = LayoutInflater.from(this).inflate(R.layout.dazzle_color_dialog_layout, null)
            mDazzledDialog = CommonDialog.Builder(this)
                    .setContentView(dazzleView)
                    .setWidthAndHeight(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            // Bottom gravity and dimming are set once, on the window of the newly shown dialog.
            val window = mDazzledDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
        } else {
            mDazzledDialog?.show()
        }
        // Each time the dialog opens, the option highlights are reset from dazzleType, so they
        // match the last applied choice. Any value outside 1..3 clears all highlights and resets
        // dazzleType to 0.
        when (dazzleType) {
            1 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                dazzleType = 1
            }
            2 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            }
            3 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
            }
            else -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                dazzleType = 0
            }
        }
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_confirm).setOnClickListener {
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        // Picking an option saves it, closes the dialog and applies it at once. No separate
        // confirm step is needed.
        dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).setOnClickListener {
            dazzleType = 1
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).setOnClickListener {
            dazzleType = 2
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<TextView>(R.id.tv_line_color).setOnClickListener {
            dazzleType = 3
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        // Cancel only closes the dialog. dazzleType keeps its last value, so reopening shows the
        // previous choice.
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_cancel).setOnClickListener {
            mDazzledDialog!!.dismiss()
        }
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_confirm).setOnClickListener {
            mDazzledDialog!!.dismiss()
        }
    }

    /**
     * 刷新炫彩
     */
    private fun refreshDazzle() {
        // For types 1 to 3 this needs dazzleView, which exists only after dazzleDialog() has run
        // once. Type 0 never touches it.
        findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(dazzleType)
        // dazzleFlag tracks dazzleType. It is true for types 1 to 3, and false with an empty label
        // otherwise.
        findViewById<TextView>(R.id.tv_dazzle_color).text = when (dazzleType) {
            1 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                getString(R.string.a_text_a_color)
            }
            2 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                getString(R.string.two_word_a_color)
            }
            3 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
                getString(R.string.a_line_a_color)
            }
            else -> {
                dazzleFlag = false
                ""
            }
        }
    }
}
