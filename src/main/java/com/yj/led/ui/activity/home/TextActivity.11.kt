package com.yj.led.ui.activity.home

import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import kotlinx.android.synthetic.main.activity_text.*
import java.io.File

class TextActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    private var font = 0//字体选择

    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen, R.color.borderYellow,
        R.color.borderBlue, R.color.borderCyan, R.color.borderPurple, R.color.colorWhite
    )

    private var dazzleType = 0  //闪烁类型

    private var dazzleBuffer = StringBuffer()//存取每一行的颜色下标

    private val dazzleTextBuffer = StringBuffer()//存取每一行上面的文字

    /**
     * Rebuilds both buffers from scratch and colours each line separately. The text view must
     * already be laid out so that layout is non-null and lineCount is current.
     */
    private fun getLineContext() {
        dazzleBuffer.delete(0, dazzleBuffer.toString().length)
        dazzleTextBuffer.delete(0, dazzleTextBuffer.toString().length)
        LogUtils.e("-----输入内容：" + et_text.text.toString())
        val str = tv_show_text.text.toString()
        val s = SpannableString(str)
        val layout = tv_show_text.layout
        val line = tv_show_text.text.toString()
        LogUtils.e("-----" + tv_show_text.lineCount)
        // 逐行获取TextView内容
        var min = 0
        // The spans are contiguous: each line runs from the previous line's end to its own
        // getLineEnd. With lines "AB" and "CD" and colours 3 then 0, dazzleTextBuffer becomes
        // "AB,CD" and dazzleBuffer becomes "3,0".
        for (index in 0 until tv_show_text.lineCount) {
            //   max      该行的最后一个字符在TextView中的偏移量
            val max = layout.getLineEnd(index)
            // The result indexes colorArray, so it must lie in 0..6.
            val textRandomColor = randomColor()
            // 为该行设置随机颜色
            s.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        colorArray[textRandomColor]
                    )
                ),
                min,
                max,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // Commas go only between entries, so the two buffers always hold the same number of
            // items.
            if (index != 0) {
                dazzleBuffer.append(",")
                dazzleTextBuffer.append(",")
            }
            dazzleTextBuffer.append(line.substring(min, max))
            dazzleBuffer.append(textRandomColor.toString())
            min = max
        }
        tv_show_text.text = s
    }

    // 从缓存目录读取所有的字体
    private fun readLocationFont() {
        val fontPath = Constant.getCacheDir(this) + "/.font"
        val file = File(fontPath)
        LogUtils.e("文件是否存在：" + file.exists())
        val cons = file.listFiles()
        // Falls back to the first listed file when neither default font is found.
        font = 0
        val ownLanguage = SharedPreferenceUtil.getInstance().get(this, "language", 0) as Int

        // An empty directory leaves fontList empty, and the size check below then skips selection.
        if (file.exists() && cons != null) {
            var zh = ""
            for (i in cons.indices) {
                // Everything before the first "." is used as the key, so every file name must
                // contain a dot.
                val str = cons[i].name.substring(0, cons[i].name.indexOf("."))
                LogUtils.e(str)
                //按当前语言选择默认字体
                zh = when (str) {
                    "宋体" -> {
                        getString(R.string.song_typeface)
                    }
                    "楷体" -> {
                        getString(R.string.regular_script)
                    }
                    "黑体" -> {
                        // Language 2 defaults to the Korean font; every other language defaults to
                        // 黑体. Whichever matching file comes last in listing order wins.
                        if (ownLanguage != 2) {
                            font = i
                        }
                        getString(R.string.blackbody)
                    }
                    "(한글)중고딕" -> {
                        if (ownLanguage == 2) {
                            font = i
                        }
                        "(한글)중고딕"
                    }
                    "仿宋体" -> {
                        getString(R.string.italics)
                    }
                    "华文琥珀" -> {
                        getString(R.string.chinese_amber)
                    }
                    "微软雅黑" -> {
                        getString(R.string.microsoft_jas_black)
                    }
                    "隶书" -> {
                        getString(R.string.official_script)
                    }
                    "幼圆" -> {
                        getString(R.string.end)
                    }
                    else -> {
                        str
                    }
                }
                //加入字体列表
                fontList.add(SetLanguageBean(zh, false, cons[i].absolutePath))
            }
            if (fontList.size > font) {
                fontList[font].isChoose = true
                setBlack(fontList[font].res!!)
                val typeface = Typeface.createFromFile(fontList[font].res)
                tv_show_text.typeface = typeface

                setBlack(fontList[font].res!!)
                tv_text_font.text = fontList[font].language//选择字体显示
            }
        }
    }

    private fun hiddenSpeed() {
        ll_speed.visibility = if (animation == 0) View.GONE else View.VISIBLE
    }

    private var mCustomDialog: CommonDialog? = null//自定义字号dialog
    private var maxSize = 12//最大字号

    /**
     * 自定义字号弹框
     */

    private fun CustomDialog(fSize: String) {
        if (mCustomDialog == null) {
            val customView =
                LayoutInflater.from(this).inflate(R.layout.dialog_custom_font_size_layout, null)
            mCustomDialog = CommonDialog.Builder(this)
                .setContentView(customView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()
            val window = mCustomDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            customView.findViewById<EditText>(R.id.tv_custom_size).setText(fSize)
            customView.findViewById<EditText>(R.id.tv_custom_size).setSelection(customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().length)
            customView.findViewById<TextView>(R.id.tv_input_font_size).text =
                getString(R.string.input_font_size) + maxSize
            customView.findViewById<ImageView>(R.id.tv_custom_cancel)
                .setOnClickListener {
                    InputUtils.hideSoftKeyboard(this, customView)
                    mCustomDialog!!.dismiss()
                }
            customView.findViewById<ImageView>(R.id.tv_custom_confirm)
                .setOnClickListener {
                    if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().trim().isNotEmpty()) {
                        // Values below 12 are rejected here. Values above maxSize are clamped by
                        // the watcher below, so a confirmed size stays within 12..maxSize.
                        if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().toInt() < 12) {//限制最小字号为12
                            run {
                                ToastUtil.showToast(this, getString(R.string.min_font_size))
                                return@setOnClickListener
                            }
                        }
                    }
                    if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().trim().isNotEmpty()) {
                        InputUtils.hideSoftKeyboard(this, customView)
                        mCustomDialog!!.dismiss()
                        // The last sizeList entry is the custom-size slot. It takes the typed
                        // value and the selection.
                        if (sizeList.size > 0) {
                            val s = customView.findViewById<EditText>(R.id.tv_custom_size).text.toString()
                            sizeList[sizeList.size - 1].fontSize = s
                            sizeList[sizeList.size - 1].isSelect = true
                            // The old entry is deselected only when the selection actually moves,
                            // so re-confirming the custom slot keeps it selected.
                            if (sizeList.size - 1 != fontSize) {
                                sizeList[fontSize].isSelect = false
                                fontSize = sizeList.size - 1
                            }
                            if (dazzleType != 0) {
                                tv_show_text.setUpdate(true)
                            }
                            tv_text_size.text = s
                            // The size is scaled in pixels and then converted to sp. For example,
                            // 20 × scale 1.5 = 30 px before conversion.
                            tv_show_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, s.toFloat() * scale))
                        }
                    }
                }
            customView.findViewById<EditText>(R.id.tv_custom_size).addTextChangedListener(
                object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (s.isNotEmpty() && s.toString().trim().isNotEmpty()) {
                            // Typing past maxSize replaces the text with maxSize and moves the
                            // cursor to its end.
                            if (s.toString().trim().toInt() > maxSize) {
                                customView.findViewById<EditText>(R.id.tv_custom_size).setText(maxSize.toString())
                                customView.findViewById<EditText>(R.id.tv_custom_size).setSelection(customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().length)
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {

                    }
                }
            )

        } else {
            mCustomDialog!!.show()
        }
    }

    private var scale = 1f//字号缩放比例

    //动画类型，0时隐藏速度设置
    private var animation = 0
    private var fontSize = 1//选中当前字号
    private val sizeList = ArrayList<FontSizeBean>()
    private val fontList = ArrayList<SetLanguageBean>()
    private fun setBlack(faceType: String) {
        // Passes true only for the 微软雅黑 file in the cache font directory.
        tv_show_text.setBlack(Constant.getCacheDir(this) + "/.font/微软雅黑.ttf" == faceType)
    }

    private fun toLine(textSize: Int) {
        // Line count is screen height divided by text size, kept as a float. For example, 1920 /
        // 12 = 160.
        tv_show_text.setLines(Constant.getScreenHeight().toFloat() / textSize)
    }

    override fun initEvent() {

    }

}
