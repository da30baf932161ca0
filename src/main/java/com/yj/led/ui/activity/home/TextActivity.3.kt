package com.yj.led.ui.activity.home

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.bean.AnimationBean
import com.yj.led.bean.AroundBean
import com.yj.led.bean.ColorsBean
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.widget.CircleShape
import com.yj.led.widget.GifSurfaceView
import com.yj.led.widget.MyTextView

/**
 * 静态文字界面
 */
class TextActivity : BaseActivity() {
    private var animation = 0
    private var around = 0
    private var bgClassify = 0
    private var bgType = 0
    private var dazzleType = 0
    private var fixedValue = 0
    private var font = 0
    private var fontColor = 0
    private var intervalSize = 0
    private var isLeft = false
    private var isRepeat = false
    private var proId = 0
    private var rotate = 0
    private var tempBgType = 0
    private var typeBg = 0
    private var scale = 1.0f
    private var speed = 10
    private var timeStay = 3
    private var align_horizontal = 1
    private var align_vertical = 1
    private var ahorizontal = "left"
    private var avertical = "top"
    private var modelNormal = 1
    private var resPath = ""
    private var maxSize = 12
    /**
     * These are the candidate text sizes. Only those not above maxSize reach sizeList. 16, at
     * index 1, is preselected.
     */
    private val sList = arrayOf(12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64)
    private var deviceWidth = 64
    private var deviceHeight = 64
    private var fontSize = 1
    private val sizeList: ArrayList<FontSizeBean> = ArrayList()
    private var textColor = 255
    private val colorList: ArrayList<ColorsBean> = ArrayList()
    private val colorArray = arrayListOf(R.color.borderRed, R.color.borderGreen, R.color.borderYellow, R.color.borderBlue, R.color.borderCyan, R.color.borderPurple, R.color.colorWhite)
    /**
     * The order matches colorArray and colorList. The value at index i is the bean.textColor that
     * init maps back to fontColor i.
     */
    val textColorArray = arrayListOf(255, 0xFF00, 0xFFFF, 0xFF0000, 0xFFFF00, 0xFF00FF, 0xFFFFFF)
    private val fontList = ArrayList<SetLanguageBean>()
    private val animationList: ArrayList<AnimationBean> = ArrayList()
    private val aroundList: ArrayList<AroundBean> = ArrayList()
    private var dazzleFlag = false
    private var dazzleBuffer=StringBuffer()

    override fun init() {
        // The intent's device size wins when present. Otherwise the global screen size is used, so
        // the 64 defaults are never read.
        deviceWidth = if (intent.hasExtra("device_width")) intent.getIntExtra("device_width", 64) else Constant.screenWidth
        deviceHeight = if (intent.hasExtra("device_height")) intent.getIntExtra("device_height", 64) else {
            // Template mode previews a quarter of the screen height. For example, 64 becomes 16.
            if (intent.hasExtra("template")) (Constant.screenHeight*0.25).toInt() else Constant.screenHeight
        }
        // Each result is read as [0] for width and [1] for height. The first argument is smaller
        // when a device size came in the intent.
        val size_32 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 48 else 154, 1F, deviceWidth, deviceHeight)
        val size_24 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 36 else 140, 1F, deviceWidth, deviceHeight)
        val size_20 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 32 else 137, 1F, deviceWidth, deviceHeight)
        findViewById<ConstraintLayout>(R.id.cl_text).run {
            val params = layoutParams
            params.height = size_32[1]
            layoutParams = params
        }
        findViewById<GifSurfaceView>(R.id.gif_surfaceView).run {
            val params = layoutParams
            params.width = size_24[0]
            params.height = size_24[1]
            layoutParams = params
        }
        findViewById<MyTextView>(R.id.tv_show_text).run {
            val params = layoutParams
            params.width = size_24[0]
            params.height = size_24[1]
            layoutParams = params
        }
        if (Constant.isCircleDevice) {
            findViewById<CircleShape>(R.id.custom_shape).run {
                visibility = View.VISIBLE
                val params = layoutParams
                params.width = size_24[0]
                params.height = size_24[1]
                layoutParams = params
            }
        } else {
            findViewById<CircleShape>(R.id.custom_shape).visibility = View.GONE
        }
        findViewById<View>(R.id.view_around).run {
            val params = layoutParams
            params.width = size_20[0]
            params.height = size_20[1]
            layoutParams = params
        }
        // The list is rebuilt on every init, so a repeat call does not duplicate entries.
        sizeList.clear()
        // Only the presence of "template_type" matters for 0.33. Its value matters only when above
        // 4, which gives 0.5. With no "template_type" the factor is 0.25.
        val templateFactor = if (intent.hasExtra("template_type") && intent.getIntExtra("template_type", 0) > 4) 0.5 else if (intent.hasExtra("template_type")) 0.33 else 0.25
        // Without a template, the smaller screen side caps the offered sizes. With a template, a
        // fraction of screenHeight caps them in both orientations. Example: screenHeight 64 with
        // factor 0.25 gives maxSize 16, so only 12 and 16 are offered.
        if (Constant.screenHeight > Constant.screenWidth) {
            if (intent.hasExtra("template")) {
                maxSize = (Constant.screenHeight * templateFactor).toInt()
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
            } else {
                maxSize = Constant.screenWidth
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
                // A side longer than 64 is offered as one more size after the fixed steps. For
                // example, a width of 96 gives ..., 60, 64, 96.
                if (Constant.screenWidth > 64) {
                    sizeList.add(FontSizeBean(Constant.screenWidth.toString(), false))
                }
            }
        } else {
            if (intent.hasExtra("template")) {
                maxSize = (Constant.screenHeight * templateFactor).toInt()
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
            } else {
                maxSize = Constant.screenHeight
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
                if (Constant.screenHeight > 64) {
                    sizeList.add(FontSizeBean(Constant.screenHeight.toString(), false))
                }
            }
        }
        // This trailing empty entry is the custom-size slot. It must stay last: a loaded textSize
        // that matches no listed size is written into it, and it becomes the selection.
        sizeList.add(FontSizeBean("", false))
        readLocationFont()
        animationList.add(AnimationBean(R.drawable.icon_animation_immediately_show, R.string.immediately_show, true))
        animationList.add(AnimationBean(R.drawable.icon_animation_up, R.string.up, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lefts, R.string.continuous_left, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lef, R.string.animation_lef, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_down, R.string.down, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_right, R.string.animation_right, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_laser, R.string.laser, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_snow, R.string.snow, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_bubbling, R.string.bubbling, false))
        aroundList.add(AroundBean(R.drawable.border_gray, R.string.none, true))
        aroundList.add(AroundBean(R.drawable.border_red, R.string.red_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_green, R.string.green_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_yellow, R.string.yellow_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_red, R.string.red_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_green, R.string.green_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_yellow, R.string.yellow_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_red, R.string.red_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_green, R.string.green_one_point, false))
        // colorList is cleared first so each init starts with red as the only selected colour.
        colorList.clear()
        colorList.add(ColorsBean(R.drawable.font_color_red, true))
        colorList.add(ColorsBean(R.drawable.font_color_green, false))
        colorList.add(ColorsBean(R.drawable.font_color_yellow, false))
        colorList.add(ColorsBean(R.drawable.font_color_blue, false))
        colorList.add(ColorsBean(R.drawable.font_color_cyan, false))
        colorList.add(ColorsBean(R.drawable.font_color_purple, false))
        colorList.add(ColorsBean(R.drawable.font_color_white, false))
        var dataText = ""
        if (intent.hasExtra("data")) {
            val jsonString = intent.getStringExtra("data")
            val bean = Gson().fromJson(jsonString, TextLocationBean::class.java)
            if (bean != null && bean.text != null) {
                if (intent.hasExtra("id")) {
                    proId = bean.pro_id
                }
                dataText = bean.text
                var isFlag = false
                try {
                    // Empty entries are skipped before toInt(). The catch covers any other
                    // fontSize string that does not parse. In both cases isFlag stays false and
                    // the custom slot is used.
                    for (i in 0 until sizeList.size) {
                        if (sizeList[i].fontSize.isNotEmpty() && bean.textSize == sizeList[i].fontSize.toInt()) {
                            fontSize = i
                            isFlag = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This assumes index 1 holds the default 16 picked when the list was built. That
                // is true whenever maxSize is at least 16.
                sizeList[1].setSelect(false)
                if (!isFlag) {
                    sizeList[sizeList.size - 1].fontSize = bean.textSize.toString()
                    sizeList[sizeList.size - 1].setSelect(true)
                    fontSize = sizeList.size - 1
                } else {
                    sizeList[fontSize].setSelect(true)
                }
                findViewById<TextView>(R.id.tv_text_size).run {
                    text = sizeList[fontSize].fontSize
                }
                // This converts the stored colour int into an index shared by colorList,
                // colorArray and textColorArray. Any value not in the table falls back to white at
                // index 6.
                fontColor = when (bean.textColor) {
                    255 -> { //红
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.red) }
                        0
                    }
                    65280 -> { //绿
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.green) }
                        1
                    }
                    65535 -> { //黄
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.yellow) }
                        2
                    }
                    16711680 -> { //蓝
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.blue) }
                        3
                    }
                    16776960 -> { //青
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.cyan) }
                        4
                    }
                    16711935 -> { //紫
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.purple) }
                        5
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.white) }
                        6
                    }
                }
                findViewById<MyTextView>(R.id.tv_show_text).setTextColor(ContextCompat.getColorStateList(this, colorArray[fontColor]))
                textColor = bean.textColor
                colorList[0].setSelect(false)
                colorList[fontColor].setSelect(true)
                // The old choice is cleared first. If no entry's res equals bean.textFont, font
                // keeps its current value and that entry is chosen again.
                if (font < fontList.size) {
                    fontList[font].setChoose(false)
                }
                for (i in 0 until fontList.size) {
                    if (bean.textFont.equals(fontList[i].res)) {
                        font = i
                        break
                    }
                }
                if (font < fontList.size) {
                    fontList[font].setChoose(true)
                }
                findViewById<TextView>(R.id.tv_text_font).run { text = fontList[font].language }
                val typeface = Typeface.createFromFile(fontList[font].res)
                findViewById<MyTextView>(R.id.tv_show_text).typeface = typeface
                setBlack(fontList[font].res!!)
                isLeft = bean.isLeft
                dazzleType = bean.dazzleType
                // The buffer is emptied before appending, so it only ever holds the loaded
                // bean.color.
                dazzleBuffer.delete(0, dazzleBuffer.toString().length)
                dazzleBuffer.append(bean.color)
                speed = bean.speed
                timeStay = bean.time_stay
                intervalSize = bean.interval
                ahorizontal = bean.a_horizontal
                avertical = bean.a_vertical
                modelNormal = bean.model_normal
                fixedValue = bean.fixed
                rotate = bean.rotate
                typeBg = bean.type_bg
                tempBgType = bean.type_bg
                resPath = bean.path
                bgClassify = if (bean.isGif) 1 else 0
                // Any value other than "left" or "center" maps to 3. The same rule applies to
                // avertical below.
                align_horizontal = when (ahorizontal) {
                    "left" -> {
                        1
                    }
                    "center" -> {
                        2
                    }
                    else -> {
                        3
                    }
                }
                align_vertical = when (avertical) {
                    "top" -> {
                        1
                    }
                    "center" -> {
                        2
                    }
                    else -> {
                        3
                    }
                }
                findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, false)
                findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, false)
                // The colour buffer is handed to the view only for a nonzero dazzleType. The type
                // itself is always set.
                if(dazzleType!=0){
                    findViewById<MyTextView>(R.id.tv_show_text).setDazzleBuffer(bean.color, true)
                }
                findViewById<MyTextView>(R.id.tv_show_text).dazzleType = dazzleType
                // Types 1 to 3 turn dazzleFlag on. Every other type clears it and shows an empty
                // label.
                findViewById<TextView>(R.id.tv_dazzle_color).text = when (dazzleType) {
                    1 -> {
                        dazzleFlag = true
                        getString(R.string.a_text_a_color)
                    }
                    2 -> {
                        dazzleFlag = true
                        getString(R.string.two_word_a_color)
                    }
                    3 -> {
                        dazzleFlag = true
                        getString(R.string.a_line_a_color)
                    }
                    else -> {
                        dazzleFlag = false
                        ""
                    }
                }
                // This converts the stored model_normal into an animationList index. For example,
                // 2 becomes 3 (animation_lef), 13 becomes 6 (laser) and 9 becomes 7 (snow). Any
                // unlisted value becomes 8 (bubbling).
                animation = when (modelNormal) {
                    1 -> {
                        0
                    }
                    2 -> {
                        3
                    }
                    3 -> {
                        5
                    }
                    4 -> {
                        1
                    }
                    5 -> {
                        4
                    }
                    13 -> {
                        6
                    }
                    9 -> {
                        7
                    }
                    else -> {
                        8
                    }
                }
                // When isLeft is set, it overrides the model_normal mapping with index 2
                // (continuous_left) and hides the residence time row. Otherwise the row shows
                // timeStay with an "s" suffix, for example "3s".
                if (isLeft) {
                    isLeft = true
                    animation = 2
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE
                } else {
                    isLeft = false
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_residence_time).run { text = timeStay.toString() + "s" }
                }
                findViewById<TextView>(R.id.tv_animation_way).run {
                    text = getString(animationList[animation].text)
                }
                animationList[0].setSelect(false)
                animationList[animation].setSelect(true)
                hiddenSpeed()
                findViewById<TextView>(R.id.tv_speed).run { text = speed.toString() }
                // This converts the stored fixed value into an aroundList index. For example, 1
                // becomes 4 (red_four_point) and 7 becomes 1 (red_flashing). The value 5 and any
                // other unlisted value become 8.
                around = when (fixedValue) {
                    0 -> {
                        0
                    }
                    1 -> {
                        4
                    }
                    2 -> {
                        5
                    }
                    3 -> {
                        3
                    }
                    4 -> {
                        7
                    }
                    6 -> {
                        6
                    }
                    7 -> {
                        1
                    }
                    8 -> {
                        2
                    }
                    else -> {
                        8
                    }
                }
                findViewById<TextView>(R.id.tv_around_the_border).run {
                    text = getString(aroundList[around].text)
                }
                aroundList[0].setSelect(false)
                aroundList[around].setSelect(true)
                // Index 0 is "none", so the border background is removed rather than drawn with
                // border_gray.
                findViewById<View>(R.id.view_around).run { background = if (around == 0) null else ContextCompat.getDrawable(this@TextActivity, aroundList[around].res) }
                when (align_horizontal) {
                    1 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_up)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_down)
                                }
                            }
                        }
                    }
                    2 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_top)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_down)
                                }
                            }
                        }
                    }
                    3 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_top)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_down)
                                }
                            }
                        }
                    }
                }
                findViewById<Switch>(R.id.switch_butten).run {
                    // The switch is on only for a rotation of exactly 270. Any other value,
                    // including 90, shows it off.
                    isChecked = rotate == 270
                }
                // type_bg 1 becomes bgType 2 (prospects) and 4 becomes 1 (text background).
                // Anything else becomes 0, and no background is loaded.
                bgType = when (typeBg) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.prospects)
                        }
                        2
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.text_background)
                        }
                        1
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.no_style)
                        }
                        0
                    }
                }
                // isRepeat is read from the bean only when a background is in use. Otherwise it
                // keeps its previous value.
                if (bgType > 0) {
                    isRepeat=bean.isRepeat
                    if (bgClassify == 1) {
                        // A GIF background is applied 300 ms later through postDelayed. A static
                        // background is decoded and set right away.
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).postDelayed({
                            findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                            findViewById<GifSurfaceView>(R.id.gif_surfaceView).path = resPath
                        }, 300L)
                    } else {
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                        // For a static background, resPath must name a file inside assets.
                        // assets.open throws if it is absent.
                        val bitmap = BitmapFactory.decodeStream(assets.open(resPath))
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                    }
                }
            }
        } else if (Constant.screenWidth == 32 && Constant.screenHeight == 32 && Constant.isCircleDevice) {
            fontSize = 5
            sizeList[1].setSelect(false)
            sizeList[fontSize].setSelect(true)
            findViewById<TextView>(R.id.tv_text_size).run {
                text = sizeList[fontSize].fontSize
            }
            align_horizontal = 2
            align_vertical = 2
            ahorizontal = "center"
            avertical = "center"
            findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, false)
            findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, false)
            findViewById<TextView>(R.id.tv_align).run {
                text = getString(R.string.align_center_with_center)
            }
        }
        if (intent.hasExtra("template")) {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_text_background).visibility = View.GONE
        }
        // The view's width is read inside post because it is 0 before the first layout pass.
        findViewById<EditText>(R.id.et_text).post {
            // scale is view pixels per device column, reduced by 0.5 or 0.1. Example: a 640 px
            // view on 64 columns gives 10 - 0.5 = 9.5, so size 16 becomes 152 px before conversion
            // to sp.
            scale = if (intent.hasExtra("device_height")) (findViewById<MyTextView>(R.id.tv_show_text).width.toFloat() / deviceWidth) else (findViewById<MyTextView>(R.id.tv_show_text).width.toFloat() / Constant.screenWidth)
            scale -= if (intent.hasExtra("device_height")) 0.5f else 0.1f
            // The selected entry's fontSize must parse here. The empty custom slot is only
            // selected after a loaded size has been written into it.
            findViewById<MyTextView>(R.id.tv_show_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, scale * sizeList[fontSize].fontSize.toFloat()))
            findViewById<EditText>(R.id.et_text).run {
                setText(dataText)
                setSelection(dataText.length)
            }
        }
        // The label shows the intent's size when given. Otherwise it shows the screen size, with
        // template mode using a quarter of the height.
        findViewById<TextView>(R.id.tv_device_screen).run {
            text = if (intent.hasExtra("device_width")) {
                deviceWidth.toString() + "*" + deviceHeight
            } else {
                if (intent.hasExtra("template")) {
                    Constant.screenWidth.toString() + "*" + (Constant.screenHeight * 0.25).toInt()
                } else {
                    Constant.screenWidth.toString() + "*" + Constant.screenHeight
                }
            }
        }
    }

    private fun scale() {
        val scaleX: Int = findViewById<MyTextView>(R.id.tv_show_text).width / Constant.screenWidth
        val scaleY: Int = findViewById<MyTextView>(R.id.tv_show_text).height / Constant.screenHeight
        Math.min(scaleX, scaleY)
    }

}
