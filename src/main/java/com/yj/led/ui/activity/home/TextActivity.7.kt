package com.yj.led.ui.activity.home

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.widget.MyTextView

@Suppress("INACCESSIBLE_TYPE", "DEPRECATED_IDENTITY_EQUALS", "UNUSED_EXPRESSION", "UNUSED_ANONYMOUS_PARAMETER")
class TextActivity : BaseActivity() {

    private var mAlignmentDialog: CommonDialog? = null

    private var mSpeedDialog: CommonDialog? = null

    private var speed: Int = 10 //0-确认后赋值speed

    private var lightView: View? = null

    private var align_horizontal = 1 // 水平对齐方式: 左对齐(1)、居中(2)、右对齐(3),文字引擎
    private var align_vertical = 1 //    垂直对齐方式: 顶端对齐(1)、居中(2)、底端对齐(3)，文字引擎

    /**
     * Requires mAlignmentDialog to be non-null. Values outside 1 to 3 still apply the alignment,
     * but leave the tv_align label unchanged.
     */
    private fun alignWay() {
        mAlignmentDialog!!.dismiss()
        /**设置对齐方式*/
        findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, true)
        findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, true)
        /**设置对齐说明*/
        when (align_horizontal) {
            1//水平对齐-左对齐
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_up)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_down)
            }
            2//水平对齐-居中
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_top)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_down)
            }
            3//水平对齐-右对齐
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_top)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_down)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun speedDialog() {
        // The dialog and its inflated view are built once and kept, so the listeners below keep
        // referring to the same lightView.
        if (mSpeedDialog == null) {
            lightView =
                LayoutInflater.from(this).inflate(R.layout.dialog_speed_layout, null)
            mSpeedDialog = CommonDialog.Builder(this)
                .setContentView(lightView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()

            val window = mSpeedDialog!!.window
            /* 设置窗口显示在底部 */
            window?.setGravity(Gravity.BOTTOM)
            /* 设置窗口背景透明度,1为不透明,0为透明. */
            window?.setDimAmount(0.6f)

            lightView!!.findViewById<TextView>(R.id.tv_speed).text = speed.toString()

            // The seek bar is zero-based while speed starts at 1, so speed 10 puts the thumb at
            // progress 9.
            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress = speed - 1

            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                // Dragging updates only the label inside the dialog and adds the same 1 offset.
                // The activity's speed stays as it was until confirm.
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    (lightView?.findViewById<TextView>(R.id.tv_speed)
                        ?: throw NullPointerException()).text = ((
                            seekBar?.progress
                                ?: throw NullPointerException()) + 1)
                        .toString()
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }
            })

            // Cancel closes the dialog without touching speed or the activity's speed label.
            lightView!!.findViewById<ImageView>(R.id.tv_speed_cancel).setOnClickListener {
                mSpeedDialog!!.dismiss()
            }

            lightView!!.findViewById<ImageView>(R.id.tv_speed_confirm).setOnClickListener {
                mSpeedDialog!!.dismiss()
                // Converts back from zero-based progress, so progress 9 stores speed 10. Speed
                // changes only here, on confirm.
                speed = lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress + 1
                findViewById<TextView>(R.id.tv_speed).text = speed.toString()
            }

        } else {
            // Later calls reopen the same dialog instead of inflating it again.
            mSpeedDialog!!.show()
        }
    }

}
