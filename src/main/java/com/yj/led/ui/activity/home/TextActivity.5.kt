package com.yj.led.ui.activity.home

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.adapter.AnimationAdapter
import com.yj.led.bean.AnimationBean
import com.yj.led.utils.InputUtils
import java.util.ArrayList

class TextActivity: BaseActivity() {
    private var mTimeDialog: CommonDialog? = null
    private var intervalDialog: CommonDialog? = null

    private var timeStay = 3    // 停留时间
    private var isLeft = false  //动画方式选择的是否为左
    private var intervalSize = 0

    private var animation = 0

    private val animationList = ArrayList<AnimationBean>()
    private var animationAdapter: AnimationAdapter? = null

    private fun timeDialog() {
        // The dialog is built once and cached. Later calls only re-show it, so listeners are
        // attached a single time and the view keeps its previous input.
        if (mTimeDialog == null) {
            val dialogView = LayoutInflater.from(this@TextActivity).inflate(R.layout.stop_time_dialog_layout, null)
            mTimeDialog = CommonDialog.Builder(this@TextActivity)
                    .setContentView(dialogView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            mTimeDialog!!.window?.setGravity(Gravity.BOTTOM)
            dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${timeStay}")
            // Puts the cursor after the last digit, e.g. "3" puts it at position 1, so typing
            // appends.
            dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
            //取消
            dialogView.findViewById<ImageView>(R.id.tv_residence_cancel).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                mTimeDialog!!.dismiss()
            }
            //确定
            dialogView.findViewById<ImageView>(R.id.tv_residence_confirm).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                mTimeDialog!!.dismiss()
                // Empty input is stored as 0 and shown as "0s". The watcher only turns a typed 0
                // into 1; it does not replace an empty field.
                if (dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().isNotEmpty()) {
                    timeStay = dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toInt()
                    findViewById<TextView>(R.id.tv_residence_time).text = "${timeStay}s"
                } else {
                    timeStay = 0
                    findViewById<TextView>(R.id.tv_residence_time).text = "${timeStay}s"
                }
            }
            //减按钮监听器
            dialogView.findViewById<ImageView>(R.id.iv_residence_reduction).setOnClickListener {
                // The minus button never goes below 1.
                if (timeStay > 1) {
                    timeStay--
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${timeStay}")
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                }

            }
            //加按钮监听器
            dialogView.findViewById<ImageView>(R.id.iv_residence_add).setOnClickListener {
                // The plus button stops at 255. At 255 the click does nothing.
                if (timeStay + 1 <= 255) {
                    timeStay++
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${timeStay}")
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                }
            }
            //输入框监听器
            dialogView.findViewById<EditText>(R.id.et_residence_time).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Typed values are clamped as they change: above 255 becomes 255, and 0 becomes 1.
                // Values from 1 to 255 stay as typed and only reach timeStay on confirm.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.isNotEmpty()) {
                        //如果输入框输入的数值超过255立即修改为255，为0时修改为1
                        if (p0.toString().replace("s", "").trim().isNotEmpty()) {
                            val progress = p0.toString().replace("s", "").trim().toInt()
                            if (progress > 255) {
                                timeStay = 255
                                // setText re-enters this watcher. The rewritten value is already
                                // in range, so the second pass changes nothing.
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setText("255")
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                            } else if (progress == 0) {
                                timeStay = 1
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setText("1")
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                            }
                        }
                    }
                }

            })
        } else {
            mTimeDialog!!.show()
        }
    }

    /**
     * 间隔大小dialog
     *
     */
    private fun intervalSizeDialog() {
        if (intervalDialog == null) {
            val dialogView = LayoutInflater.from(this@TextActivity).inflate(R.layout.interval_size_dialog_layout, null)
            intervalDialog = CommonDialog.Builder(this@TextActivity)
                    .setContentView(dialogView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            intervalDialog!!.window?.setGravity(Gravity.BOTTOM)
            //取消
            dialogView.findViewById<ImageView>(R.id.tv_interval_cancel).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                intervalDialog!!.dismiss()
                //跳出dialog后显示停留时间
                findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                // Cancelling brings back the residence time row and clears the left-animation
                // flag.
                isLeft = false
            }
            //确定
            dialogView.findViewById<ImageView>(R.id.tv_interval_confirm).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                intervalDialog!!.dismiss()
                findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                // Empty input keeps the previous intervalSize.
                if (dialogView.findViewById<EditText>(R.id.et_interval_time).text.trim().isNotEmpty()) {
                    intervalSize = dialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().toInt()
                }
                isLeft = true

                // The order matters. The old item is cleared before item 2 is set, so item 2 stays
                // selected even when animation is already 2.
                animationList[animation].isSelect = false
                animationList[2].isSelect = true
                // The old position is notified before animation is reassigned, so both rows
                // redraw.
                animationAdapter!!.notifyItemChanged(animation)
                animationAdapter!!.notifyItemChanged(2)
                animation = 2
                // A left animation with an interval uses speed instead of residence time, so one
                // row is hidden and the other shown.
                findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE

                findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                findViewById<LinearLayout>(R.id.ll_speed).visibility = View.VISIBLE
            }
            //输入框监听器
            dialogView.findViewById<EditText>(R.id.et_interval_time).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.isNotEmpty()) {
                        //如果输入框输入的数值超过100立即修改为100
                        if (p0.toString().trim().isNotEmpty()) {
                            // Only an upper bound of 100 is enforced here. There is no lower
                            // clamp.
                            if (p0.toString().trim().toInt() > 100) {
                                intervalSize = 100
                                dialogView.findViewById<EditText>(R.id.et_interval_time).setText("100")
                                dialogView.findViewById<EditText>(R.id.et_interval_time).setSelection(dialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().length)

                            }
                        }
                    }
                }

            })

        } else {
            intervalDialog!!.show()
        }
    }
}
