package com.yj.led.ui.activity.home

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.adapter.AnimationAdapter
import com.yj.led.adapter.AroundAdapter
import com.yj.led.adapter.FontColorAdapter
import com.yj.led.adapter.FontSizeAdapter
import com.yj.led.adapter.SetLanguageAdapter
import com.yj.led.bean.AnimationBean
import com.yj.led.bean.AroundBean
import com.yj.led.bean.ColorsBean
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.RecycleViewDivider
import com.yj.led.utils.RecyclerGridDivider
import com.yj.led.widget.MyTextView

/**
 * Screen for styling the preview text. Each setting keeps the index of its selected row, and the
 * bottom dialog moves the isSelect/isChoose flag between rows by that index.
 */
class TextActivity : BaseActivity() {

    private var animation = 0
    private var mDialogView: View? = null
    /**
     * This is an index into sizeList, not a size, so sizeList must have at least two entries
     * before the size dialog is used.
     */
    private var fontSize: Int = 1
    private val sizeList =
        arrayListOf<FontSizeBean>()
    private var fontSizeAdapter: FontSizeAdapter? = null
    private var isLeft=false
    private var animationAdapter: AnimationAdapter? = null
    private val animationList =
        arrayListOf<AnimationBean>()
    private var fontAdapter: SetLanguageAdapter? = null
    private var font = 0
    private val fontList = arrayListOf<SetLanguageBean>()
    private var mDialog: CommonDialog? = null
    private val colorList = arrayListOf<ColorsBean>()
    private var fontColorAdapter: FontColorAdapter? = null
    private var fontColor: Int = 0
    private var around: Int = 0
    private var aroundAdapter: AroundAdapter? = null
    private val aroundList = arrayListOf<AroundBean>()
    private var dazzleType = 0
    private var textColor = 255
    /**
     * Multiplier applied to the pixel value of a size entry before it is converted to sp.
     */
    private var scale=1f
    /**
     * The order must match the fontColor labels in chooseDialog (0 red through 6 white). fontColor
     * indexes this list directly, so colorList needs the same length.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen, R.color.borderYellow, R.color.borderBlue,
        R.color.borderCyan, R.color.borderPurple, R.color.colorWhite
    )


    // Bottom settings dialog; type: 1 text size, 2 text colour, 3 font, 4 animation, 5 border.
    private fun chooseDialog(type: Int) {
        // The dialog and its view are inflated once and reused for all five types. Later calls
        // only re-show it and rebind the title, list and listeners below.
        if (mDialog == null) {
            mDialogView =
                LayoutInflater.from(this).inflate(R.layout.text_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(mDialogView)
                .setWidthAndHeight(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .setCancelable(true).show()
            mDialog!!.window?.run {
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.6f)
            }
        } else {
            mDialog!!.show()
        }
        // The listener is reassigned on every call, which replaces the previous one rather than
        // adding to it.
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_cancel).setOnClickListener {
            InputUtils.hideSoftKeyboard(this, mDialogView!!)
            mDialog!!.dismiss()
        }
        when (type) {
            1 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.text_size))
                // The divider is added only when this adapter is first built, so reopening the
                // size dialog does not stack another decoration.
                if (fontSizeAdapter == null) {
                    fontSizeAdapter = FontSizeAdapter(
                        this, sizeList,
                        R.layout.item_font_size_layout
                    )
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecyclerGridDivider(this, 2, ContextCompat.getColor(this,R.color.colorLine)))

                }
                // All five types share one RecyclerView, so the layout manager and adapter must be
                // set again each time. The font list uses a linear layout instead of a grid.
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .adapter = fontSizeAdapter
                // The listener is rebound on each open because it is a fresh anonymous object.
                fontSizeAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // The last size row opens the custom-size dialog with that row's value
                        // instead of becoming the selection.
                        if (position == sizeList.size - 1) {
                            CustomDialog(sizeList[position].fontSize)
                        }else{
                            // Flags and notifications use the old index first, so fontSize must
                            // only be overwritten after both rows are notified.
                            if (fontSize != position) {
                                sizeList[position].isSelect = true
                                sizeList[fontSize].isSelect = false
                                fontSizeAdapter?.notifyItemChanged(fontSize)
                                fontSizeAdapter?.notifyItemChanged(position)
                                fontSize = position
                                // Applies only while a dazzle type is active, that is while
                                // dazzleType is non-zero.
                                if (dazzleType != 0) {
                                    findViewById<MyTextView>(R.id.tv_show_text).setUpdate(true)
                                }
                                findViewById<TextView>(R.id.tv_text_size).text =
                                    sizeList[fontSize].fontSize
                                // The size string is parsed as a float, so it must be numeric. For
                                // example, "40" with scale 1.5 gives 60 px, which is converted to
                                // sp and applied with COMPLEX_UNIT_SP.
                                findViewById<MyTextView>(R.id.tv_show_text).setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    DensityUtils.px2sp(
                                        this@TextActivity,
                                        this@TextActivity.sizeList[fontSize].fontSize.toFloat() * scale
                                    )
                                );
                            }
                        }
                        // Every click closes the dialog, including the custom-size path. Returning
                        // false is the same for all rows.
                        mDialog?.dismiss()
                        return false
                    }

                })

            }
            2 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.text_color))
                if (fontColorAdapter == null) {
                    fontColorAdapter = FontColorAdapter(
                        this,
                        colorList,
                        R.layout.item_font_color_layout
                    )
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecyclerGridDivider(this, 2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .adapter = fontColorAdapter
                fontColorAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // Clicking the row already selected changes nothing and only closes the
                        // dialog.
                        if (fontColor != position) {
                            colorList[fontColor].isSelect = false
                            colorList[position].isSelect = true
                            fontColorAdapter!!.notifyItemChanged(fontColor)
                            fontColorAdapter!!.notifyItemChanged(position)
                            fontColor = position
                            when (fontColor) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.red)
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.green)
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.yellow)
                                }
                                3 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.blue)
                                }
                                4 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.cyan)
                                }
                                5 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.purple)
                                }
                                6 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.white)
                                }
                            }
                            findViewById<MyTextView>(R.id.tv_show_text).setTextColor(
                                ContextCompat.getColorStateList(this@TextActivity,colorArray[fontColor])
                            )
                            // Picking a solid colour turns off dazzle mode and clears its label,
                            // so the two colour modes never stay active together.
                            dazzleType=0
                            findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(0)
                            findViewById<TextView>(R.id.tv_dazzle_color).text=""
                            // textColorArray must have an entry at every index colorArray has.
                            textColor=textColorArray[fontColor]
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })

            }
            3 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.font))
                // The adapter gets a new list, but it holds the same SetLanguageBean objects, so
                // isChoose changes made through fontList still show in the adapter.
                if (fontAdapter == null) {
                    fontAdapter = SetLanguageAdapter(
                        this,
                        fontList.toMutableList(),
                        R.layout.item_text_font_layout
                    )
                    // The font list is linear, so it uses a row divider rather than the grid
                    // divider used by the other types.
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecycleViewDivider(this, 1, 2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager =
                    LinearLayoutManager(this)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter =
                    fontAdapter

                fontAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        if (font != position) {
                            fontList[position].isChoose = true
                            fontList[font].isChoose = false
                            fontAdapter!!.notifyItemChanged(position)
                            fontAdapter!!.notifyItemChanged(font)
                            font = position
                            findViewById<TextView>(R.id.tv_text_font).text = fontList[font].language
                            LogUtils.e("----face"+ fontList[font].res)


                            // res is used as a file path here and again, with a non-null
                            // assertion, by setBlack.
                            val tf = Typeface.createFromFile(fontList[font].res)
                            findViewById<MyTextView>(R.id.tv_show_text).typeface = tf
                            setBlack(fontList[font].res!!)
                        }
                        mDialog?.dismiss()
                        return false
                    }

                })
            }
            4 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.animation_way))
                if (animationAdapter == null) {
                    animationAdapter = AnimationAdapter(this, animationList, R.layout.item_animation_way_layout)
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).addItemDecoration(RecyclerGridDivider(this,2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager = GridLayoutManager(this,3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = animationAdapter
                animationAdapter!!.setOnItemClickListener(object : ItemClickListener{
                    override fun onItemClick(position: Int): Boolean {
                        // Row 2 opens the interval dialog and never becomes the stored selection
                        // from this path.
                        if (position==2){
                            intervalSizeDialog()
                        } else if (animation != position) {
                            animationList[animation].isSelect = false
                            animationList[position].isSelect = true
                            animationAdapter!!.notifyItemChanged(animation)
                            animationAdapter!!.notifyItemChanged(position)
                            animation = position
                            // Any other animation clears isLeft and shows the residence-time row.
                            // The speed row is hidden only for row 0.
                            isLeft=false
                            findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                            findViewById<LinearLayout>(R.id.ll_speed).visibility = if (position == 0) View.GONE else View.VISIBLE
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })
            }

            5 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.around_the_border))
                if (aroundAdapter == null) {
                    aroundAdapter = AroundAdapter(this, aroundList, R.layout.item_around_layout)
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).addItemDecoration(RecyclerGridDivider(this,2, ContextCompat.getColor(this,R.color.colorLine)))

                }
                            mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager = GridLayoutManager(this,3, RecyclerView.VERTICAL, false)
                            mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = aroundAdapter
                aroundAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        if (around != position) {
                            aroundList[around].isSelect = false
                            aroundList[position].isSelect = true
                            aroundAdapter!!.notifyItemChanged(around)
                            aroundAdapter!!.notifyItemChanged(position)
                            around = position
                            findViewById<TextView>(R.id.tv_around_the_border).text = getString(aroundList[around].text)
                            // Border row 0 means no border, so the background is cleared instead
                            // of loaded from res.
                            findViewById<View>(R.id.view_around).background=if(around==0)null else  ContextCompat.getDrawable(this@TextActivity, aroundList[around].res)
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })
            }

        }
        // Confirm reapplies the current selection for this dialog type.
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_confirm).setOnClickListener {
            // Hide the keyboard before dismissing, while mDialogView is still attached.
            InputUtils.hideSoftKeyboard(this, mDialogView!!)
            mDialog!!.dismiss()
            when (type) {
                1 -> {
                    // The same px-to-sp conversion as the row click, applied to the current index.
                    findViewById<TextView>(R.id.tv_text_size).text = sizeList[fontSize].fontSize
                    findViewById<MyTextView>(R.id.tv_show_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TextActivity,
                            this@TextActivity.sizeList[fontSize].fontSize.toFloat() * scale
                        )
                    );
                }
                2 -> {
                    when (fontColor) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.red)
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.green)
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.yellow)
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.blue)
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.cyan)
                        }
                        5 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.purple)
                        }
                        6 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.white)
                        }
                    }
                    findViewById<MyTextView>(R.id.tv_show_text).setTextColor(
                        ContextCompat.getColorStateList(this@TextActivity,colorArray[fontColor])
                    )
                    // Confirming a colour also resets dazzle mode, just like a row click.
                    dazzleType=0
                    findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(0)
                    findViewById<TextView>(R.id.tv_dazzle_color).text=""
                    textColor=textColorArray[fontColor]
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_text_font).text = fontList[font].language
                    // This rebuilds the typeface from the stored path even if the font did not
                    // change.
                    val tf = Typeface.createFromFile(fontList[font].res)
                    findViewById<MyTextView>(R.id.tv_show_text).typeface = tf
                    setBlack(fontList[font].res!!)
                }
                4 -> {
                    // When the stored animation is 2, confirming reopens the interval dialog
                    // instead of refreshing the label.
                    if(animation==2) intervalSizeDialog() else{
                        isLeft=false
                        findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                    }
                    hiddenSpeed()
                }
                5 -> {
                    findViewById<TextView>(R.id.tv_around_the_border).text = getString(aroundList[around].text)
                    // Row 0 again means no border drawable.
                    findViewById<View>(R.id.view_around).background=if(around==0)null else ContextCompat.getDrawable(this@TextActivity, aroundList[around].res)
                }
            }
        }
    }

}
