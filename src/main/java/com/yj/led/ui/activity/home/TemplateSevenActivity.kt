/*
 * Lets the user fill two text areas of a two-text template, preview them on screen, then save the
 * template or send it. Tapping either area opens TextActivity for a result. onActivityResult
 * stores the returned TextLocationBean and restyles the matching MyTemplateTextView3. The save and
 * submit buttons put both beans, in a fixed order, into a TemplateLocationBean of type 7, take a
 * screenshot of the layout, serialize the bean with Gson and store it through DataSaveUtils,
 * choosing a route from the "control", "speech" and "id" intent extras. init rebuilds both views
 * from a "data" extra when an existing item is opened, and measures the scale that turns stored
 * text sizes into on-screen sizes. proId, newProId and maxShow outlive single presses and decide
 * whether a later save updates an item or stores a new one.
 */
package com.yj.led.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.yj.led.widget.MyTemplateTextView3

import java.io.File

class TemplateSevenActivity : BaseActivity() {

    /**
     * Request codes for startActivityForResult. onActivityResult acts on GO_TEXT and GO_TEXT2
     * only, each tied to one text area; any other code falls through its when without effect.
     */
    companion object {
        const val GO_TEXT = 2304
        const val GO_PICTURE = 2305
        const val GO_GIF = 2306
        const val GO_TEXT2 = 2307
    }

    /**
     * Item id used for saves. 0 means none yet. It is loaded from the "data" JSON in init, or
     * assigned on the first press from Constant.showProId (control mode) or Constant.getProId
     * (plain mode). The speech mode never writes it.
     */
    private var proId = 0
    var dazzleBuffer = StringBuffer()
    /**
     * Becomes true once a save returns 2. While true, presses on an item opened without an "id"
     * extra take the saveShowData/saveData route instead of the update route.
     */
    private var maxShow = false
    /**
     * True from the moment this screen assigns a fresh proId until a save returns something other
     * than 1. While true, the next save stores a new item instead of updating.
     */
    private var newProId = false

    /**
     * Settings of the first text area. It stays null until loaded from "data" or returned by
     * TextActivity. Save and submit refuse to run while it or the second bean is null.
     */
    private var locationTextBean: TextLocationBean? = null

    /**
     * Settings of the second text area, kept the same way as locationTextBean and stored at index
     * 1 of textList.
     */
    private var locationCenterTextBean: TextLocationBean? = null

    /**
     * Factor that converts stored pixel text sizes to preview sizes. It stays 1 until the post
     * block in init measures the first view.
     */
    private var scale = 1f

    /**
     * Copy of the first bean's dazzleType. A nonzero value makes the view take its color from
     * setDazzleBuffer, and colorArray is not used.
     */
    private var dazzleType = 0
    private var dazzleType2 = 0

    /**
     * Indexed by the textColor mapping used in init and onActivityResult. Indexes 0 to 5 answer
     * six exact values, and index 6 is the fallback for any other value.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen, R.color.borderYellow
        , R.color.borderBlue, R.color.borderCyan, R.color.borderPurple
        , R.color.colorWhite
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_template_seven
    }

    /**
     * Wires the header, the two text-area editors, the save button and the submit button. Every
     * action here reads the bean fields that init and onActivityResult fill.
     */
    override fun findView() {
        // Leaves without saving, so edits not yet saved are dropped.
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title)
            .text = getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Sends the current bean as JSON when there is one, so the editor opens prefilled. The
        // fixed extras are the same for both areas. The edited bean comes back in onActivityResult
        // under GO_TEXT.
        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setOnClickListener {
            startActivityForResult(Intent(this@TemplateSevenActivity
                , TextActivity::class.java).also { intent ->
                if (locationTextBean != null) {
                    intent.putExtra(
                        "data", Gson().toJson(locationTextBean)
                    )
                }
                intent.putExtra("template", true)
                intent.putExtra("template_type", 5)
                intent.putExtra("device_width", 160)
                intent.putExtra("device_height", 16)
            }, GO_TEXT)
        }
        // Same launch for the second area. Its result is routed by GO_TEXT2 into
        // locationCenterTextBean.
        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setOnClickListener {
            startActivityForResult(Intent(this@TemplateSevenActivity
                , TextActivity::class.java).also { intent ->
                if (locationCenterTextBean != null) {
                    intent.putExtra(
                        "data", Gson().toJson(locationCenterTextBean)
                    )
                }
                intent.putExtra("template", true)
                intent.putExtra("template_type", 5)
                intent.putExtra("device_width", 160)
                intent.putExtra("device_height", 16)
            }, GO_TEXT2)
        }
        // Save button. It checks both beans, builds the type-7 bean, stores it by one of three
        // modes and reacts to the save result code with a toast. It finishes the screen only on 0.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // Both entries are needed, because init reads textList[0] and textList[1] back by
            // index.
            if (locationTextBean == null || locationCenterTextBean == null) {
                ToastUtil.showToast(
                    this@TemplateSevenActivity
                    , getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            // Order matters: index 0 is the first area and index 1 the second, matching how init
            // reads them.
            ArrayList<TextLocationBean>().also { list ->
                list.add(locationTextBean!!)
                list.add(locationCenterTextBean!!)
                TemplateLocationBean().apply {
                    type = 7
                    textList = list.toMutableList()
                    // The "control" mode stores through updateShowData/saveShowData and takes
                    // fresh ids from Constant.showProId.
                    if (this@TemplateSevenActivity.intent.hasExtra("control")) {
                        // With an "id" extra the item already exists, so the proId loaded in init
                        // is reused. Without it, the first press takes a new id and sets newProId,
                        // and later presses keep that same proId.
                        pro_id = if (this@TemplateSevenActivity.intent.hasExtra("id")){
                            proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.showProId
                                newProId = true
                            }
                            proId
                        }
                        // The screenshot is taken before serializing, and its result is stored
                        // alongside the JSON.
                        val pictureUrl = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_seven)
                            , this@TemplateSevenActivity
                        )
                        // Inside apply, this is the TemplateLocationBean, so the JSON carries
                        // type, textList and the pro_id just set.
                        val json = Gson().toJson(this)
                        // Trace without "id": the first press moves proId from 0 to a new id and
                        // sets newProId, so saveShowData runs with 4. If it returns 2, maxShow
                        // turns on and the next press stores a new item again. If it returns 0,
                        // the screen finishes.
                        val isSave = if (this@TemplateSevenActivity.intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(
                                json, proId, false,pictureUrl
                            )
                        } else {
                            if (!newProId && !maxShow) {
                                DataSaveUtils.updateShowData(
                                    json, proId, false,pictureUrl
                                )
                            } else {
                                DataSaveUtils.saveShowData(
                                    json, 4, false, pro_id,pictureUrl
                                )
                            }
                        }
                        // This is cleared unless the attempt failed, so after a stored save the
                        // next press updates proId unless maxShow has been set.
                        if (isSave != 1) newProId = false
                        // 0 means stored, so the screen finishes. 1 means failed, and the screen
                        // stays for another try. 2 sets maxShow. Any other value shows nothing.
                        when (isSave) {
                            0 -> {
                                ToastUtil.showToast(
                                    this@TemplateSevenActivity
                                    , getString(R.string.save_success)
                                )
                                finish()
                            }
                            1 -> {
                                ToastUtil.showToast(
                                    this@TemplateSevenActivity
                                    , getString(R.string.save_fail)
                                )
                            }
                            2 -> {
                                maxShow = true
                                ToastUtil.showToast(
                                    this@TemplateSevenActivity
                                    , getString(R.string.more_than_max)
                                )
                            }
                        }
                    } else {
                        // The speech mode takes pro_id from the "id" extra, with 135 when it is
                        // absent. It leaves proId and newProId untouched and always calls
                        // speechShowData, passing the "name" extra.
                        if (this@TemplateSevenActivity.intent.hasExtra("speech")) {
                            pro_id = this@TemplateSevenActivity.intent.getIntExtra("id", 135)
                            val pictureUrl = ScreenShotsUtils.viewShotSave(
                                findViewById<ConstraintLayout>(R.id.cl_template_seven)
                                , this@TemplateSevenActivity
                            )
                            val json = Gson().toJson(this)
                            when (DataSaveUtils.speechShowData(
                                json, 4, false, pro_id, pictureUrl
                                , this@TemplateSevenActivity.intent.getStringExtra("name")
                            )) {
                                0 -> {
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.save_success)
                                    )
                                    finish()
                                }
                                1 -> {
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.save_fail)
                                    )
                                }
                                2 -> {
                                    maxShow = true
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.more_than_max)
                                    )
                                }
                            }
                        } else {
                            // The plain mode repeats the control flow but takes ids from
                            // Constant.getProId and stores through updateData/saveData.
                            pro_id = if (this@TemplateSevenActivity.intent.hasExtra("id")){
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.getProId(this@TemplateSevenActivity)
                                    newProId = true
                                }
                                proId
                            }
                            val pictureUrl = ScreenShotsUtils.viewShotSave(
                                findViewById<ConstraintLayout>(R.id.cl_template_seven)
                                , this@TemplateSevenActivity
                            )
                            val json = Gson().toJson(this)
                            // Same choice as in control mode: an existing item, or a press after a
                            // successful store, updates. A fresh id or a set maxShow stores a new
                            // item.
                            val isSave = if (this@TemplateSevenActivity.intent.hasExtra("id")) {
                                DataSaveUtils.updateData(
                                    json, proId, false,pictureUrl
                                )
                            } else {
                                if (!newProId && !maxShow) {
                                    DataSaveUtils.updateData(
                                        json, proId, false,pictureUrl
                                    )
                                } else {
                                    DataSaveUtils.saveData(
                                        json, 4, false, pro_id,pictureUrl
                                    )
                                }
                            }
                            if (isSave != 1) newProId = false
                            when (isSave) {
                                0 -> {
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.save_success)
                                    )
                                    finish()
                                }
                                1 -> {
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.save_fail)
                                    )
                                }
                                2 -> {
                                    maxShow = true
                                    ToastUtil.showToast(
                                        this@TemplateSevenActivity
                                        , getString(R.string.more_than_max)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Submit button. It needs Constant.wifiContent and both beans. It saves the same way as
        // the save button but shows no save toast and never finishes, then always opens
        // SendShowActivity with the JSON.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (!Constant.wifiContent) {
                ToastUtil.showToast(
                    this@TemplateSevenActivity
                    , getString(R.string.unconnected_device)
                )
                return@setOnClickListener
            }
            if (locationTextBean == null || locationCenterTextBean == null) {
                ToastUtil.showToast(
                    this@TemplateSevenActivity
                    , getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            ArrayList<TextLocationBean>().also { list ->
                list.add(locationTextBean!!)
                list.add(locationCenterTextBean!!)
                TemplateLocationBean().apply {
                    type = 7
                    textList = list.toMutableList()
                    // Control-mode id and save choice match the save button's control branch.
                    if (this@TemplateSevenActivity.intent.hasExtra("control")) {
                        pro_id = if (this@TemplateSevenActivity.intent.hasExtra("id")){
                            proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.showProId
                                newProId = true
                            }
                            proId
                        }
                        val pictureUrl = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_seven)
                            , this@TemplateSevenActivity
                        )
                        val json = Gson().toJson(this)
                        val isSave = if (this@TemplateSevenActivity.intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(
                                json, proId, false,pictureUrl
                            )
                        } else {
                            if (!newProId && !maxShow) {
                                DataSaveUtils.updateShowData(
                                    json, proId, false,pictureUrl
                                )
                            } else {
                                DataSaveUtils.saveShowData(
                                    json, 4, false, pro_id,pictureUrl
                                )
                            }
                        }
                        if (isSave != 1) newProId = false
                        // A failed save (1) does not stop the send. The JSON built here is passed
                        // on either way.
                        if (isSave == 2) {
                            maxShow = true
                        }
                        // The "pro_id" extra reads the proId field. In this branch it equals the
                        // pro_id just put into the JSON.
                        startActivity(
                            Intent(
                                this@TemplateSevenActivity
                                , SendShowActivity::class.java
                            ).putExtra("type", 4)
                                .putExtra("isGif", false)
                                .putExtra(
                                    "bean", json
                                )
                                .putExtra("pro_id", proId)
                                .putExtra("template_type", 7)
                                .putExtra("control", true)
                        )
                    } else {
                        if (this@TemplateSevenActivity.intent.hasExtra("speech")) {
                            // The speech branch ignores the result of speechShowData, so the send
                            // goes ahead whatever it returns.
                            pro_id = this@TemplateSevenActivity.intent.getIntExtra("id", 135)
                            val pictureUrl = ScreenShotsUtils.viewShotSave(
                                findViewById<ConstraintLayout>(R.id.cl_template_seven)
                                , this@TemplateSevenActivity
                            )
                            val json = Gson().toJson(this)
                            DataSaveUtils.speechShowData(
                                json, 4, false, pro_id, pictureUrl
                                , this@TemplateSevenActivity.intent.getStringExtra("name")
                            )
                            // Passes the intent's id, or 135, together with the speech flag and
                            // the name, so SendShowActivity gets the same mode.
                            startActivity(
                                Intent(
                                    this@TemplateSevenActivity
                                    , SendShowActivity::class.java
                                ).putExtra("type", 4)
                                    .putExtra("isGif", false)
                                    .putExtra(
                                        "bean", json
                                    )
                                    .putExtra("pro_id", pro_id)
                                    .putExtra("template_type", 7)
                                    .putExtra("speech", true)
                                    .putExtra("name", this@TemplateSevenActivity.intent.getStringExtra("name"))
                            )
                        } else {
                            // Plain-mode id choice, the same as the save button's plain branch.
                            pro_id = if (this@TemplateSevenActivity.intent.hasExtra("id")){
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.getProId(this@TemplateSevenActivity)
                                    newProId = true
                                }
                                proId
                            }
                            val pictureUrl = ScreenShotsUtils.viewShotSave(
                                findViewById<ConstraintLayout>(R.id.cl_template_seven)
                                , this@TemplateSevenActivity
                            )
                            val json = Gson().toJson(this)
                            val isSave = if (this@TemplateSevenActivity.intent.hasExtra("id")) {
                                DataSaveUtils.updateData(
                                    json, proId, false,pictureUrl
                                )
                            } else {
                                if (!newProId && !maxShow) {
                                    DataSaveUtils.updateData(
                                        json, proId, false,pictureUrl
                                    )
                                } else {
                                    DataSaveUtils.saveData(
                                        json, 4, false, pro_id,pictureUrl
                                    )
                                }
                            }
                            if (isSave != 1) newProId = false
                            if (isSave == 2) {
                                maxShow = true
                            }
                            // No "control" or "speech" flag is added here, which marks the plain
                            // mode for SendShowActivity.
                            startActivity(
                                Intent(
                                    this@TemplateSevenActivity
                                    , SendShowActivity::class.java
                                ).putExtra("type", 4)
                                    .putExtra("isGif", false)
                                    .putExtra(
                                        "bean", json
                                    )
                                    .putExtra("pro_id", proId)
                                    .putExtra("template_type", 7)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * With a "data" extra, parses the stored TemplateLocationBean and applies both entries to the
     * views. Without it, centers both empty areas. In both cases it then posts the text-size
     * setup, which needs the laid-out width.
     */
    override fun init() {
        if (intent.hasExtra("data")) {
            Gson().fromJson(
                intent.getStringExtra("data"), TemplateLocationBean::class.java
            ).also { b ->
                proId = b.pro_id
                // The !! on dazzleType throws if the first entry or its dazzleType is null.
                // textList also needs at least two entries, or the read of index 1 below throws.
                locationTextBean = b.textList[0]
                dazzleType = locationTextBean?.dazzleType!!
                // Any value other than "left" or "center", null included, maps to 3. For example,
                // "right" gives 3.
                val align = when (locationTextBean?.a_horizontal) {
                    "left" -> 1
                    "center" -> 2
                    else -> 3
                }
                // Any value other than "top" or "center", null included, maps to 3.
                val orientation = when (locationTextBean?.a_vertical) {
                    "top" -> 1
                    "center" -> 2
                    else -> 3
                }
                // Restored alignment passes false as the second argument. The default branch below
                // passes true.
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setHorizontal(
                    align, false
                )
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setVertical(
                    orientation, false
                )
                // For a nonzero dazzleType the bean's color goes to setDazzleBuffer and textColor
                // is ignored.
                if (dazzleType != 0) {
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).apply {
                        setDazzleBuffer(locationTextBean?.color, false)
                    }
                } else {
                    // RGB value without alpha -> index into colorArray
                    val color = when (locationTextBean?.textColor) {
                        // The match is exact, so a value with any alpha bits set matches none of
                        // the six and takes index 6.
                        0x0000FF -> 0
                        0x00FF00 -> 1
                        0x00FFFF -> 2
                        0xFF0000 -> 3
                        0xFFFF00 -> 4
                        0xFF00FF -> 5
                        else -> 6
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                        .setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSevenActivity
                                , colorArray[color]
                            )
                        )
                }
                // Text, dazzle type and line text are applied after the color step in both cases.
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                    .apply {
                        text = locationTextBean?.text
                        setDazzleType(dazzleType)
                        setDazzleTextBuffer(locationTextBean?.lineText)
                    }
                // The font is applied only if the stored path names an existing file. Otherwise
                // the view keeps its current typeface.
                if (File(locationTextBean!!.textFont).exists()) {
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                        .typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                }

                // The second entry goes through the same steps as the first.
                locationCenterTextBean = b.textList[1]
                dazzleType2 = locationCenterTextBean?.dazzleType!!
                val align2 = when (locationCenterTextBean?.a_horizontal) {
                    "left" -> 1
                    "center" -> 2
                    else -> 3
                }
                val orientation2 = when (locationCenterTextBean?.a_vertical) {
                    "top" -> 1
                    "center" -> 2
                    else -> 3
                }
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setHorizontal(
                    align2, false
                )
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setVertical(
                    orientation2, false
                )
                if (dazzleType2 != 0) {
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).apply {
                        setDazzleBuffer(locationCenterTextBean?.color, false)
                    }
                } else {
                    val color2 = when (locationCenterTextBean?.textColor) {
                        0x0000FF -> 0
                        0x00FF00 -> 1
                        0x00FFFF -> 2
                        0xFF0000 -> 3
                        0xFFFF00 -> 4
                        0xFF00FF -> 5
                        else -> 6
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                        .setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSevenActivity
                                , colorArray[color2]
                            )
                        )
                }
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                    .apply {
                        text = locationCenterTextBean?.text
                        setDazzleType(dazzleType2)
                        setDazzleTextBuffer(locationCenterTextBean?.lineText)
                    }
                if (File(locationCenterTextBean!!.textFont).exists()) {
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                        .typeface = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                }
            }
        } else {
            // New template: both areas are centered both ways, with true as the second argument.
            findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setHorizontal(
                2, true
            )
            findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setVertical(
                2, true
            )
            findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setHorizontal(
                2, true
            )
            findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setVertical(
                2, true
            )
        }
        // 设置文字大小
        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).post {
            // post runs after layout, so width is real here. Example: width 900 and screenWidth
            // 1080 give 0.833 − 0.1 ≈ 0.733. The division is on floats, so a zero screenWidth
            // gives an infinite or NaN scale instead of an exception.
            scale = findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                .width.toFloat() / Constant.screenWidth - 0.1f
            // Stored sizes are scaled here. A stored textSize of 12 with scale 0.733 becomes about
            // 8.8 px before px2sp converts it for setTextSize.
            if (intent.hasExtra("data")) {
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSevenActivity,
                            locationTextBean!!.textSize * 1f * scale
                        )
                    )
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSevenActivity,
                            locationCenterTextBean!!.textSize * 1f * scale
                        )
                    )
            } else {
                // New templates start both areas at 8 px times scale.
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(this@TemplateSevenActivity, 8f * scale)
                    )
                findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(this@TemplateSevenActivity, 8f * scale)
                    )
            }
        }
    }

    /**
     * Acts only on RESULT_OK with a non-null Intent, so a cancelled edit keeps the previous bean
     * and view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                GO_TEXT -> {
                    // The cast throws if the "data" extra is absent or is not a TextLocationBean.
                    locationTextBean = data.getSerializableExtra("data") as TextLocationBean
                    // Size uses the scale measured in init's post block. If no measurement has
                    // happened yet, scale is still 1.
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                        .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            DensityUtils.px2sp(
                                this@TemplateSevenActivity,
                                locationTextBean!!.textSize * 1f * scale
                            )
                        )
                    if (File(locationTextBean!!.textFont).exists()) {
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                            .typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                    }
                    // Unlike init, size and font are applied before dazzleType and alignment. Each
                    // step touches a different property, so the end state is the same.
                    dazzleType = locationTextBean?.dazzleType!!
                    val align = when (locationTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    val orientation = when (locationTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setHorizontal(
                        align, false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).setVertical(
                        orientation, false
                    )
                    // In this branch the line text is set both here and in the apply below.
                    if (dazzleType != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one).apply {
                            setDazzleBuffer(locationTextBean?.color, false)
                            setDazzleTextBuffer(locationTextBean?.lineText)
                        }
                    } else {
                        // Same exact-match table as in init. An unmatched or null textColor
                        // selects colorArray[6].
                        val color = when (locationTextBean?.textColor) {
                            0x0000FF -> 0
                            0x00FF00 -> 1
                            0x00FFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                            .setTextColor(
                                ContextCompat.getColorStateList(
                                    this@TemplateSevenActivity
                                    , colorArray[color]
                                )
                            )
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_one)
                        .apply {
                            text = locationTextBean?.text
                            setDazzleType(dazzleType)
                            setDazzleTextBuffer(locationTextBean?.lineText)
                        }
                }
                // Same steps as GO_TEXT, applied to the second area and to locationCenterTextBean.
                GO_TEXT2 -> {
                    locationCenterTextBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                        .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            DensityUtils.px2sp(
                                this@TemplateSevenActivity,
                                locationCenterTextBean!!.textSize * 1f * scale
                            )
                        )
                    if (File(locationCenterTextBean!!.textFont).exists()) {
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                            .typeface = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                    }
                    dazzleType2 = locationCenterTextBean?.dazzleType!!
                    val align = when (locationCenterTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    val orientation = when (locationCenterTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setHorizontal(
                        align, false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).setVertical(
                        orientation, false
                    )
                    // dazzleType2 decides between setDazzleBuffer and the color table, as for the
                    // first area.
                    if (dazzleType2 != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two).apply {
                            setDazzleBuffer(locationCenterTextBean?.color, false)
                            setDazzleTextBuffer(locationCenterTextBean?.lineText)
                        }
                    } else {
                        // Same exact-match table. An unmatched or null textColor selects
                        // colorArray[6].
                        val color2 = when (locationCenterTextBean?.textColor) {
                            0x0000FF -> 0
                            0x00FF00 -> 1
                            0x00FFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                            .setTextColor(
                                ContextCompat.getColorStateList(
                                    this@TemplateSevenActivity
                                    , colorArray[color2]
                                )
                            )
                    }
                    // Text, dazzle type and line text for the second area are applied last,
                    // whichever color step ran.
                    findViewById<MyTemplateTextView3>(R.id.tv_seven_text_two)
                        .apply {
                            text = locationCenterTextBean?.text
                            setDazzleType(dazzleType2)
                            setDazzleTextBuffer(locationCenterTextBean?.lineText)
                        }
                }
            }
        }
    }

    /**
     * Empty. Every listener on this screen is set in findView.
     */
    override fun initEvent() {
    }

}
