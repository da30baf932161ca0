package com.yj.led.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.widget.MyTextView
import java.io.File
import java.io.Serializable

class TextActivity : BaseActivity() {

    /**
     * Index into sizeList, not a point size. Starting at 1 means sizeList needs at least two
     * entries before a save.
     */
    private var fontSize: Int = 1
    private val sizeList = ArrayList<FontSizeBean>()
    private var textColor: Int = 255

    private val fontList = ArrayList<SetLanguageBean>()
    /**
     * Index into fontList. Each save resolves it to a file path for textFont.
     */
    private var font: Int = 0
    private var textFont: String = ""
    private var animation: Int = 0
    private var around: Int = 0
    private var timeStay: Int = 3
    private var speed: Int = 10

    private var dazzleType: Int = 0

    private var bgClassify: Int = 0

    private var typeBg: Int = 0

    private var resPath: String = ""

    private var isLeft: Boolean = false

    private var ahorizontal: String = "left"
    private var avertical: String = "top"//上下对齐方式

    private var intervalSize: Int = 0

    /**
     * Zero means no show id has been allocated yet. The first save without an "id" extra fills it
     * in, and later saves reuse it.
     */
    private var proId: Int = 0

    /**
     * Set only when this screen has just allocated proId. It makes the next save insert a new
     * record instead of updating one.
     */
    private var newProId: Boolean = false

    private var modelNormal: Int = 1

    /**
     * Set once a save reports result 2. From then on, saves without an "id" extra insert with
     * saveData instead of updating.
     */
    private var maxShow: Boolean = false

    private var fixedValue: Int = 0

    private var rotate: Int = 0

    private var isRepeat: Boolean = false

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tv_base_title)
        title.text = getString(R.string.text)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Save the text show locally (or return it to a template) without sending it
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            if (findViewById<EditText>(R.id.et_text).text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.input_text))
                return@setOnClickListener
            }
              // Translates the border choice index into the value stored in bean.fixed. For
              // example, choice 1 is stored as 7, and any index above 7 is stored as 5.
              fixedValue = when (around) {
                0 -> 0
                1 -> 7
                2 -> 8
                3 -> 3
                4 -> 1
                5 -> 2
                6 -> 6
                7 -> 4
                else -> 5
            }
              // Translates the animation choice index into model_normal. Any index not listed,
              // such as 2 or anything above 7, is stored as 10.
              modelNormal = when (animation) {
                0 -> 1
                1 -> 4
                3 -> 2
                4 -> 5
                5 -> 3
                6 -> 13
                7 -> 9
                else -> 10
            }
                // The rotate switch only ever produces 0 or 270.
                rotate = if (findViewById<Switch>(R.id.switch_butten).isChecked) 270 else 0
            // A null res throws here. A path that does not exist on disk leaves textFont empty
            // rather than failing the save.
            val file = File(fontList[font].res!!)
            textFont = if (file.exists()) {
                file.absolutePath
            }else{
                ""
            }
            var bean = TextLocationBean()
            // The text is read from the preview view, which afterTextChanged keeps in step with
            // the edit box.
            bean.text = findViewById<MyTextView>(R.id.tv_show_text).text.toString()
            bean.textSize = sizeList[fontSize].fontSize.toInt()
            bean.textColor = textColor
            bean.textFont = textFont
            bean.dazzleType = dazzleType
            bean.color = findViewById<MyTextView>(R.id.tv_show_text).dazzleBuffer.toString()
            bean.speed = speed
            bean.time_stay = timeStay
            bean.interval = intervalSize.toInt()
            bean.a_horizontal = ahorizontal
            bean.a_vertical = avertical
            bean.model_normal = modelNormal
            bean.fixed = fixedValue
            bean.rotate = rotate
            bean.type_bg = typeBg
            bean.path = resPath
            bean.isLeft = isLeft
            bean.isGif = bgClassify == 1
            bean.lineText = findViewById<MyTextView>(R.id.tv_show_text).dazzleTextBuffer.toString()
            bean.isRepeat = isRepeat
            // Template mode hands the bean back to the caller and finishes. It takes no screenshot
            // and writes no saved data.
            if (intent.hasExtra("template")) {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", bean as Serializable))
                finish()
            }else if (intent.hasExtra("control")) {
                if (intent.hasExtra("id")){
                    bean.pro_id = proId
                }else{
                    if (proId == 0) {
                        // Control shows take their id from getShowProId, while ordinary shows take
                        // theirs from getProId.
                        proId = Constant.getShowProId()
                        newProId = true
                    }
                    bean.pro_id = proId
                }
                // The preview is captured before the JSON is built, and filePath is stored
                // alongside that JSON.
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                var save = if (intent.hasExtra("id")){
                    DataSaveUtils.updateShowData(json, proId, filePath)
                }else{
                    // Insert when the id is new or the last save hit the maximum. Otherwise
                    // overwrite the record for proId.
                    if (newProId || maxShow){
                        DataSaveUtils.saveShowData(json, 1, false, bean.pro_id, filePath)
                    }else{
                        DataSaveUtils.updateShowData(json, proId, filePath)
                    }
                }
                // Cleared after every save attempt, so saving again updates the same record unless
                // maxShow forces an insert.
                newProId = false
                // Result 0 means saved, 1 means failed, and 2 means the maximum number of shows
                // was reached.
                when (save) {
                    0 -> {
                        ToastUtil.showToast(this, getString(R.string.save_success))
                    }
                    1 -> {
                        ToastUtil.showToast(this, getString(R.string.save_fail))
                    }
                    2 -> {
                        maxShow = true
                        ToastUtil.showToast(this, getString(R.string.more_than_max))
                    }
                }
                // In control mode the screen closes whatever the save result.
                finish()
            }else if (intent.hasExtra("speech")) {
                // Without an "id" extra, speech shows use 130 as their id.
                bean.pro_id = intent.getIntExtra("id",130)
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                var save = DataSaveUtils.speechShowData(json, 1, false, bean.pro_id, filePath,intent.getStringExtra("name"))
                when (save) {
                    0 -> {
                        ToastUtil.showToast(this, getString(R.string.save_success))
                    }
                    1 -> {
                        ToastUtil.showToast(this, getString(R.string.save_fail))
                    }
                    2 -> {
                        maxShow = true
                        ToastUtil.showToast(this, getString(R.string.more_than_max))
                    }
                }
                finish()
            }else{
                if (intent.hasExtra("id")){
                    bean.pro_id = proId
                }else{
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                    }
                    bean.pro_id = proId
                }
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                var save = if (intent.hasExtra("id")){
                    DataSaveUtils.updateData(json, proId, filePath)
                }else{
                    if (newProId || maxShow){
                        DataSaveUtils.saveData(json, 1, false, bean.pro_id, filePath)
                    }else{
                        DataSaveUtils.updateData(json, proId, filePath)
                    }
                }
                newProId = false
                // Here the screen closes only on success, so a failed or over-limit save keeps the
                // edits open.
                when (save) {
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
        findViewById<LinearLayout>(R.id.ll_text_size).setOnClickListener { chooseDialog(1) }
        findViewById<LinearLayout>(R.id.ll_font_color).setOnClickListener { chooseDialog(2) }
        findViewById<LinearLayout>(R.id.ll_text_font).setOnClickListener { chooseDialog(3) }
        findViewById<LinearLayout>(R.id.ll_animation_way).setOnClickListener { chooseDialog(4) }
        findViewById<LinearLayout>(R.id.ll_around_the_border).setOnClickListener { chooseDialog(5) }
        findViewById<LinearLayout>(R.id.ll_residence_time).setOnClickListener { timeDialog() }
        findViewById<LinearLayout>(R.id.ll_alignment).setOnClickListener { alignmentDialog() }
        findViewById<LinearLayout>(R.id.ll_text_background).setOnClickListener { bgDialog() }
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Mirrors every edit into the preview view, which is the source for the saved text,
            // the screenshot and the dazzle buffers.
            override fun afterTextChanged(s: Editable?) {
                findViewById<MyTextView>(R.id.tv_show_text).text = s.toString()
            }

        })
        // Let the edit box scroll itself instead of its parent while it has content to scroll
        findViewById<EditText>(R.id.et_text).setOnTouchListener { v, event ->
            if (findViewById<EditText>(R.id.et_text).canScrollVertically(1) || findViewById<EditText>(R.id.et_text).canScrollVertically(-1)) {
                // Stops the parent from taking the scroll gesture while the text can still scroll
                // in either direction.
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    // Hands touch interception back to the parent when the finger lifts.
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the EditText to handle the touch itself.
            return@setOnTouchListener false
        }
        findViewById<LinearLayout>(R.id.ll_speed).setOnClickListener {
            speedDialog()
        }
        // Save the text show and open the send screen
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Sending requires a connected device, which is checked before the text is validated.
            if (!Constant.wifiContent){
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_text).text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.input_text))
                return@setOnClickListener
            }
            fixedValue = when (around) {
                0 -> 0
                1 -> 7
                2 -> 8
                3 -> 3
                4 -> 1
                5 -> 2
                6 -> 6
                7 -> 4
                else -> 5
            }
              modelNormal = when (animation) {
                0 -> 1
                1 -> 4
                3 -> 2
                4 -> 5
                5 -> 3
                6 -> 13
                7 -> 9
                else -> 10
            }
                rotate = if (findViewById<Switch>(R.id.switch_butten).isChecked) 270 else 0
            val file = File(fontList[font].res!!)
            textFont = if (file.exists()) {
                file.absolutePath
            }else{
                ""
            }
            var bean = TextLocationBean()
            bean.text = findViewById<MyTextView>(R.id.tv_show_text).text.toString()
            bean.textSize = sizeList[fontSize].fontSize.toInt()
            bean.textColor = textColor
            bean.textFont = textFont
            bean.dazzleType = dazzleType
            bean.color = findViewById<MyTextView>(R.id.tv_show_text).dazzleBuffer.toString()
            bean.speed = speed
            bean.time_stay = timeStay
            bean.interval = intervalSize.toInt()
            bean.a_horizontal = ahorizontal
            bean.a_vertical = avertical
            bean.model_normal = modelNormal
            bean.fixed = fixedValue
            bean.rotate = rotate
            bean.type_bg = typeBg
            bean.path = resPath
            bean.isLeft = isLeft
            bean.isGif = bgClassify == 1
            bean.lineText = findViewById<MyTextView>(R.id.tv_show_text).dazzleTextBuffer.toString()
            bean.isRepeat = isRepeat
            if (intent.hasExtra("control")) {
                if (intent.hasExtra("id")){
                    bean.pro_id = proId
                }else{
                    if (proId == 0) {
                        proId = Constant.getShowProId()
                        newProId = true
                    }
                    bean.pro_id = proId
                }
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                var save = if (intent.hasExtra("id")){
                    DataSaveUtils.updateShowData(json, proId, filePath)
                }else{
                    if (newProId || maxShow){
                        DataSaveUtils.saveShowData(json, 1, false, bean.pro_id, filePath)
                    }else{
                        DataSaveUtils.updateShowData(json, proId, filePath)
                    }
                }
                newProId = false
                // The send screen opens even when the save fails. Only the over-limit result is
                // remembered.
                if (save == 2){
                    maxShow = true
                }
                startActivity(Intent(this, SendShowActivity::class.java)
                    .putExtra("bean", json)
                    .putExtra("pro_id", proId)
                    .putExtra("type",1)
                    .putExtra("control",true))
            }else if (intent.hasExtra("speech")) {
                bean.pro_id = intent.getIntExtra("id",130)
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                // The speech save result is ignored, and the send screen opens regardless.
                DataSaveUtils.speechShowData(json, 1, false, bean.pro_id, filePath,intent.getStringExtra("name"))
                // The pro_id sent here is bean.pro_id, taken from the "id" extra, not the proId
                // field.
                startActivity(Intent(this, SendShowActivity::class.java)
                    .putExtra("bean", json)
                    .putExtra("pro_id", bean.pro_id)
                    .putExtra("type",1)
                    .putExtra("speech", true)
                    .putExtra("name", intent.getStringExtra("name")))
            }else{
                if (intent.hasExtra("id")){
                    bean.pro_id = proId
                }else{
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                        }
                    bean.pro_id = proId
                }
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                var save = if (intent.hasExtra("id")){
                    DataSaveUtils.updateData(json, proId, filePath)
                }else{
                    if (newProId || maxShow){
                        DataSaveUtils.saveData(json, 1, false, bean.pro_id, filePath)
                    }else{
                        DataSaveUtils.updateData(json, proId, filePath)
                    }
                }
                newProId = false
                if (save == 2){
                    maxShow = true
                }
                startActivity(Intent(this, SendShowActivity::class.java)
                    .putExtra("bean", json)
                    .putExtra("pro_id", proId)
                    .putExtra("type",1))
            }
        }
        findViewById<LinearLayout>(R.id.ll_dazzle).setOnClickListener {
            dazzleDialog()
        }
    }
}
