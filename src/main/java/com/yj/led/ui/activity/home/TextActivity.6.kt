package com.yj.led.ui.activity.home

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R

class TextActivity:BaseActivity() {

    /**
     * Null until the dialog is first opened, then reused for every later open.
     */
    private var mAlignmentDialog: CommonDialog? = null

    //当前选择的对齐方式下，本来水平方向是1，垂直方向是1，即左上
    private var align_horizontal = 1
    /**
     * Both use 1..3. For align_horizontal, 1 is left, 2 is center and 3 is right. For
     * align_vertical, 1 is top, 2 is center and 3 is bottom. The defaults 1/1 match
     * ahorizontal/avertical below.
     */
    private var align_vertical = 1

    // ahorizontal 文字对齐方式：left 左侧对齐、right 右侧对齐、center 居中对齐，默认为 left
    // avertical 段落竖向对齐：top 居顶对齐、bottom 居底对齐、center 居中对齐，默认为 top。
    private var ahorizontal = "left"
    /**
     * These strings must stay in step with align_horizontal/align_vertical. With the 1/1 default,
     * left/top is the matching pair.
     */
    private var avertical = "top"

    /**
     * 设置对齐方式 dialog
     */
    private fun alignmentDialog() {
        // The dialog is built only once and kept. Later calls just show it again, so the listeners
        // and the initial selection below are set up only on the first call. The rows keep
        // whatever was last tapped, because the same view tree is reused.
        if (mAlignmentDialog == null) {
            // With a null root, layout params from the XML root are not applied. The width and
            // height come from setWidthAndHeight instead.
            val contentView = LayoutInflater.from(this).inflate(R.layout.text_alignment_dialog_layout, null)
            mAlignmentDialog = CommonDialog.Builder(this).setContentView(contentView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setCancelable(true).show()
            // Set after show() because the dialog's window is used via a safe call. If it is null,
            // the dialog keeps its default position.
            mAlignmentDialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
            contentView.findViewById<ImageView>(R.id.tv_alignment_cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The !! cannot fail here, since this listener is attached only after
                    // mAlignmentDialog was assigned above.
                    mAlignmentDialog!!.dismiss()
                }
            })
            contentView.findViewById<ImageView>(R.id.tv_alignment_confirm).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    // Each row tap already stores its choice and calls alignWay(). This button,
                    // like cancel, only closes the dialog.
                    mAlignmentDialog!!.dismiss()
                }

            })


            // Copies the current align_horizontal/align_vertical pair into the rows and the label,
            // once, when the dialog is first built. Each group must end with exactly one row
            // selected. The inner and outer when have no else, so a value outside 1..3 leaves
            // every row unselected and tv_align unchanged.
            when (align_horizontal) {
                1 -> when (align_vertical) {
                    //左上
                    1 -> {

                        // tv_align is looked up on the activity, not on contentView. The label
                        // lives in the activity layout, and the dialog only holds the rows.
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_up))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //左中
                    2 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_center))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //左下
                    3 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_down))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                    }
                }
                // Center column: the same pattern as the left column, with only
                // ll_horizontal_center selected.
                2 ->
                    when (align_vertical) {
                        //中上
                        1 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_top))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                        }
                        //中中
                        2 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_center))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                        }
                        //中下
                        3 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_down))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                        }
                    }
                // Right column: only ll_horizontal_right is selected. The vertical row follows
                // align_vertical as in the other columns.
                3 -> when (align_vertical) {
                    //右上
                    1 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_top))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //右中
                    2 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_center))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    }
                    //右下
                    3 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_down))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                    }
                }
            }

            /////左
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    // The int drives the when above and the string holds the same choice as text.
                    // Both are set together on every tap, so they must never be changed one
                    // without the other.
                    align_horizontal = 1
                    ahorizontal = "left"
                    // Horizontal rows act as one radio group: the tapped one is selected and the
                    // other two cleared. The vertical group is left as it was.
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                    // Runs after both the int and the string fields are updated. Anything it reads
                    // then sees the new choice, not the previous one.
                    alignWay()
                }

            })

            ////中
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_horizontal = 2
                    ahorizontal = "center"
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                    alignWay()
                }

            })

            ///右
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_horizontal = 3
                    ahorizontal = "right"
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                    alignWay()
                }

            })

            ///上
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 1
                    avertical = "top"
                    // Vertical rows act as one radio group, the same way as the horizontal rows,
                    // and leave the horizontal selection untouched.
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    alignWay()
                }

            })

            ///中
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 2
                    avertical = "center"
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    alignWay()
                }

            })

            ///下
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 3
                    avertical = "bottom"
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)

                    alignWay()
                }

            })


        } else {
            // Reopening shows the same dialog with the selection left from the last use. The
            // initial sync above is not run again.
            mAlignmentDialog!!.show()
        }

    }

}
