/*
 * Lets the user build a two-part template, a text line above a picture or GIF, preview it in a
 * scaled container, and then save it or send it to the display. Click handlers set up in findView
 * open TextActivity, PictureActivity or AnimationActivity for a result, and onActivityResult
 * stores each returned bean in a field and refreshes the preview. init sizes the preview, builds
 * the picture/GIF chooser pop-up and, when a "data" extra holds a saved TemplateLocationBean,
 * restores both parts from it. The submit and save handlers pack the beans into a
 * TemplateLocationBean, screenshot the container and persist it through DataSaveUtils in one of
 * three modes picked by the "control" and "speech" extras. proId, newProId and maxShow carry state
 * from one press to the next.
 */
package com.yj.led.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.CustomPopWindow
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.widget.MyTemplateTextView2

import java.io.File
import java.io.FileInputStream

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Template editor screen with the text area on top and the picture or GIF area below it.
 */
class TemplateTopTextActivity : BaseActivity() {
    companion object{
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult to tell
         * which editor returned, so the three values must stay distinct.
         */
        const val GO_TEXT = 0x900
        const val GO_PICTURE = 0x901
        const val GO_GIF = 0x902
    }
    /**
     * Text half of the template. It is null until the text editor returns or a saved template is
     * restored, and both the submit and save handlers stop with a toast while it is null.
     */
    private var locationTextBean:TextLocationBean?=null
    /**
     * The last picture result and the last GIF result can both be held at once; isGif decides
     * which one goes into the template.
     */
    private var pictureBean:PictureLocationBean?=null
    private var animalBean:AnimalLocationBean?=null
    /**
     * Set by whichever of GO_PICTURE or GO_GIF returned most recently, or by the restored
     * template.
     */
    private var isGif = false
    /**
     * Bounds passed to PictureUtils.scaleImage for the preview bitmap; init sets them before any
     * restore reads a picture.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Set when a persist call returns 2. While it is true, later presses without an "id" extra
     * take the save (insert) path again instead of the update path.
     */
    private var maxShow = false
    /**
     * True right after a fresh id has been taken, so the next persist inserts a record; cleared as
     * soon as a persist returns anything other than 1.
     */
    private var newProId = false
    /**
     * 0 means no id yet. It is read from restored data, or taken on the first submit or save.
     */
    private var proId  = 0
    /**
     * 0 means a single text color. Any other value selects the multi-color path in the text view
     * and is also the chunk length, in characters, used by setDazzleText.
     */
    private var dazzleType = 0
    /**
     * Seven color resources. Indices 0..6 come from the textColor match in init and
     * onActivityResult and from the entries of dazzleBuffer.
     */
    private val colorArray = arrayListOf<Int>(R.color.borderRed,R.color.borderGreen,R.color.borderYellow,R.color.borderBlue,R.color.borderCyan,R.color.borderPurple,R.color.colorWhite)
    /**
     * Ratio of the preview text view width to Constant.screenWidth, minus 0.1. It is computed once
     * the view has been laid out and stays 1.0 until then.
     */
    private var scale = 1.0f
    override fun getLayoutId(): Int {
        return R.layout.activity_template_top_text
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Opens the text editor and passes the current text bean as JSON when one exists; the
        // result comes back under GO_TEXT.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@TemplateTopTextActivity,TextActivity::class.java)
                if (null != locationTextBean)
                    intent.putExtra("data",Gson().toJson(locationTextBean))
                intent.putExtra("template",true)
                startActivityForResult(intent, GO_TEXT)
            }

        })
        // The empty placeholder and the filled image open the same chooser below the preview.
        // popwind is assigned in init, so these handlers rely on init having run first.
        findViewById<LinearLayout>(R.id.ll_add_picture_gif).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                popwind.showAsDropDown(findViewById(R.id.cl_template_one),0,20)
            }

        })
        findViewById<GifImageView>(R.id.iv_add_picture_gif).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                popwind.showAsDropDown(findViewById(R.id.cl_template_one),0,20)
            }

        })
        // Submit: validates the two parts, builds the template, persists it, then opens
        // SendShowActivity. Unlike the save button, it needs Constant.wifiContent to be true and
        // does not finish this screen.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (!Constant.wifiContent) {
                    ToastUtil.showToast(this@TemplateTopTextActivity, getString(R.string.unconnected_device))
                    return
                }
                if (null == locationTextBean) {
                    ToastUtil.showToast(this@TemplateTopTextActivity, getString(R.string.edit_text_to_send))
                    return
                }
                // Which second part is required depends on isGif: animalBean for a GIF,
                // pictureBean otherwise.
                if (isGif) {
                    if (null == animalBean) {
                        ToastUtil.showToast(this@TemplateTopTextActivity, getString(R.string.please_upload_picture_or_gif))
                        return
                    }
                } else {
                    if (null == pictureBean) {
                        ToastUtil.showToast(this@TemplateTopTextActivity, getString(R.string.please_upload_picture_or_gif))
                        return
                    }
                }
                // The order of textList is fixed: index 0 holds the text and index 1 holds the
                // picture or GIF. init reads a saved template back by these same indices.
                val textyList  = ArrayList<TextLocationBean>()
                textyList.add(locationTextBean!!)
                if (isGif) {
                    // The GIF entry carries only path, play_loop and isGif = true. The picture
                    // entry below carries the path plus its playback fields.
                    val textLocationBean = TextLocationBean()
                    textLocationBean.path = animalBean!!.gif_path
                    textLocationBean.play_loop = animalBean!!.play_loop
                    textLocationBean.isGif = true
                    textyList.add(textLocationBean)
                }else{
                    val textLocationBean = TextLocationBean()
                    textLocationBean.path = pictureBean!!.picture_path
                    textLocationBean.speed = pictureBean!!.speed
                    textLocationBean.time_stay = pictureBean!!.time_stay
                    textLocationBean.interval = pictureBean!!.interval
                    textLocationBean.model_normal = pictureBean!!.model_normal
                    textLocationBean.fixed = pictureBean!!.fixed
                    textLocationBean.isLeft = pictureBean!!.isLeft
                    textLocationBean.isGif = false
                    textyList.add(textLocationBean)
                }
                val templateLocationBean = TemplateLocationBean()
                // The type is set to 1, and the same value is sent as template_type to
                // SendShowActivity.
                templateLocationBean.type = 1
                templateLocationBean.textList = textyList.toMutableList()
                if (intent.hasExtra("control")){
                    //控屏
                    templateLocationBean.pro_id = if (intent.hasExtra("id")) proId else {
                        if (proId == 0){
                            proId = Constant.showProId
                            newProId = true
                        }
                        proId
                    }
                    // Screenshot of the whole preview container; its path is stored with the
                    // record.
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one),this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    // An "id" extra always means update. Otherwise an insert is done on a fresh id
                    // or after a 2 result, and an update in all other cases.
                    val i = if (intent.hasExtra("id")) DataSaveUtils.updateShowData(json,proId,isGif,path)
                    else {
                        if (newProId || maxShow){
                            DataSaveUtils.saveShowData(json,4,isGif,templateLocationBean.pro_id!!,path)
                        }else{
                            DataSaveUtils.updateShowData(json,proId,isGif,path)
                        }
                    }
                    // Example: the first press takes a new id and saveShowData returns 0, so
                    // newProId is cleared and the second press updates. A return of 2 sets maxShow
                    // so later presses insert again. A return of 1 leaves newProId set, so the
                    // next press retries the insert.
                    if (i != 1) newProId = false
                    if (i == 2) maxShow = true
                    // proId, not the bean's pro_id, is passed on; the two are equal here because
                    // pro_id was just set from proId.
                    startActivity(Intent(this@TemplateTopTextActivity, SendShowActivity::class.java).putExtra("type",4).putExtra("isGif",isGif).putExtra("bean",json).putExtra("pro_id",proId).putExtra("template_type",1).putExtra("control",true))
                }else if (intent.hasExtra("speech")) {
                    //语音
                    templateLocationBean.pro_id = intent.getIntExtra("id",135)
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one), this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    DataSaveUtils.speechShowData(json,4,isGif,templateLocationBean.pro_id!!,path,intent.getStringExtra("name"))
                    startActivity(Intent(this@TemplateTopTextActivity, SendShowActivity::class.java).putExtra("type",4).putExtra("isGif",isGif).putExtra("bean",json).putExtra("pro_id",templateLocationBean.pro_id!!).putExtra("template_type",1).putExtra("speech",true).putExtra("name",intent.getStringExtra("name")))
                }else {
                    //显示我的作品
                    templateLocationBean.pro_id = if (intent.hasExtra("id")) proId else {
                        if (proId == 0){
                            proId = Constant.getProId(this@TemplateTopTextActivity)
                            newProId = true
                        }
                        proId
                    }
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one),this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    val i = if (intent.hasExtra("id")) DataSaveUtils.updateData(json,proId,isGif,path)
                    else {
                        if (newProId || maxShow){
                            DataSaveUtils.saveData(json,4,isGif,templateLocationBean.pro_id!!,path)
                        }else{
                            DataSaveUtils.updateData(json,proId,isGif,path)
                        }
                    }
                    if (i != 1) newProId = false
                    if (i == 2) maxShow = true
                    startActivity(Intent(this@TemplateTopTextActivity, SendShowActivity::class.java).putExtra("type",4).putExtra("isGif",isGif).putExtra("bean",json).putExtra("pro_id",proId).putExtra("template_type",1))
                }
            }

        })
        // Save button: the same validation, packing and persisting as submit, but without the
        // Wi-Fi check. The result code then picks the toast: 1 means failure, 2 means over the
        // limit and sets maxShow, and 0 means success and closes the screen. Any other value shows
        // nothing.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (null == locationTextBean){
                    ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.edit_text_to_save))
                    return
                }
                if (isGif){
                    if (null == animalBean){
                        ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.please_upload_picture_or_gif))
                        return
                    }
                }else{
                    if (null == pictureBean){
                        ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.please_upload_picture_or_gif))
                        return
                    }
                }
                val textyList  = ArrayList<TextLocationBean>()
                textyList.add(locationTextBean!!)
                if (isGif) {
                    val textLocationBean = TextLocationBean()
                    textLocationBean.path = animalBean!!.gif_path
                    textLocationBean.play_loop = animalBean!!.play_loop
                    textLocationBean.isGif = true
                    textyList.add(textLocationBean)
                }else{
                    val textLocationBean = TextLocationBean()
                    textLocationBean.path = pictureBean!!.picture_path
                    textLocationBean.speed = pictureBean!!.speed
                    textLocationBean.time_stay = pictureBean!!.time_stay
                    textLocationBean.interval = pictureBean!!.interval
                    textLocationBean.model_normal = pictureBean!!.model_normal
                    textLocationBean.fixed = pictureBean!!.fixed
                    textLocationBean.isLeft = pictureBean!!.isLeft
                    textLocationBean.isGif = false
                    textyList.add(textLocationBean)
                }
                val templateLocationBean = TemplateLocationBean()
                templateLocationBean.type = 1
                templateLocationBean.textList = textyList.toMutableList()
                if (intent.hasExtra("control")){
                    //控屏
                    templateLocationBean.pro_id = if (intent.hasExtra("id")) proId else {
                        if (proId == 0){
                            proId = Constant.showProId
                            newProId = true
                        }
                        proId
                    }
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one),this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    val i = if (intent.hasExtra("id")) DataSaveUtils.updateShowData(json,proId,isGif,path)
                    else {
                        if (newProId || maxShow){
                            DataSaveUtils.saveShowData(json,4,isGif,templateLocationBean.pro_id!!,path)
                        }else{
                            DataSaveUtils.updateShowData(json,proId,isGif,path)
                        }
                    }
                    // Applied before the toast, so a 0 or 2 result turns later presses into
                    // updates, unless maxShow forces an insert.
                    if (i != 1) newProId = false
                    when(i){
                        1 -> ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_fail))
                        2 -> {
                            maxShow = true
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.more_than_max))
                        }
                        0 -> {
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_success))
                            finish()
                        }
                    }
                }else if (intent.hasExtra("speech")){
                    //语音
                    templateLocationBean.pro_id = intent.getIntExtra("id",135)
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one),this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    // Here the return value decides the toast. It sets maxShow on 2 but leaves
                    // newProId alone, and the speech branch does not read either flag.
                    val i = DataSaveUtils.speechShowData(json,4,isGif,templateLocationBean.pro_id!!,path,intent.getStringExtra("name"))
                    when(i){
                        1 -> ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_fail))
                        2 -> {
                            maxShow = true
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.more_than_max))
                        }
                        0 -> {
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_success))
                            finish()
                        }
                    }
                } else{
                    //显示我的作品
                    templateLocationBean.pro_id = if (intent.hasExtra("id")) proId else {
                        if (proId == 0){
                            proId = Constant.getProId(this@TemplateTopTextActivity)
                            newProId = true
                        }
                        proId
                    }
                    val path = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_template_one),this@TemplateTopTextActivity)
                    val json = Gson().toJson(templateLocationBean)
                    val i = if (intent.hasExtra("id")) DataSaveUtils.updateData(json,proId,isGif,path)
                    else {
                        if (newProId || maxShow){
                            DataSaveUtils.saveData(json,4,isGif,templateLocationBean.pro_id!!,path)
                        }else{
                            DataSaveUtils.updateData(json,proId,isGif,path)
                        }
                    }
                    if (i != 1) newProId = false
                    when(i){
                        1 -> ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_fail))
                        2 -> {
                            maxShow = true
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.more_than_max))
                        }
                        0 -> {
                            ToastUtil.showToast(this@TemplateTopTextActivity,getString(R.string.save_success))
                            finish()
                        }
                    }
                }
            }

        })
    }

    override fun init() {
        // Index 0 of each returned array is used as the width and index 1 as the height.
        val maxHeight = ScreenUtils.getMaxHeight(this)
        val widthAndHeight = ScreenUtils.getWidthAndHeight(this,85,0.25f)
        val layoutParams = findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams
        // Example: a maxHeight of [300, 100] makes the container 600 by 200.
        layoutParams.width = maxHeight[0]*2
        layoutParams.height = maxHeight[1]*2
        findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams = layoutParams
        val layoutParams1 = findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams
        // Only the height of the text view is changed; that height is index 1 of widthAndHeight.
        layoutParams1.height = widthAndHeight[1]
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams = layoutParams1

        val layoutParams2 = findViewById<ImageView>(R.id.iv_picture).layoutParams
        // Half of the space left below the text. With a container height of 200 and a text height
        // of 50, this is (200 - 50) / 2 = 75.
        layoutParams2.height = (maxHeight[1] * 2 - widthAndHeight[1]) / 2
        findViewById<ImageView>(R.id.iv_picture).layoutParams = layoutParams2
        viewWidth = maxHeight[0]*2
        // viewHeight is the full remainder (150 in the example above), so a scaled picture can be
        // twice the iv_picture height.
        viewHeight = (maxHeight[1] * 2 - widthAndHeight[1])
        val contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_choose_picture_or_gif_layout, null)
        // The chooser pop-up is built once here and reused by both add-picture click handlers in
        // findView.
        popwind = CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
        // Each chooser item dismisses the pop-up first, then opens its editor with the existing
        // bean as JSON when one exists.
        contentView.findViewById<LinearLayout>(R.id.ll_choose_picture).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                popwind.dissmiss()
                val intent = Intent(this@TemplateTopTextActivity,PictureActivity::class.java)
                if (null != pictureBean)
                    intent.putExtra("data",Gson().toJson(pictureBean))
                intent.putExtra("template",true)
                startActivityForResult(intent, GO_PICTURE)
            }

        })
        contentView.findViewById<LinearLayout>(R.id.ll_choose_animal).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                popwind.dissmiss()
                val intent = Intent(this@TemplateTopTextActivity,AnimationActivity::class.java)
                if (null != animalBean)
                    intent.putExtra("data",Gson().toJson(animalBean))
                intent.putExtra("template",true)
                startActivityForResult(intent, GO_GIF)
            }

        })
        // Restoring a saved template: textList must hold at least two entries, with the text at
        // index 0 and the picture or GIF at index 1, as packed by the submit and save handlers.
        if (intent.hasExtra("data")){
            val templateLocationBean = Gson().fromJson<TemplateLocationBean>(intent.getStringExtra("data"), TemplateLocationBean::class.java)
            // A restored pro_id becomes proId, which the "id" branches of the submit and save
            // handlers update in place.
            proId = templateLocationBean.pro_id!!
            if ((templateLocationBean.textList[1] as TextLocationBean).isGif){
                // The GIF bean is rebuilt from the play_loop and path stored in the flattened
                // entry.
                animalBean = AnimalLocationBean((templateLocationBean.textList[1] as TextLocationBean).play_loop!!,(templateLocationBean.textList[1] as TextLocationBean).path)
                isGif = true
                val gifFile = File(animalBean!!.gif_path!!)
                // The preview is replaced only if the file still exists; otherwise the bean is
                // kept and the placeholder stays visible.
                if (gifFile.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    val gifDrawable = GifDrawable(gifFile)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifDrawable)
                }
            }else{
                // Rebuilds PictureLocationBean from the flattened fields, mirroring the packing in
                // the submit and save handlers.
                val pictureLocationBean = PictureLocationBean()
                pictureLocationBean.picture_path = (templateLocationBean.textList[1] as TextLocationBean).path
                pictureLocationBean.speed = (templateLocationBean.textList[1] as TextLocationBean).speed
                pictureLocationBean.time_stay = (templateLocationBean.textList[1] as TextLocationBean).time_stay
                pictureLocationBean.interval = (templateLocationBean.textList[1] as TextLocationBean).interval
                pictureLocationBean.model_normal = (templateLocationBean.textList[1] as TextLocationBean).model_normal
                pictureLocationBean.fixed = (templateLocationBean.textList[1] as TextLocationBean).fixed
                pictureLocationBean.isLeft = (templateLocationBean.textList[1] as TextLocationBean).isLeft
                pictureBean = pictureLocationBean
                isGif = false
                val file = File(pictureBean!!.picture_path!!)
                if (file.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    // The stream is closed by use after decoding, and the bitmap is then fitted to
                    // viewWidth by viewHeight.
                    val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                            //对图片进行缩放处理
                    val scaleImage = PictureUtils.scaleImage(bitmap, viewWidth, viewHeight)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(scaleImage)
                }
            }
            // The text entry is restored last, after the picture part.
            locationTextBean = templateLocationBean.textList[0] as TextLocationBean
            // The saved bean must have a non-null dazzleType, or the !! throws.
            dazzleType = locationTextBean!!.dazzleType!!
            // Alignment strings map to view codes: "left" or "top" gives 1, "center" gives 2, and
            // anything else, including null, gives 3.
            val h = when(locationTextBean?.a_horizontal){
                "left" -> 1
                "center" -> 2
                else -> 3
            }
            val v = when(locationTextBean?.a_vertical){
                "top" -> 1
                "center" -> 2
                else -> 3
            }
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(h,false)
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(v,false)
            // A non-zero dazzleType hands the bean's color value to the text view; otherwise one
            // color is looked up in colorArray.
            if (dazzleType != 0){
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(locationTextBean?.color,false)
            }else{
                // Only exact matches pick an index. For example, 0x00FF00 gives 1
                // (R.color.borderGreen), and any other value, including null, gives 6
                // (R.color.colorWhite).
                val index = when (locationTextBean?.textColor) {
                    0x0000FF -> 0
                    0x00FF00 -> 1
                    0x00FFFF -> 2
                    0xFF0000 -> 3
                    0xFFFF00 -> 4
                    0xFF00FF -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(ContextCompat.getColorStateList(this@TemplateTopTextActivity,colorArray[index]))
            }
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = locationTextBean?.text
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(dazzleType)
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(locationTextBean?.lineText)
            // A custom font is applied only when its file exists on disk; otherwise the view keeps
            // its current typeface.
            val file = File(locationTextBean!!.textFont)
            if (file.exists()){
                val typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).typeface = typeface
            }
        }else{
            // A new template starts with code 2 for both horizontal and vertical alignment, and
            // true is passed where a restore passes false.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(2,true)
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(2,true)
        }
        // post runs after layout, so the width is measured. Example: a width of 540 with
        // Constant.screenWidth 1080 gives 0.5 - 0.1 = 0.4.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).post {
            scale = findViewById<MyTemplateTextView2>(R.id.tv_top_text).width.toFloat() / Constant.screenWidth - 0.1F
            if (intent.hasExtra("data"))
                // The saved pixel size is multiplied by scale and converted to sp. A new template
                // starts from 8 px instead.
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this@TemplateTopTextActivity,locationTextBean!!.textSize!!*  scale*1.0f))
            else
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this@TemplateTopTextActivity,8* scale))
        }
    }

    override fun initEvent() {

    }
    /**
     * Assigned in init; the click handlers in findView read it.
     */
    private lateinit var popwind:CustomPopWindow
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor or a missing result intent leaves every field and the preview
        // unchanged.
        if (resultCode != Activity.RESULT_OK)
            return
        if (null == data)
            return
        when(requestCode){
            GO_TEXT -> {
                // Uses the scale computed in the post block; if a result arrives before that block
                // runs, scale is still 1.0.
                locationTextBean = data.getSerializableExtra("data") as TextLocationBean
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(TypedValue.COMPLEX_UNIT_SP,DensityUtils.px2sp(this,locationTextBean!!.textSize!!*scale))
                val file = File(locationTextBean!!.textFont)
                if (file.exists()){
                    val typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).typeface = typeface
                }
                // This repeats the restore logic in init for alignment, color, text and dazzle
                // settings, so the two must be changed together.
                dazzleType = locationTextBean!!.dazzleType!!
                val h = when(locationTextBean?.a_horizontal){
                    "left" -> 1
                    "center" -> 2
                    else -> 3
                }
                val v = when(locationTextBean?.a_vertical){
                    "top" -> 1
                    "center" -> 2
                    else -> 3
                }
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(h,false)//对齐方式
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(v,false)
                if (dazzleType != 0){
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(locationTextBean?.color,false)
                }else{
                    val index = when (locationTextBean?.textColor) {
                        0x0000FF -> 0
                        0x00FF00 -> 1
                        0x00FFFF -> 2
                        0xFF0000 -> 3
                        0xFFFF00 -> 4
                        0xFF00FF -> 5
                        else -> 6
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(ContextCompat.getColorStateList(this@TemplateTopTextActivity,colorArray[index]))
                }
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = locationTextBean?.text
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(dazzleType)
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(locationTextBean?.lineText)
            }
            GO_PICTURE -> {
                // Switching to a picture keeps any earlier animalBean; only isGif changes which
                // bean is used.
                isGif = false
                pictureBean = data.getSerializableExtra("data") as PictureLocationBean
                // The preview is updated only when the picture file exists, but pictureBean is
                // replaced either way.
                val file = File(pictureBean!!.picture_path!!)
                if (file.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    //读取原始图片
                    val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                            //对图片进行缩放处理
                    val scaleImage = PictureUtils.scaleImage(bitmap, viewWidth, viewHeight)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(scaleImage)
                }
            }
            GO_GIF -> {
                // The placeholder is hidden before the GIF file is opened, and the drawable is
                // built straight from the returned path.
                isGif = true
                findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                animalBean = data.getSerializableExtra("data") as AnimalLocationBean
                val gifFile = File(animalBean!!.gif_path!!)
                val gifDrawable = GifDrawable(gifFile)
                findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifDrawable)
            }
        }
    }
    /**
     * Comma-separated indices into colorArray, one per chunk of dazzleType characters;
     * setDazzleText reads it.
     */
    var dazzleBuffer = StringBuffer()
    /**
     * Colors text in chunks of dazzleType characters, where chunk i takes colorArray[conList[i]].
     * The view is changed only when dazzleBuffer is non-empty.
     */
    private fun setDazzleText(text: String){
        val spannableString = SpannableString(text)
        if (dazzleBuffer.isNotEmpty())
        {
            // Example: text of length 7 with dazzleType 3 gives color_count 2, with spans over
            // 0..3 and 3..6. conList needs at least color_count entries.
            val color_count = text.length/dazzleType
            val conList = dazzleBuffer.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for(i in 0 until color_count)
            {
                val span = ForegroundColorSpan(ContextCompat.getColor(this,colorArray[conList[i].toInt()]))
                spannableString.setSpan(span,i*dazzleType,i*dazzleType+dazzleType, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            // When the length is not a multiple of dazzleType, a trailing span with the last
            // listed color index is added, starting at color_count*dazzleType+1.
            if(color_count>0&&dazzleType*color_count<text.length){
                val span = ForegroundColorSpan(ContextCompat.getColor(this,colorArray[conList[conList.size-1].toInt()]))
                spannableString.setSpan(span,color_count*dazzleType+1,text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = spannableString
        }
    }
}
