/*
 * Edits a four-row text template, shows it as a scaled preview, and either saves it or sends it to
 * SendShowActivity. init sizes the preview and, when the launching intent carries a "data" JSON
 * template, restores all four rows. Each row tap opens TextActivity, and onActivityResult writes
 * the returned TextLocationBean into that row's field and view. The submit and save handlers both
 * need all four beans, wrap them in a type-4 TemplateLocationBean, screenshot the preview, and
 * store it through DataSaveUtils. The intent extras "control", "speech" and "id" choose the
 * storage calls, while proId, newProId and maxShow carry the create-or-update state across taps.
 */
package com.yj.led.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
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
import com.yj.led.utils.LogUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.widget.MyTemplateTextView2
import java.io.File

/**
 * Keeps one state set per row: top, center, center2 and bottom each have a TextLocationBean field,
 * a dazzle type field, a MyTemplateTextView2 and a request code. init, onActivityResult and both
 * button handlers repeat the same steps for each row, so a change to how one row is read or shown
 * must be made in each matching block.
 */
class TemplateTextsActivity : BaseActivity() {

    /**
     * Program id of the stored template. Zero means there is no id yet. init sets it from the
     * restored template's pro_id. The submit and save handlers take a new id only while it is
     * still zero and the intent has no "id" extra, so one activity instance keeps writing to one
     * id.
     */
    private var proId = 0

    /**
     * Set when a DataSaveUtils call returns 2, the case that shows the more_than_max toast.
     * Nothing here resets it. From then on, every save without an "id" extra goes through saveData
     * or saveShowData instead of an update.
     */
    private var maxShow = false//超过最大保存数量

    /**
     * True only between taking a fresh proId and the next save attempt. While it is true, the save
     * creates a record. It is cleared after that attempt unless the database refused it, so later
     * saves update the same proId.
     */
    private var newProId = false//新的proId

    /**
     * Dazzle types copied from each row's bean when it is restored or returned. Zero selects a
     * single text colour picked through colorArray. Any other value passes the bean's color to
     * setDazzleBuffer instead of setting a text colour.
     */
    private var dazzleTopType = 0
    private var dazzleCenterType = 0
    private var dazzleCenterType2 = 0
    private var dazzleBottomType = 0
    /**
     * Current settings of each row, null until init restores a template or TextActivity returns
     * one. Submit and save refuse to run until all four are set. The row click handlers send the
     * non-null ones back to TextActivity for editing.
     */
    private var locationTopTextBean: TextLocationBean? = null
    private var locationCenterTextBean: TextLocationBean? = null
    private var locationCenter2TextBean: TextLocationBean? = null
    private var locationBottomTextBean: TextLocationBean? = null
    /**
     * Colour resources addressed by index 0 to 6. Plain rows map their textColor to an index here,
     * and setDazzleText reads its indices from its buffer, so an index outside 0..6 throws
     * IndexOutOfBoundsException. Appending entries keeps the existing indices valid; reordering
     * them changes which colour every stored index picks.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed,
        R.color.borderGreen,
        R.color.borderYellow,
        R.color.borderBlue,
        R.color.borderCyan,
        R.color.borderPurple,
        R.color.colorWhite
    )
    var dazzleTopBuffer = StringBuffer()
    var dazzleCenterBuffer = StringBuffer()
    var dazzleBottomBuffer = StringBuffer()

    /**
     * Ratio of the laid-out preview row width to Constant.screenWidth, less 0.1. It shrinks stored
     * pixel text sizes to fit the preview. It stays 1f until the post block at the end of init
     * runs after the first layout pass.
     */
    private var scale = 1f
    /**
     * Wires the header and the four preview rows. A row tap marks its own indicator view selected
     * and clears the other three. It then opens TextActivity with "template" set and, when the row
     * already has a bean, that bean as JSON under "data". The distinct request code tells
     * onActivityResult which row to update.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text =
            getString(R.string.home_classify_combination)
        // The right header image doubles as the save button; its click handler is set near the end
        // of this method.
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setOnClickListener {
            findViewById<View>(R.id.view_one).isSelected = true
            findViewById<View>(R.id.view_two).isSelected = false
            findViewById<View>(R.id.view_three).isSelected = false
            findViewById<View>(R.id.view_four).isSelected = false
            val intent = Intent(this, TextActivity::class.java)
            if (locationTopTextBean != null) {
                // The bean goes out as a JSON string, but onActivityResult reads the reply as a
                // Serializable extra. TextActivity therefore has to return the bean in that form
                // under the same "data" key.
                intent.putExtra("data", Gson().toJson(locationTopTextBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_TOP_TEXT)
        }
        // Same flow as the top row for the center row, with view_two selected and GO_CENTER_TEXT
        // as the request code.
        findViewById<MyTemplateTextView2>(R.id.tv_center_text).setOnClickListener {
            findViewById<View>(R.id.view_one).isSelected = false
            findViewById<View>(R.id.view_two).isSelected = true
            findViewById<View>(R.id.view_three).isSelected = false
            findViewById<View>(R.id.view_four).isSelected = false
            val intent = Intent(this, TextActivity::class.java)
            if (locationCenterTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationCenterTextBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_CENTER_TEXT)
        }
        // Second center row: view_three is selected, and GO_CENTER2_TEXT routes the result.
        findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setOnClickListener {
            findViewById<View>(R.id.view_one).isSelected = false
            findViewById<View>(R.id.view_two).isSelected = false
            findViewById<View>(R.id.view_three).isSelected = true
            findViewById<View>(R.id.view_four).isSelected = false
            val intent = Intent(this, TextActivity::class.java)
            if (locationCenter2TextBean != null) {
                intent.putExtra("data", Gson().toJson(locationCenter2TextBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_CENTER2_TEXT)
        }
        // Bottom row: view_four is selected, and GO_BOTTOM_TEXT routes the result.
        findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setOnClickListener {
            findViewById<View>(R.id.view_one).isSelected = false
            findViewById<View>(R.id.view_two).isSelected = false
            findViewById<View>(R.id.view_three).isSelected = false
            findViewById<View>(R.id.view_four).isSelected = true
            val intent = Intent(this, TextActivity::class.java)
            if (locationBottomTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationBottomTextBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_BOTTOM_TEXT)
        }
        // Send action. It builds and stores the template the same way the save button does, but it
        // then always moves on to SendShowActivity with the serialized bean instead of acting on
        // the storage result. It also requires a device connection first.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Constant.wifiContent gates sending only; the save button below has no such check.
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            // All four rows are required. They are added in the order top, center, center2,
            // bottom, which is the same index order init reads back from textList[0..3].
            if (locationTopTextBean != null && locationCenterTextBean != null && locationCenter2TextBean != null && locationBottomTextBean != null) {
                val list = mutableListOf<TextLocationBean>()
                list.add(locationTopTextBean as TextLocationBean)
                list.add(locationCenterTextBean as TextLocationBean)
                list.add(locationCenter2TextBean as TextLocationBean)
                list.add(locationBottomTextBean as TextLocationBean)
                val template = TemplateLocationBean()
                // Type 4 marks this four-row layout. The same 4 is passed to the save calls and to
                // SendShowActivity as both "type" and "template_type".
                template.type = 4
                template.textList = list
                // Launches with "control" store through the show-data calls and take a new id from
                // Constant.showProId.
                if (intent.hasExtra("control")) {
                    //控制表
                    var type = 0
                    // With an "id" extra the template already exists. proId is whatever init
                    // restored, and the save below is always an update.
                    if (intent.hasExtra("id")) {
                        type = proId
                    } else {
                        // No id yet: take Constant.showProId once and flag it as new so the next
                        // save creates the record. Later taps see proId != 0 and reuse the same
                        // id.
                        if (proId == 0) {
                            proId = Constant.showProId
                            newProId = true
                        }
                        type = proId
                    }
                    template.pro_id = type
                    // The preview container is captured before serializing, and the returned path
                    // is stored alongside the JSON.
                    val path = ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_one),
                        this
                    )
                    // This JSON string is both what gets stored and what SendShowActivity
                    // receives, so both see the same pro_id.
                    val bean = Gson().toJson(template)
                    var result: Int? = null
                    // Chooses between creating and updating. Example: on the first tap with no
                    // "id" extra, proId 0 becomes showProId, newProId is true, and saveShowData
                    // runs. If that returns 0, newProId clears and the next tap runs
                    // updateShowData on the same id. If it returns 2, maxShow becomes true and
                    // every later tap calls saveShowData again.
                    if (intent.hasExtra("id")) {
                        result = DataSaveUtils.updateShowData(bean, proId, path)
                    } else {
                        if (newProId || maxShow) {
                            result =
                                DataSaveUtils.saveShowData(
                                    bean,
                                    4,
                                    false,
                                    template.pro_id,
                                    path
                                )
                        } else {
                            // The id was already saved and no create is pending, so the existing
                            // record is overwritten in place.
                            result = DataSaveUtils.updateShowData(bean, proId, path)
                        }
                    }
                    // This is kept when the save failed, so a retry still creates proId; it is
                    // cleared otherwise.
                    if (result != 1) newProId = false
                    // A result of 2 only sets maxShow here; the send still goes ahead.
                    if (result == 2) {
                        maxShow = true
                    }
                    // Launched whatever the save result was. It passes proId as the id, which
                    // equals template.pro_id in this branch.
                    startActivity(
                        Intent(this, SendShowActivity::class.java)
                            .putExtra("type", 4)
                            .putExtra("isGif", false)
                            .putExtra("bean", bean)
                            .putExtra("pro_id", proId)
                            .putExtra("template_type", 4)
                            .putExtra("control", true)
                    )
                } else {
                    // Launches with "speech" keep the caller's id instead of allocating one.
                    // pro_id is the "id" extra, falling back to 138 when that extra is absent, and
                    // the "name" extra is stored and forwarded.
                    if (intent.hasExtra("speech")) {
                        //定格语音
                        template.pro_id = intent.getIntExtra("id", 138)
                        val path = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_one),
                            this
                        )
                        val bean = Gson().toJson(template)
                        // In this branch of the send handler, proId, newProId and maxShow are
                        // neither read nor changed.
                        DataSaveUtils.speechShowData(
                            bean,
                            4,
                            false,
                            template.pro_id,
                            path,
                            intent.getStringExtra("name")
                        )
                        // Forwards template.pro_id because proId is not set in this branch, plus
                        // the "speech" flag and the "name" extra.
                        startActivity(
                            Intent(this, SendShowActivity::class.java)
                                .putExtra("type", 4)
                                .putExtra("isGif", false)
                                .putExtra("bean", bean)
                                .putExtra("pro_id", template.pro_id)
                                .putExtra("template_type", 4)
                                .putExtra("speech", true)
                                .putExtra("name", intent.getStringExtra("name"))
                        )
                    } else {
                        // Default launch. It uses the same id and create-or-update logic as the
                        // control branch, but ids come from Constant.getProId(this) and records go
                        // through saveData and updateData.
                        var type = 0
                        if (intent.hasExtra("id")) {
                            type = proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.getProId(this)
                                newProId = true
                            }
                            type = proId
                        }
                        template.pro_id = type
                        val path = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_one),
                            this
                        )
                        val bean = Gson().toJson(template)
                        var result: Int? = null
                        if (intent.hasExtra("id")) {
                            // An existing template is always updated under its restored id.
                            result = DataSaveUtils.updateData(bean, proId, path)
                        } else {
                            if (newProId || maxShow) {
                                result =
                                    DataSaveUtils.saveData(bean, 4, false, template.pro_id, path)
                            } else {
                                result = DataSaveUtils.updateData(bean, proId, path)
                            }
                        }
                        // Same clearing rule as the control branch, applied here to the saveData
                        // and updateData results.
                        if (result != 1) newProId = false
                        if (result == 2) {
                            maxShow = true
                        }
                        // No "control" or "speech" flag is added; that is what sets this launch
                        // apart from the other two.
                        startActivity(
                            Intent(this, SendShowActivity::class.java)
                                .putExtra("type", 4)
                                .putExtra("isGif", false)
                                .putExtra("bean", bean)
                                .putExtra("pro_id", proId)
                                .putExtra("template_type", 4)
                        )
                    }
                }
            } else {
                // Reached when any row is still null, whether or not the others are set.
                ToastUtil.showToast(this, getString(R.string.edit_text_to_send))
            }
        }
        // Save action. It builds the template exactly as the send action does but stays on this
        // screen and uses the storage result to decide what happens next. Unlike send, it does not
        // check Constant.wifiContent and never opens SendShowActivity.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // Same four-row requirement and row order as the send action.
            if (locationTopTextBean != null && locationCenterTextBean != null && locationCenter2TextBean != null && locationBottomTextBean != null) {
                val list = mutableListOf<TextLocationBean>()
                list.add(locationTopTextBean as TextLocationBean)
                list.add(locationCenterTextBean as TextLocationBean)
                list.add(locationCenter2TextBean as TextLocationBean)
                list.add(locationBottomTextBean as TextLocationBean)
                val template = TemplateLocationBean()
                template.type = 4
                template.textList = list
                // "control" again selects the show-data calls and Constant.showProId.
                if (intent.hasExtra("control")) {
                    //控制表
                    var type = 0
                    if (intent.hasExtra("id")) {
                        type = proId
                    } else {
                        // Allocates a show id once, as in the send action. A later tap on either
                        // button reuses it, because proId is no longer zero.
                        if (proId == 0) {
                            proId = Constant.showProId
                            newProId = true
                        }
                        type = proId
                    }
                    template.pro_id = type
                    val path = ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_one),
                        this
                    )
                    val bean = Gson().toJson(template)
                    var result: Int? = null
                    if (intent.hasExtra("id")) {
                        result = DataSaveUtils.updateShowData(bean, proId, path)
                    } else {
                        if (newProId || maxShow) {
                            result =
                                DataSaveUtils.saveShowData(
                                    bean,
                                    4,
                                    false,
                                    template.pro_id,
                                    path
                                )
                        } else {
                            result = DataSaveUtils.updateShowData(bean, proId, path)
                        }
                    }
                    // A result of 0 closes the screen after save_success. A result of 1 keeps the
                    // screen open with save_fail so the user can retry. A result of 2 sets maxShow
                    // so later saves create a record instead of updating. Any other value shows
                    // nothing.
                    when (result) {
                        0 -> {
                            ToastUtil.showToast(this, getString(R.string.save_success))
                            finish()
                        }
                        1 -> {
                            ToastUtil.showToast(this, getString(R.string.save_fail))
                        }
                        2 -> {
                            maxShow = true
                            ToastUtil.showToast(this, getString(R.string.more_than_max))
                        }
                    }
                } else {
                    // Speech save uses the caller's id, or 138 when the "id" extra is missing, and
                    // leaves proId alone.
                    if (intent.hasExtra("speech")) {
                        //定格语音
                        template.pro_id = intent.getIntExtra("id", 138)
                        val path = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_one),
                            this
                        )
                        val bean = Gson().toJson(template)
                        val result = DataSaveUtils.speechShowData(
                            bean, 4, false, template.pro_id, path, intent.getStringExtra("name")
                        )
                        // Same outcomes as the control branch: finish on 0, stay on 1, and set
                        // maxShow on 2.
                        when (result) {
                            0 -> {
                                //保存成功
                                ToastUtil.showToast(this, getString(R.string.save_success))
                                finish()
                            }
                            1 -> {
                                //保存失败
                                ToastUtil.showToast(this, getString(R.string.save_fail))
                            }
                            2 -> {
                                //超过最大保存条数
                                maxShow = true
                                ToastUtil.showToast(this, getString(R.string.more_than_max))
                            }
                        }
                    } else {
                        // Default save: the id comes from Constant.getProId(this) on first use,
                        // and storage goes through saveData and updateData.
                        var type = 0
                        if (intent.hasExtra("id")) {
                            type = proId
                        } else {
                            if (proId == 0) {
                                proId = Constant.getProId(this)
                                newProId = true
                            }
                            type = proId
                        }
                        template.pro_id = type
                        val path = ScreenShotsUtils.viewShotSave(
                            findViewById<ConstraintLayout>(R.id.cl_template_one),
                            this
                        )
                        val bean = Gson().toJson(template)
                        var result: Int? = null
                        if (intent.hasExtra("id")) {
                            result = DataSaveUtils.updateData(bean, proId, path)
                        } else {
                            if (newProId || maxShow) {
                                result =
                                    DataSaveUtils.saveData(bean, 4, false, template.pro_id, path)
                            } else {
                                result = DataSaveUtils.updateData(bean, proId, path)
                            }
                        }
                        // Finishing only on 0 means a failed or over-limit save leaves the edited
                        // rows in place for another try.
                        when (result) {
                            0 -> {
                                ToastUtil.showToast(this, getString(R.string.save_success))
                                finish()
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
                }

            } else {
                // Shown while any of the four rows is still null.
                ToastUtil.showToast(this, getString(R.string.edit_text_to_save))
            }
        }

    }

    /**
     * Sizes the preview from ScreenUtils.getMaxHeight. It then either restores a saved template
     * from the "data" extra or sets default alignment. Finally, it sets the text sizes once the
     * top row has a measured width.
     */
    override fun init() {
        // maxHeight[0] is used as the width and maxHeight[1] as the height; the preview container
        // is drawn at twice both.
        val maxHeight = ScreenUtils.getMaxHeight(this)

        var layoutParams = findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams
        layoutParams.width = maxHeight[0] * 2
        layoutParams.height = maxHeight[1] * 2
        findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams = layoutParams
        // Each row gets a quarter of the preview height less 6 px. Example: maxHeight[1] = 64
        // gives a preview 128 high and rows of 128 / 4 - 6 = 26. Integer division drops any
        // remainder.
        val height = (maxHeight[1] * 2 / 4 - 6)
        layoutParams = findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams
        layoutParams.height = height
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams = layoutParams

        layoutParams = findViewById<MyTemplateTextView2>(R.id.tv_center_text).layoutParams
        layoutParams.height = height
        findViewById<MyTemplateTextView2>(R.id.tv_center_text).layoutParams = layoutParams

        layoutParams = findViewById<MyTemplateTextView2>(R.id.tv_center_text2).layoutParams
        layoutParams.height = height
        findViewById<MyTemplateTextView2>(R.id.tv_center_text2).layoutParams = layoutParams

        layoutParams = findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).layoutParams
        layoutParams.height = height
        findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).layoutParams = layoutParams

        // Restoring needs a TemplateLocationBean JSON whose textList holds at least four entries
        // in top, center, center2, bottom order. Fewer entries throw IndexOutOfBoundsException.
        if (intent.hasExtra("data")) {
            val bean = Gson().fromJson(
                intent.getStringExtra("data"),
                TemplateLocationBean::class.java
            )
            // Keeping the stored pro_id means later saves with an "id" extra update this same
            // record.
            proId = bean.pro_id
            locationTopTextBean = bean.textList[0]
            locationCenterTextBean = bean.textList[1]
            locationCenter2TextBean = bean.textList[2]
            locationBottomTextBean = bean.textList[3]
            // dazzleType must be present: the !! throws NullPointerException when a restored bean
            // lacks it.
            dazzleTopType = locationTopTextBean?.dazzleType!!
            // Alignment strings become numeric codes for the view: "left" is 1, "center" is 2, and
            // anything else, null included, is 3. The vertical mapping below uses "top" 1,
            // "center" 2, and 3 for anything else.
            val horizontal = when (locationTopTextBean?.a_horizontal) {
                "left" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            val vertical = when (locationTopTextBean?.a_vertical) {
                "top" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            // false is passed here, while the no-data path passes true. The same false is used
            // when a row comes back from TextActivity.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(horizontal, false)
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(vertical, false)
            // Non-zero dazzle types skip setTextColor, so a dazzle row keeps whatever text colour
            // the view already had.
            if (dazzleTopType != 0) {
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(
                    locationTopTextBean?.color, false
                )
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(
                    locationTopTextBean?.lineText
                )
            } else {
                // textColor values are matched exactly: 0xFF gives index 0, 0xFF00 gives 1, and so
                // on up to 0xFF00FF, which gives 5. Any other value, null included, gives 6, the
                // last colorArray entry.
                val color = when (locationTopTextBean?.textColor) {
                    0xFF -> 0
                    0xFF00 -> 1
                    0xFFFF -> 2
                    0xFF0000 -> 3
                    0xFFFF00 -> 4
                    0xFF00FF -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(
                    ContextCompat.getColorStateList(
                        this@TemplateTextsActivity,
                        colorArray[color]
                    )
                )
            }
            // The text is set before setDazzleType. The line text buffer is applied after the
            // fonts further down.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = locationTopTextBean?.text
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(dazzleTopType)
            // The center row is restored with the same steps. Its dazzle branch sets only the
            // colour buffer, and its line text buffer is applied with the others below.
            dazzleCenterType = locationCenterTextBean?.dazzleType!!
            val horizontal1 = when (locationCenterTextBean?.a_horizontal) {
                "left" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            val vertical1 = when (locationCenterTextBean?.a_vertical) {
                "top" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setHorizontal(
                horizontal1,
                false
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setVertical(vertical1, false)
            if (dazzleCenterType != 0) {
                findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleBuffer(
                    locationCenterTextBean?.color, false
                )
            } else {
                val color = when (locationCenterTextBean?.textColor) {
                    0xFF -> 0
                    0xFF00 -> 1
                    0xFFFF -> 2
                    0xFF0000 -> 3
                    0xFFFF00 -> 4
                    0xFF00FF -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTextColor(
                    ContextCompat.getColorStateList(
                        this@TemplateTextsActivity,
                        colorArray[color]
                    )
                )
            }
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).text =
                locationCenterTextBean?.text
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleType(
                dazzleCenterType
            )
            // Second center row, restored with the same steps.
            dazzleCenterType2 = locationCenter2TextBean?.dazzleType!!
            val horizontal2 = when (locationCenter2TextBean?.a_horizontal) {
                "left" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            val vertical2 = when (locationCenter2TextBean?.a_vertical) {
                "top" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setHorizontal(horizontal2, false)
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setVertical(vertical2, false)
            if (dazzleCenterType2 != 0) {
                findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleBuffer(
                    locationCenter2TextBean?.color, false
                )
            } else {
                val color = when (locationCenter2TextBean?.textColor) {
                    0xFF -> 0
                    0xFF00 -> 1
                    0xFFFF -> 2
                    0xFF0000 -> 3
                    0xFFFF00 -> 4
                    0xFF00FF -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTextColor(
                    ContextCompat.getColorStateList(
                        this@TemplateTextsActivity,
                        colorArray[color]
                    )
                )
            }
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).text =
                locationCenter2TextBean?.text
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleType(dazzleCenterType2)
            // Bottom row, restored with the same steps.
            dazzleBottomType = locationBottomTextBean?.dazzleType!!
            val horizontal3 = when (locationBottomTextBean?.a_horizontal) {
                "left" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            val vertical3 = when (locationBottomTextBean?.a_vertical) {
                "top" ->
                    1
                "center" ->
                    2
                else ->
                    3
            }
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setHorizontal(horizontal3, false)
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setVertical(vertical3, false)
            if (dazzleBottomType != 0) {
                findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleBuffer(
                    locationBottomTextBean?.color, false
                )
            } else {
                val color = when (locationBottomTextBean?.textColor) {
                    0xFF -> 0
                    0xFF00 -> 1
                    0xFFFF -> 2
                    0xFF0000 -> 3
                    0xFFFF00 -> 4
                    0xFF00FF -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTextColor(
                    ContextCompat.getColorStateList(
                        this@TemplateTextsActivity,
                        colorArray[color]
                    )
                )
            }
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).text =
                locationBottomTextBean?.text
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleType(dazzleBottomType)
            // A font path that does not exist on disk leaves the view's current typeface
            // unchanged.
            if (File(locationTopTextBean!!.textFont).exists()) {
                val typeface = Typeface.createFromFile(locationTopTextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTypeface(typeface)
            }
            if (File(locationCenterTextBean!!.textFont).exists()) {
                val typeface = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTypeface(typeface)
            }
            if (File(locationCenter2TextBean!!.textFont).exists()) {
                val typeface = Typeface.createFromFile(locationCenter2TextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTypeface(typeface)
            }
            if (File(locationBottomTextBean!!.textFont).exists()) {
                val typeface = Typeface.createFromFile(locationBottomTextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTypeface(typeface)
            }

            // Line text buffers are applied for all four rows after text, dazzle type and font are
            // set. In dazzle mode the top row also received one in its branch above.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(
                locationTopTextBean?.lineText
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleTextBuffer(
                locationCenterTextBean?.lineText
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleTextBuffer(
                locationCenter2TextBean?.lineText
            )
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleTextBuffer(
                locationBottomTextBean?.lineText
            )
        } else {
            // Without a saved template, every row is centred both ways (code 2) and passes true
            // rather than false.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setHorizontal(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text).setVertical(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setHorizontal(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setVertical(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setHorizontal(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setVertical(
                2,
                true
            )
        }
        // Runs after layout, when the top row has a real width. Before the first layout the width
        // is 0, which would make scale 0 - 0.1 = -0.1.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).post {
            // Example: a row 320 px wide with Constant.screenWidth 64 gives 320 / 64 - 0.1 = 4.9.
            // A stored size of 16 px is then shown at 78.4 px before px2sp converts it. The float
            // division keeps the fraction.
            scale = findViewById<MyTemplateTextView2>(R.id.tv_top_text).width.toFloat() / Constant.screenWidth - 0.1f
            // Restored rows scale their stored textSize, and textSize!! throws if a bean has none.
            if (intent.hasExtra("data")) {
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                        this,
                        locationTopTextBean?.textSize!!.toFloat() * 1f * scale
                    )
                )
                findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                        this,
                        locationCenterTextBean?.textSize!!.toFloat() * 1f * scale
                    )
                )
                findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                        this,
                        locationCenter2TextBean?.textSize!!.toFloat() * 1f * scale
                    )
                )
                findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                        this,
                        locationBottomTextBean?.textSize!!.toFloat() * 1f * scale
                    )
                )
            } else {
                // New templates start every row at 8 px scaled the same way, which is 39.2 px with
                // the 4.9 scale from the example above.
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8f * scale)
                )
                findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8f * scale)
                )
                findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8f * scale)
                )
                findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8f * scale)
                )
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_template_texts

    /**
     * No extra listeners are needed; every click is wired in findView.
     */
    override fun initEvent() {
    }

    /**
     * Applies a row edited in TextActivity to the matching field and view. Cancelled results and
     * results without data are ignored, so the row keeps its previous bean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                GO_TOP_TEXT -> {
                    // The cast is to a non-null TextLocationBean, so it throws if the "data" extra
                    // is missing or of another type.
                    locationTopTextBean = data.getSerializableExtra("data") as TextLocationBean
                    // Uses the current scale. A result that arrives before init's post block has
                    // run is sized with the initial 1f.
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                            this,
                            locationTopTextBean?.textSize!!.toFloat() * 1f * scale
                        )
                    )
                    // Font, alignment and colour follow the same rules as in init.
                    if (File(locationTopTextBean!!.textFont).exists()) {
                        val typeface = Typeface.createFromFile(locationTopTextBean!!.textFont)
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTypeface(typeface)
                    }

                    dazzleTopType = locationTopTextBean?.dazzleType!!
                    val horizontal = when (locationTopTextBean?.a_horizontal) {
                        "left" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    val vertical = when (locationTopTextBean?.a_vertical) {
                        "top" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(
                        horizontal,
                        false
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(vertical, false)
                    if (dazzleTopType != 0) {
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(
                            locationTopTextBean?.color,
                            false
                        )
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(
                            locationTopTextBean?.lineText
                        )
                    } else {
                        val color = when (locationTopTextBean?.textColor) {
                            0xFF -> 0
                            0xFF00 -> 1
                            0xFFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateTextsActivity,
                                colorArray[color]
                            )
                        )
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).text =
                        locationTopTextBean?.text
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(
                        dazzleTopType
                    )
                    // For the top row in dazzle mode, this repeats the setDazzleTextBuffer call
                    // made in the branch above.
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(
                        locationTopTextBean?.lineText
                    )
                }
                // Center row: same steps as the top row, keyed by GO_CENTER_TEXT.
                GO_CENTER_TEXT -> {
                    locationCenterTextBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                            this,
                            locationCenterTextBean?.textSize!!.toFloat() * 1f * scale
                        )
                    )
                    if (File(locationCenterTextBean!!.textFont).exists()) {
                        val typeface = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTypeface(typeface)
                    }

                    dazzleCenterType = locationCenterTextBean?.dazzleType!!
                    val horizontal = when (locationCenterTextBean?.a_horizontal) {
                        "left" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    val vertical = when (locationCenterTextBean?.a_vertical) {
                        "top" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).setHorizontal(
                        horizontal,
                        false
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).setVertical(
                        vertical,
                        false
                    )
                    if (dazzleCenterType != 0) {
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleBuffer(
                            locationCenterTextBean?.color, false
                        )
                    } else {
                        val color = when (locationCenterTextBean?.textColor) {
                            0xFF -> 0
                            0xFF00 -> 1
                            0xFFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateTextsActivity,
                                colorArray[color]
                            )
                        )
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).text =
                        locationCenterTextBean?.text
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleType(
                        dazzleCenterType
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text).setDazzleTextBuffer(
                        locationCenterTextBean?.lineText
                    )
                }
                // Second center row, keyed by GO_CENTER2_TEXT.
                GO_CENTER2_TEXT -> {
                    locationCenter2TextBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                            this,
                            locationCenter2TextBean?.textSize!!.toFloat() * 1f * scale
                        )
                    )
                    if (File(locationCenter2TextBean!!.textFont).exists()) {
                        val typeface = Typeface.createFromFile(locationCenter2TextBean!!.textFont)
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTypeface(typeface)
                    }

                    dazzleCenterType2 = locationCenter2TextBean?.dazzleType!!
                    val horizontal2 = when (locationCenter2TextBean?.a_horizontal) {
                        "left" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    val vertical2 = when (locationCenter2TextBean?.a_vertical) {
                        "top" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setHorizontal(
                        horizontal2,
                        false
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setVertical(
                        vertical2,
                        false
                    )
                    if (dazzleCenterType2 != 0) {
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleBuffer(
                            locationCenter2TextBean?.color, false
                        )
                    } else {
                        val color = when (locationCenter2TextBean?.textColor) {
                            0xFF -> 0
                            0xFF00 -> 1
                            0xFFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateTextsActivity,
                                colorArray[color]
                            )
                        )
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).text =
                        locationCenter2TextBean?.text
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleType(
                        dazzleCenterType2
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_center_text2).setDazzleTextBuffer(
                        locationCenter2TextBean?.lineText
                    )
                    // Logs the dazzle type and colour buffer as type_color.
                    LogUtils.e("${locationCenter2TextBean?.dazzleType}_${locationCenter2TextBean?.color}")
                }
                // Bottom row, keyed by GO_BOTTOM_TEXT.
                GO_BOTTOM_TEXT -> {
                    locationBottomTextBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(
                            this,
                            locationBottomTextBean?.textSize!!.toFloat() * 1f * scale
                        )
                    )
                    if (File(locationBottomTextBean!!.textFont).exists()) {
                        val typeface = Typeface.createFromFile(locationBottomTextBean!!.textFont)
                        findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTypeface(typeface)
                    }

                    dazzleBottomType = locationBottomTextBean?.dazzleType!!
                    val horizontal3 = when (locationBottomTextBean?.a_horizontal) {
                        "left" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    val vertical3 = when (locationBottomTextBean?.a_vertical) {
                        "top" ->
                            1
                        "center" ->
                            2
                        else ->
                            3
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setHorizontal(
                        horizontal3,
                        false
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setVertical(
                        vertical3,
                        false
                    )
                    if (dazzleBottomType != 0) {
                        findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleBuffer(
                            locationBottomTextBean?.color, false
                        )
                    } else {
                        val color = when (locationBottomTextBean?.textColor) {
                            0xFF -> 0
                            0xFF00 -> 1
                            0xFFFF -> 2
                            0xFF0000 -> 3
                            0xFFFF00 -> 4
                            0xFF00FF -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateTextsActivity,
                                colorArray[color]
                            )
                        )
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).text =
                        locationBottomTextBean?.text
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleType(
                        dazzleBottomType
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_bottom_text).setDazzleTextBuffer(
                        locationBottomTextBean?.lineText
                    )
                    LogUtils.e("${locationBottomTextBean?.dazzleType}_${locationBottomTextBean?.color}")
                }
            }
        }
    }

    /**
     * Request codes for the four row editors. Only their distinctness matters; GO_CENTER2_TEXT is
     * numbered last even though its row sits above the bottom one.
     */
    companion object {
        const val GO_TOP_TEXT = 2307
        const val GO_CENTER_TEXT = 2308
        const val GO_BOTTOM_TEXT = 2309
        const val GO_CENTER2_TEXT = 2310
    }

    /**
     * Colours text in blocks of dazzleType characters, taking one colorArray index per block from
     * the comma-separated dazzleBuffer. An empty buffer leaves textView unchanged. Otherwise
     * dazzleType must be non-zero, every entry must parse as an Int in 0..6, and the buffer needs
     * at least n entries.
     */
    private fun setDazzleText(
        text: String,
        dazzleBuffer: StringBuffer,
        dazzleType: Int,
        textView: TextView
    ) {
        val ss = SpannableString(text)
        if (dazzleBuffer.isNotEmpty()) {
            // Number of whole blocks. Example: 8 characters with dazzleType 3 gives n = 2. Text
            // shorter than one block gives n = 0, and no span is set.
            val n = text.length / dazzleType
            //设置颜色
            val list = dazzleBuffer.toString().split(",").dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Splitting on commas and dropping trailing empties lets a buffer such as "0,3," end
            // with a comma. Block i covers characters i*dazzleType up to (i+1)*dazzleType. With 8
            // characters and dazzleType 3, that is 0..3 in list[0] and 3..6 in list[1].
            for (i in 0 until n) {
                ss.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@TemplateTextsActivity,colorArray[list[i].toInt()])),
                    i * dazzleType,
                    (i + 1) * dazzleType, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            // Characters left after the last whole block take the buffer's last index. In the
            // 8-character example, 6 < 8, so a span from 7 to 8 uses the last entry. With n = 0
            // this step is skipped.
            if (n > 0 && n * dazzleType < text.length) {
                ss.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@TemplateTextsActivity,colorArray[list[list.size - 1].toInt()])),
                    n * dazzleType + 1,
                    text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            // The spanned string replaces the view's text only when the buffer was non-empty.
            textView.text = ss
        }
    }

}
