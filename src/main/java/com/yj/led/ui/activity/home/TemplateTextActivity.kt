/*
 * Builds and edits a three-row text template (top, center and bottom) in a preview container, then
 * saves it or sends it on. init sizes the preview and rows, fills each row from a
 * TemplateLocationBean passed as JSON in the "data" extra, and posts a pass that derives scale
 * from the laid-out row width to set text sizes. Tapping a row opens TextActivity with that row's
 * TextLocationBean, and onActivityResult stores the returned bean and repaints the row with the
 * same steps init uses. Submit and save both need all three beans, pack them into a type-3
 * TemplateLocationBean, screenshot the preview and store it through DataSaveUtils in a mode picked
 * by the "control" and "speech" extras. proId, newProId and maxShow persist across taps and decide
 * whether a store creates or updates a record.
 */
package com.yj.led.ui.activity.home

import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.widget.MyTemplateTextView2
import kotlinx.android.synthetic.main.activity_template_text.*

import java.io.File

/**
 * 描述：组合文字
 */
class TemplateTextActivity : BaseActivity() {

    /**
     * Row beans stay null until read from the "data" extra or returned by TextActivity; save and
     * submit refuse to proceed while any of the three is null.
     */
    private var locationTopTextBean: TextLocationBean? = null
    private var locationCenterTextBean: TextLocationBean? = null
    private var locationBottomTextBean: TextLocationBean? = null
    /**
     * Set when a store returns 2; after that, when the intent has no "id" extra, both buttons
     * choose saveData or saveShowData over the update calls.
     */
    private var maxShow = false 
    /**
     * Set when a fresh proId is taken on the first store, which sends that store down the create
     * path; it stays set after a result of 1 so a retry creates again.
     */
    private var newProId = false
    /**
     * 0 means no record id yet; filled from the pro_id in "data", or from Constant on the first
     * store when the intent has no "id" extra.
     */
    private var proId = 0
    /**
     * Per-row dazzle type: 0 means the row is drawn in one color taken from textColor, any other
     * value colors it from the bean's color field and is handed to the view through setDazzleType.
     */
    private var dazzleTopType = 0
    private var dazzleCenterType = 0
    private var dazzleBottomType = 0

    /**
     * Indexed by the textColor mapping below; index 6, R.color.colorWhite, is the fallback for any
     * unlisted value.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen,
        R.color.borderYellow, R.color.borderBlue,
        R.color.borderCyan, R.color.borderPurple,
        R.color.colorWhite
    )
    var dazzleTopBuffer = StringBuffer()
    var dazzleCenterBuffer = StringBuffer()
    var dazzleBottomBuffer = StringBuffer()

    /**
     * Runs the sizing first, so the row views have their heights before text is applied, and posts
     * the text-size pass last so it sees measured widths.
     */
    override fun init() {

        // The container is set to twice each of the two values returned here; for example [160,
        // 32] makes it 320 wide by 64 high.
        val maxHeight = ScreenUtils.getMaxHeight(this)

        // 获取布局的真实宽高
        val widthAndHeight = ScreenUtils.getWidthAndHeight(this, 105, 0.33f)

        val templateParams = cl_template_one.layoutParams
        templateParams.width = maxHeight[0] * 2
        templateParams.height = maxHeight[1] * 2
        cl_template_one.layoutParams = templateParams

        // All three rows get the same height, the second value from getWidthAndHeight; their
        // widths are left as the layout defines them.
        val topParams = tv_top_text.layoutParams
        topParams.height = widthAndHeight[1]
        tv_top_text.layoutParams = topParams
        val centerParams = tv_center_text.layoutParams
        centerParams.height = widthAndHeight[1]
        tv_center_text.layoutParams = centerParams
        val bottomParams = tv_bottom_text.layoutParams
        bottomParams.height = widthAndHeight[1]
        tv_bottom_text.layoutParams = bottomParams

        // With a "data" extra the rows are restored from a stored template; without it they start
        // empty and centered.
        if (intent.hasExtra("data")) {

            // textList is read by position as top, center, bottom, so it must hold at least three
            // entries or the indexing below throws.
            val bean =
                Gson().fromJson(intent.getStringExtra("data"), TemplateLocationBean::class.java)

            // Kept so that, when the intent also carries "id", later stores update this same
            // record.
            proId = bean.pro_id

            locationTopTextBean = bean.textList[0]
            locationCenterTextBean = bean.textList[1]
            locationBottomTextBean = bean.textList[2]

            // The !! throws a NullPointerException if the top bean is null, so every textList
            // entry must be present.
            dazzleTopType = locationTopTextBean?.dazzleType!!

            // 左右
            val tvate1 = when (locationTopTextBean?.a_horizontal) {
                "left" -> 1
                "center" -> 2
                else -> 3
            }

            // 上下
            val tvate2 = when (locationTopTextBean?.a_vertical) {
                "top" -> 1
                "center" -> 2
                else -> 3
            }

            // Horizontal codes are "left" to 1, "center" to 2 and anything else, null included, to
            // 3; vertical codes are "top" to 1, "center" to 2, else 3.
            tv_top_text.setHorizontal(tvate1, false)
            tv_top_text.setVertical(tvate2, false)

            // A nonzero dazzle type colors the row from the bean's color field; the top row also
            // receives its lineText here, before its text is set.
            if (dazzleTopType != 0) {
                tv_top_text.setDazzleBuffer(locationTopTextBean?.color, false)
                tv_top_text.setDazzleTextBuffer(locationTopTextBean?.lineText)
            } else {
                // Maps the stored color integer to a colorArray index: 65280 picks index 1,
                // R.color.borderGreen, and any value outside the six listed, null included, picks
                // index 6, R.color.colorWhite.
                val colorIndex = when (locationTopTextBean?.textColor) {
                    255 -> 0
                    65280 -> 1
                    65535 -> 2
                    16711680 -> 3
                    16776960 -> 4
                    16711935 -> 5
                    else -> 6
                }
                tv_top_text.setTextColor(ContextCompat.getColorStateList(this, colorArray[colorIndex]))
            }

            // Text is set after the color so the single-color branch applies to it; setDazzleType
            // follows, the same order onActivityResult uses.
            tv_top_text.text = locationTopTextBean?.text

            tv_top_text.setDazzleType(dazzleTopType)

            dazzleCenterType = locationCenterTextBean?.dazzleType!!

            // 左右
            val tvate3 = when (locationCenterTextBean?.a_horizontal) {
                "left" -> 1
                "center" -> 2
                else -> 3
            }

            // 上下
            val tvate4 = when (locationCenterTextBean?.a_vertical) {
                "top" -> 1
                "center" -> 2
                else -> 3
            }
            tv_center_text.setHorizontal(tvate3, false)
            tv_center_text.setVertical(tvate4, false)

            // Unlike the top row, the center row's lineText is only applied further down, after
            // its typeface.
            if (dazzleCenterType != 0) {
                tv_center_text.setDazzleBuffer(locationCenterTextBean?.color, false)
            } else {
                val colorIndex = when (locationCenterTextBean?.textColor) {
                    255 -> 0
                    65280 -> 1
                    65535 -> 2
                    16711680 -> 3
                    16776960 -> 4
                    16711935 -> 5
                    else -> 6
                }
                tv_center_text.setTextColor(ContextCompat.getColorStateList(this, colorArray[colorIndex]))
            }

            tv_center_text.text = locationCenterTextBean?.text

            tv_center_text.setDazzleType(dazzleCenterType)

            dazzleBottomType = locationBottomTextBean?.dazzleType!!

            // 左右
            val tvate5 = when (locationBottomTextBean?.a_horizontal) {
                "left" -> 1
                "center" -> 2
                else -> 3
            }

            // 上下
            val tvate6 = when (locationBottomTextBean?.a_vertical) {
                "top" -> 1
                "center" -> 2
                else -> 3
            }

            tv_bottom_text.setHorizontal(tvate5, false)
            tv_bottom_text.setVertical(tvate6, false)

            if (dazzleBottomType != 0) {
                tv_bottom_text.setDazzleBuffer(locationBottomTextBean?.color, false)
            } else {
                val colorIndex = when (locationBottomTextBean?.textColor) {
                    255 -> 0
                    65280 -> 1
                    65535 -> 2
                    16711680 -> 3
                    16776960 -> 4
                    16711935 -> 5
                    else -> 6
                }
                tv_bottom_text.setTextColor(ContextCompat.getColorStateList(this, colorArray[colorIndex]))
            }

            tv_bottom_text.text = locationBottomTextBean?.text

            tv_bottom_text.setDazzleType(dazzleBottomType)

            // A font is loaded only when textFont names an existing file; otherwise the view keeps
            // its current typeface.
            if (File(locationTopTextBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationTopTextBean!!.textFont)
                tv_top_text.typeface = typeFace
            }

            if (File(locationCenterTextBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                tv_center_text.typeface = typeFace
            }

            if (File(locationBottomTextBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationBottomTextBean!!.textFont)
                tv_bottom_text.typeface = typeFace
            }

            // lineText is applied last for all three rows, after text and typeface are in place.
            tv_top_text.setDazzleTextBuffer(locationTopTextBean?.lineText)
            tv_center_text.setDazzleTextBuffer(locationCenterTextBean?.lineText)
            tv_bottom_text.setDazzleTextBuffer(locationBottomTextBean?.lineText)

        } else {

            // Without saved data every row is centered both ways; the beans stay null, so save and
            // submit only toast until each row has been edited.
            tv_top_text.setHorizontal(2, true)
            tv_top_text.setVertical(2, true)

            tv_center_text.setHorizontal(2, true)
            tv_center_text.setVertical(2, true)
            
            tv_bottom_text.setHorizontal(2, true)
            tv_bottom_text.setVertical(2, true)

        }

        // post defers this until after layout so tv_top_text.width is measured; scale is that
        // width over Constant.screenWidth minus 0.3, e.g. width 640 and screenWidth 128 give 5.0 -
        // 0.3 = 4.7.
        tv_top_text.post(Runnable {
            scale = tv_top_text.width / Constant.screenWidth.toFloat() - 0.3f

            // Each row's stored pixel size is multiplied by scale and converted to sp; a textSize
            // of 16 with scale 4.7 becomes 75.2 px before px2sp.
            if (intent.hasExtra("data")) {
                tv_top_text.textSize =
                    (DensityUtils.px2sp(this, locationTopTextBean?.textSize!! * 1.0f * scale ))
                tv_center_text.textSize =
                    (DensityUtils.px2sp(this, locationCenterTextBean?.textSize!! * 1.0f * scale))
                tv_bottom_text.textSize =
                    (DensityUtils.px2sp(this, locationBottomTextBean?.textSize!! * scale * 1.0f))

            } else {
                // Empty rows use a base size of 8, so with scale 4.7 they get 37.6 px before
                // px2sp.
                tv_top_text.textSize =
                    (DensityUtils.px2sp(this, 8 * scale ))
                tv_center_text.textSize =
                    (DensityUtils.px2sp(this, 8 * scale))
                tv_bottom_text.textSize =
                    (DensityUtils.px2sp(this, 8 * scale))

            }


        })

    }

    /**
     * Stays 1.0 until the posted pass in init runs; onActivityResult reads whatever value is
     * current when a result arrives.
     */
    private var scale = 1.0f
    override fun getLayoutId(): Int {
        return R.layout.activity_template_text
    }

    override fun initEvent() {


    }

    /**
     * Wires the header and the click handlers; all store logic runs from the submit and save
     * listeners.
     */
    override fun findView() {

        iv_base_back.setOnClickListener {
            finish()
        }
        // The right header icon is the save button handled at the end of this method.
        tv_base_title.text = getString(R.string.home_classify_combination)
        tv_base_right.setImageResource(R.drawable.icon_save)



        // Marks only this row's indicator view as selected, then opens TextActivity with the
        // current bean as JSON if one exists; the request code tells onActivityResult which row
        // the result belongs to.
        tv_top_text.setOnClickListener {
            view_one.isSelected = true
            view_two.isSelected = false
            view_three.isSelected = false

            val intent = Intent(this, TextActivity::class.java)
            if (locationTopTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationTopTextBean))
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 3)
            startActivityForResult(intent, GO_TOP_TEXT)
        }

        // Same as the top row, but selects view_two and uses GO_CENTER_TEXT.
        tv_center_text.setOnClickListener {
            view_one.isSelected = false
            view_two.isSelected = true
            view_three.isSelected = false

            val intent = Intent(this, TextActivity::class.java)
            if (locationCenterTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationCenterTextBean))
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 3)
            startActivityForResult(intent, GO_CENTER_TEXT)
        }


        // Same as the top row, but selects view_three and uses GO_BOTTOM_TEXT.
        tv_bottom_text.setOnClickListener {
            view_one.isSelected = false
            view_two.isSelected = false
            view_three.isSelected = true

            val intent = Intent(this, TextActivity::class.java)
            if (locationBottomTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationBottomTextBean))
            }

            intent.putExtra("template", true)
            intent.putExtra("template_type", 3)
            startActivityForResult(intent, GO_BOTTOM_TEXT)
        }
        // Submit first needs Constant.wifiContent to be true; otherwise it toasts and stops before
        // touching any state.
        tv_submit.setOnClickListener {
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }

            // All three rows must have been loaded or edited; otherwise a toast asks for text.
            if (locationTopTextBean != null && locationCenterTextBean != null && locationBottomTextBean != null) {

                val list = ArrayList<TextLocationBean>()

                list.add(locationTopTextBean!!)
                list.add(locationCenterTextBean!!)
                list.add(locationBottomTextBean!!)

                // The list order top, center, bottom is the order init reads back by index.
                val bean = TemplateLocationBean()
                bean.type = 3
                bean.textList = list.toMutableList()


                if (intent.hasExtra("control")) {

                    // 显示屏
                    bean.pro_id =
                        if (intent.hasExtra("id")) {
                            proId
                        } else {
                            // With no "id" extra and no proId yet, a new id comes from
                            // Constant.getShowProId and newProId marks it so the create path runs;
                            // later taps reuse this proId.
                            if (proId == 0) {
                                proId = Constant.getShowProId()
                                newProId = true
                            }
                            proId
                        }
                    // The screenshot is taken after pro_id is fixed and stored alongside the JSON.
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    val data = Gson().toJson(bean)
                    // A store returns 0, 1 or 2, which the save button reports as success, failure
                    // and more than the maximum.
                    val result = if (intent.hasExtra("id")) {
                        DataSaveUtils.updateShowData(data, proId, imgPath)
                    } else {
                        if (newProId || maxShow) {
                            DataSaveUtils.saveShowData(data, 4, false, bean.pro_id, imgPath)
                        } else {
                            DataSaveUtils.updateShowData(data, proId, imgPath)

                        }

                    }
                    // Cleared unless the attempt failed, so the create path is taken only until
                    // the record is created unless maxShow is set.
                    if (result != 1) newProId = false
                    // Submit only records the maxShow state from the result and opens
                    // SendShowActivity whatever the store returned.
                    if (result == 2) {
                        maxShow = true
                    }

                    // Hands SendShowActivity the serialized template, the record id, type 4,
                    // template_type 3 and the control flag.
                    startActivity(
                        Intent(
                            this,
                            SendShowActivity::class.java
                        )
                            .putExtra("type", 4)
                            .putExtra("isGif", false)
                            .putExtra("bean", data)
                            .putExtra("pro_id", proId)
                            .putExtra("template_type", 3)
                            .putExtra("control", true)
                    )


                } else if (intent.hasExtra("speech")) {
                    // The speech mode takes the id from the "id" extra, 137 when absent, and
                    // leaves proId, newProId and maxShow untouched.
                    bean.pro_id = intent.getIntExtra("id", 137)
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    var data = Gson().toJson(bean)
                    // The speechShowData result is not checked here; SendShowActivity opens
                    // regardless.
                    DataSaveUtils.speechShowData(
                        data,
                        4,
                        false,
                        bean.pro_id,
                        imgPath,
                        intent.getStringExtra("name")
                    )
                    startActivity(
                        Intent(
                            this,
                            SendShowActivity::class.java
                        )
                            .putExtra("type", 4)
                            .putExtra("isGif", false)
                            .putExtra("bean", data)
                            .putExtra("pro_id", bean.pro_id)
                            .putExtra("template_type", 3)
                            .putExtra("speech", true)
                            .putExtra("name", intent.getStringExtra("name"))

                    )

                } else {
                    // The default mode matches the control mode but takes new ids from
                    // Constant.getProId and stores through saveData and updateData.
                    bean.pro_id =
                        if (intent.hasExtra("id")) {
                            proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.getProId(this)
                                newProId = true
                            }
                            proId
                        }

                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    val data = Gson().toJson(bean)
                    val result = if (intent.hasExtra("id")) {
                        DataSaveUtils.updateData(data, proId, imgPath)
                    } else {
                        if (newProId || maxShow) {
                            DataSaveUtils.saveData(data, 4, false, bean.pro_id, imgPath)
                        } else {
                            DataSaveUtils.updateData(data, proId, imgPath)

                        }

                    }
                    if (result != 1) newProId = false
                    if (result == 2) {
                        maxShow = true
                    }

                    // Unlike the other modes, no control or speech flag is passed on.
                    startActivity(
                        Intent(
                            this,
                            SendShowActivity::class.java
                        )
                            .putExtra("type", 4)
                            .putExtra("isGif", false)
                            .putExtra("bean", data)
                            .putExtra("pro_id", proId)
                            .putExtra("template_type", 3)
                    )
                }

            } else {
                // Shown when any of the three row beans is still null.
                ToastUtil.showToast(this, getString(R.string.edit_text_to_send))
            }

        }

        // Mirrors submit's three modes, without the wifi check, and reports the store result
        // instead of opening SendShowActivity.
        tv_base_right.setOnClickListener {
            if (locationTopTextBean != null && locationCenterTextBean != null && locationBottomTextBean != null) {

                val list = ArrayList<TextLocationBean>()

                list.add(locationTopTextBean!!)
                list.add(locationCenterTextBean!!)
                list.add(locationBottomTextBean!!)

                val bean = TemplateLocationBean()
                bean.type = 3
                bean.textList = list.toMutableList()


                if (intent.hasExtra("control")) {

                    // 显示屏
                    bean.pro_id =
                        if (intent.hasExtra("id")) {
                            proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.getShowProId()
                                newProId = true
                            }
                            proId
                        }
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    val data = Gson().toJson(bean)
                    val result = if (intent.hasExtra("id")) {
                        DataSaveUtils.updateShowData(data, proId, imgPath)
                    } else {
                        // newProId, or maxShow set on result 2, chooses create over update.
                        if (newProId || maxShow) {
                            DataSaveUtils.saveShowData(data, 4, false, bean.pro_id, imgPath)
                        } else {
                            DataSaveUtils.updateShowData(data, proId, imgPath)

                        }

                    }
                    if (result != 1) newProId = false
                    // 0 toasts success and closes the screen; 1 keeps it open for a retry; 2 sets
                    // maxShow and toasts the limit message.
                    when (result) {
                        0 -> {
                            ToastUtil.showToast(this, getString(R.string.save_success))
                            this.finish()

                        }
                        1 -> {
                            ToastUtil.showToast(this, getString(R.string.save_fail))

                        }
                        2 -> {
                            maxShow = true

                            ToastUtil.showToast(this, getString(R.string.more_than_max))


                        }
                    }

                } else if (intent.hasExtra("speech")) {
                    bean.pro_id = intent.getIntExtra("id", 137)
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    var data = Gson().toJson(bean)
                    // Unlike submit, the speech store's result is checked here and handled with
                    // the same three codes.
                    val result = DataSaveUtils.speechShowData(
                        data,
                        4,
                        false,
                        bean.pro_id,
                        imgPath,
                        intent.getStringExtra("name")
                    )
                    when (result) {
                        0 -> {
                            ToastUtil.showToast(this, getString(R.string.save_success))
                            this.finish()

                        }
                        1 -> {
                            ToastUtil.showToast(this, getString(R.string.save_fail))

                        }
                        2 -> {
                            // maxShow is set here too, but the speech mode never reads it.
                            maxShow = true

                            ToastUtil.showToast(this, getString(R.string.more_than_max))


                        }
                    }

                } else {
                    // Same id choice as submit's default mode: Constant.getProId supplies a new id
                    // only while proId is 0.
                    bean.pro_id =
                        if (intent.hasExtra("id")) {
                            proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.getProId(this)
                                newProId = true
                            }
                            proId
                        }

                    val imgPath =
                        ScreenShotsUtils.viewShotSave(cl_template_one, this) //返回图片路径

                    val data = Gson().toJson(bean)

                    val result = if (intent.hasExtra("id")) {
                        DataSaveUtils.updateData(data, proId, imgPath)
                    } else {
                        if (newProId || maxShow) {
                            DataSaveUtils.saveData(data, 4, false, bean.pro_id, imgPath)
                        } else {
                            DataSaveUtils.updateData(data, proId, imgPath)

                        }

                    }
                    if (result != 1) newProId = false
                    // Same result handling as the control mode above: only 0 closes the screen.
                    when (result) {
                        0 -> {
                            ToastUtil.showToast(this, getString(R.string.save_success))
                            this.finish()

                        }
                        1 -> {
                            ToastUtil.showToast(this, getString(R.string.save_fail))

                        }
                        2 -> {
                            maxShow = true

                            ToastUtil.showToast(this, getString(R.string.more_than_max))


                        }
                    }
                }


            } else {

                // Shown when any row bean is missing; nothing is stored.
                ToastUtil.showToast(this, getString(R.string.edit_text_to_save))

            }


        }

    }


    private fun setDazzleText(
        text: String,
        dazzleBuffer: StringBuffer,
        dazzleType: Int,
        textView: TextView
    ) {

        val spannableString = SpannableString(text)

        if (dazzleBuffer.length > 0) {
            // 一共读多少个字
            val count = text.length / dazzleType
            // 字符串转化为数组
            val dazzleTopStringBuffer = dazzleBuffer.toString()
            val splitList = dazzleTopStringBuffer.split(",").dropLastWhile { it.isEmpty() }
            val dazzleTopArray = splitList.toTypedArray()
            for (i in 0 until count) {
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            colorArray[dazzleTopArray[i].toInt()]
                        )
                    ), i * dazzleType, dazzleType * i + dazzleType, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            if (count > 0 && (count * dazzleType < text.length)) {
                // 有小数点
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            colorArray[dazzleTopArray[dazzleTopArray.size - 1].toInt()]
                        )
                    ), count * dazzleType + 1, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            textView.text = spannableString
        }
    }

    /**
     * Only RESULT_OK with data is handled; a cancelled edit leaves the row and its bean unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                // The returned "data" extra must be a serialized TextLocationBean, or the cast
                // throws; it replaces the bean that save and submit will store.
                GO_TOP_TEXT -> {
                    // 上面文字
                    locationTopTextBean = data.getSerializableExtra("data") as TextLocationBean

                    // Uses the current scale, so a result arriving before init's posted pass ran
                    // would be sized with 1.0.
                    tv_top_text.textSize =
                        (DensityUtils.px2sp(this, locationTopTextBean?.textSize!! * 1.0f * scale))

                    // Font, alignment and color steps repeat init's logic for this row.
                    if (File(locationTopTextBean!!.textFont).exists()) {
                        val typeFace = Typeface.createFromFile(locationTopTextBean!!.textFont)
                        tv_top_text.typeface = typeFace
                    }

                    dazzleTopType = locationTopTextBean?.dazzleType!!

                    // 左右
                    val tvate1 = when (locationTopTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }

                    // 上下
                    val tvate2 = when (locationTopTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }

                    tv_top_text.setHorizontal(tvate1, false)
                    tv_top_text.setVertical(tvate2, false)

                    // As in init, a nonzero dazzle type takes colors from the bean's color field,
                    // otherwise textColor maps into colorArray.
                    if (dazzleTopType != 0) {
                        tv_top_text.setDazzleBuffer(locationTopTextBean?.color, false)
                        tv_top_text.setDazzleTextBuffer(locationTopTextBean?.lineText)
                    } else {
                        val colorIndex = when (locationTopTextBean?.textColor) {
                            255 -> 0
                            65280 -> 1
                            65535 -> 2
                            16711680 -> 3
                            16776960 -> 4
                            16711935 -> 5
                            else -> 6
                        }
                        tv_top_text.setTextColor(
                            ContextCompat.getColorStateList(
                                this,
                                colorArray[colorIndex]
                            )
                        )
                    }

                    // Text, then dazzle type, then lineText, in the same order init applies them.
                    tv_top_text.text = locationTopTextBean?.text

                    tv_top_text.setDazzleType(dazzleTopType)

                    tv_top_text.setDazzleTextBuffer(locationTopTextBean?.lineText)


                }
                // Same steps as the top row, applied to the center view and its fields.
                GO_CENTER_TEXT -> {
                    locationCenterTextBean = data.getSerializableExtra("data") as TextLocationBean

                    tv_center_text.textSize =
                        (DensityUtils.px2sp(this, locationCenterTextBean?.textSize!! * 1.0f * scale))

                    if (File(locationCenterTextBean!!.textFont).exists()) {
                        val typeFace = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                        tv_center_text.typeface = typeFace
                    }

                    dazzleCenterType = locationCenterTextBean?.dazzleType!!

                    // 左右
                    val tvate3 = when (locationCenterTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }

                    // 上下
                    val tvate4 = when (locationCenterTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    tv_center_text.setHorizontal(tvate3, false)
                    tv_center_text.setVertical(tvate4, false)

                    if (dazzleCenterType != 0) {
                        tv_center_text.setDazzleBuffer(locationCenterTextBean?.color, false)
                    } else {
                        val colorIndex = when (locationCenterTextBean?.textColor) {
                            255 -> 0
                            65280 -> 1
                            65535 -> 2
                            16711680 -> 3
                            16776960 -> 4
                            16711935 -> 5
                            else -> 6
                        }
                        tv_center_text.setTextColor(
                            ContextCompat.getColorStateList(
                                this,
                                colorArray[colorIndex]
                            )
                        )
                    }

                    tv_center_text.text = locationCenterTextBean?.text

                    tv_center_text.setDazzleType(dazzleCenterType)

                    tv_center_text.setDazzleTextBuffer(locationCenterTextBean?.lineText)

                }
                // Same steps as the top row, applied to the bottom view and its fields.
                GO_BOTTOM_TEXT -> {

                    locationBottomTextBean = data.getSerializableExtra("data") as TextLocationBean

                    tv_bottom_text.textSize =
                        (DensityUtils.px2sp(this, locationBottomTextBean?.textSize!! * 1.0f * scale))

                    if (File(locationBottomTextBean!!.textFont).exists()) {
                        val typeFace = Typeface.createFromFile(locationBottomTextBean!!.textFont)
                        tv_bottom_text.typeface = typeFace
                    }

                    dazzleBottomType = locationBottomTextBean?.dazzleType!!

                    // 左右
                    val tvate5 = when (locationBottomTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }

                    // 上下
                    val tvate6 = when (locationBottomTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }

                    tv_bottom_text.setHorizontal(tvate5, false)
                    tv_bottom_text.setVertical(tvate6, false)

                    if (dazzleBottomType != 0) {
                        tv_bottom_text.setDazzleBuffer(locationBottomTextBean?.color, false)
                    } else {
                        val colorIndex = when (locationBottomTextBean?.textColor) {
                            255 -> 0
                            65280 -> 1
                            65535 -> 2
                            16711680 -> 3
                            16776960 -> 4
                            16711935 -> 5
                            else -> 6
                        }
                        tv_bottom_text.setTextColor(
                            ContextCompat.getColorStateList(
                                this,
                                colorArray[colorIndex]
                            )
                        )
                    }

                    tv_bottom_text.text = locationBottomTextBean?.text

                    tv_bottom_text.setDazzleType(dazzleBottomType)

                    tv_bottom_text.setDazzleTextBuffer(locationBottomTextBean?.lineText)

                }
            }
        }

    }

    /**
     * Three distinct request codes, one per row, used to route results from TextActivity to the
     * matching row.
     */
    companion object {
        const val GO_TOP_TEXT = 0x903
        const val GO_CENTER_TEXT = 0x904
        const val GO_BOTTOM_TEXT = 0x905
    }
}
