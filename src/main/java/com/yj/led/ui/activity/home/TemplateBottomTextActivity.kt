/*
 * Lets the user build a two-part template, with a text line on top and a still picture or GIF
 * below, preview it, and then save it or save and send it. init sizes the preview regions from
 * ScreenUtils and builds the picture/GIF chooser popup. When a "data" extra holds a saved
 * TemplateLocationBean, init restores the text from textList[0] and the media from textList[1].
 * findView wires clicks that open the text, picture or animation editors with
 * startActivityForResult, and onActivityResult copies their results into locationTextBean,
 * pictureBean or animalBean. The submit and save buttons rebuild a TemplateLocationBean from that
 * state in the same list order, screenshot the preview and store it through DataSaveUtils,
 * carrying proId, newProId and maxShow across attempts.
 */
package com.yj.led.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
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
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.widget.MyTemplateTextView2
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.File
import java.io.FileInputStream

/**
 * 模板二
 */
@Suppress("UNCHECKED_CAST")
class TemplateBottomTextActivity : BaseActivity() {

    /**
     * Palette indexed by the colour index worked out from locationTextBean.textColor; the mapping
     * yields indices 0 to 6, so this list must keep exactly seven entries in this order, or the
     * lookup either picks the wrong colour or throws IndexOutOfBoundsException.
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
    /**
     * Selects which media bean is current: true means animalBean, false means pictureBean. Both
     * beans may be non-null after the user switches media, and submit and save read only the one
     * this flag picks.
     */
    private var isGif = false
    /**
     * Set once DataSaveUtils returns 2. From then on, saves without an "id" extra call
     * saveData/saveShowData again instead of updating proId.
     */
    private var maxShow = false
    /**
     * Project id written into the saved bean. It is taken from the loaded template, or allocated
     * on the first save when it is still 0.
     */
    private var proId = 0
    /**
     * True while proId was just allocated and no save has yet returned a code other than 1, so a
     * failed first save is retried as a new save rather than an update.
     */
    private var newProId = false

    /**
     * Only one of pictureBean and animalBean is used per save, chosen by isGif; locationTextBean
     * stays null until a template is loaded or the text editor returns.
     */
    private var pictureBean: PictureLocationBean? = null
    private var animalBean: AnimalLocationBean? = null
    private var locationTextBean: TextLocationBean? = null
    /**
     * Nonzero makes the text view draw from setDazzleBuffer with the bean's color; 0 uses a plain
     * colour from colorArray.
     */
    private var dazzleType = 0
    /**
     * Target size passed to PictureUtils.scaleImage for every picture shown in the preview; it is
     * set in init before any picture is decoded.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    companion object {
        const val GO_TEXT = 2304
        const val GO_PICTURE = 2305
        const val GO_GIF = 2306
    }

    /**
     * Assigned in init; the click listeners in findView call it, so a click before init runs would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var popwind: CustomPopWindow
    private var scale = 1f  //缩放因子
    override fun getLayoutId(): Int {
        return R.layout.activity_template_bottom_text
    }

    /**
     * Sizes the preview, prepares the chooser popup, restores a saved template when one is passed
     * in, and finally schedules the text size calculation for after layout.
     */
    override fun init() {

        // Index 0 is used as the width and index 1 as the height; the preview is drawn at twice
        // both values.
        val maxHeight = ScreenUtils.getMaxHeight(this)
        val screenWidth = maxHeight[0]
        // Only index 1 is used, as the pixel height of the text strip.
        val textSize50 = ScreenUtils.getWidthAndHeight(this, 85, 0.25f)
        // 设置模板区域大小
        findViewById<ConstraintLayout>(R.id.cl_template_one).let {
            val layoutParams = it.layoutParams
            // Example: if maxHeight is [128, 32], the template area becomes 256 by 64.
            layoutParams.width = screenWidth * 2
            layoutParams.height = maxHeight[1] * 2
            it.layoutParams = layoutParams
        }

        // 设置文字高度
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).let {
            val layoutParams = it.layoutParams
            layoutParams.height = textSize50[1]
            it.layoutParams = layoutParams
        }

        findViewById<ImageView>(R.id.iv_picture).let {
            val layoutParams = it.layoutParams
            // Half of what remains under the text strip; with a height of 32 and a strip of 20
            // this is (64 - 20) / 2 = 22.
            layoutParams.height = (maxHeight[1] * 2 - textSize50[1]) / 2
            it.layoutParams = layoutParams

        }

        // 图片显示区域大小
        viewWidth = screenWidth * 2
        // The media area is the full doubled height minus the text strip, for example 64 - 20 = 44
        // with the numbers above.
        viewHeight = maxHeight[1] * 2 - textSize50[1]
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.popwindow_choose_picture_or_gif_layout, null)
        // Built once and reused; both the empty placeholder and the media view open it below the
        // template area.
        popwind = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView) //显示的布局
            .size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) //设置高宽
            .create()

        val tvPicture = contentView.findViewById<LinearLayout>(R.id.ll_choose_picture)
        // Dismisses the popup first, then opens PictureActivity, passing the current picture
        // settings as JSON so the editor starts from them; the "template" flag goes along either
        // way.
        tvPicture.setOnClickListener {
            popwind.dissmiss()
            val intent = Intent(this@TemplateBottomTextActivity, PictureActivity::class.java)
            // Omitted when no picture has been chosen yet, so the editor then opens without prior
            // data.
            pictureBean?.let { pictureLocationBean ->
                intent.putExtra("data", Gson().toJson(pictureLocationBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_PICTURE)
        }

        val gif = contentView.findViewById<LinearLayout>(R.id.ll_choose_animal)
        gif.setOnClickListener {
            popwind.dissmiss()
            val intent = Intent(this@TemplateBottomTextActivity, AnimationActivity::class.java)
            animalBean?.let { animalBean ->
                intent.putExtra("data", Gson().toJson(animalBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_GIF)
        }

        // A "data" extra means an existing template is being edited. Without it, the text view
        // only gets centred default alignment.
        if (intent.hasExtra("data")) {
            val templateLocationBean =
                Gson().fromJson(
                    intent.getStringExtra("data"),
                    TemplateLocationBean::class.java
                )
            // Kept so later saves can update this project instead of creating a new one.
            proId = templateLocationBean.pro_id

            // textList[1] always holds the media entry and textList[0] the text entry, matching
            // the order that submit and save build; a list shorter than two entries would throw
            // here.
            if (((templateLocationBean.textList[1]) as TextLocationBean).isGif) {
                animalBean =
                    AnimalLocationBean(
                        (templateLocationBean.textList[1] as TextLocationBean).play_loop,
                        (templateLocationBean.textList[1] as TextLocationBean).path
                    )
                isGif = true
                // If the file is missing, the bean is still kept and isGif is still set, but the
                // placeholder stays visible.
                if (File(animalBean!!.gif_path).exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    val gifFromFile = GifDrawable(File(animalBean!!.gif_path))
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifFromFile)
                }
            } else {
                // Copies the picture playback settings out of the generic TextLocationBean into a
                // PictureLocationBean, so that PictureActivity can receive them later.
                pictureBean = PictureLocationBean().also {
                    it.picture_path = (templateLocationBean.textList[1] as TextLocationBean).path
                    it.speed = (templateLocationBean.textList[1] as TextLocationBean).speed
                    it.time_stay = (templateLocationBean.textList[1] as TextLocationBean).time_stay
                    it.interval = (templateLocationBean.textList[1] as TextLocationBean).interval
                    it.model_normal = (templateLocationBean.textList[1] as TextLocationBean).model_normal
                    it.fixed = (templateLocationBean.textList[1] as TextLocationBean).fixed
                    it.isLeft = (templateLocationBean.textList[1] as TextLocationBean).isLeft
                }
                isGif = false

                // A picture_path of null would make the File constructor throw a
                // NullPointerException here.
                val file = File(pictureBean!!.picture_path)
                if (file.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    // The stream is closed by use once decoding finishes; the bitmap is then
                    // scaled to the media area computed above.
                    val bimap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    val map = PictureUtils.scaleImage(bimap, viewWidth, viewHeight)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(map)
                }
            }

            // Restored into the same field the text editor result writes, so submit and save treat
            // loaded and edited text alike.
            locationTextBean = templateLocationBean.textList[0] as TextLocationBean

            // Throws if the saved text entry has no dazzleType.
            dazzleType = locationTextBean?.dazzleType!!

            // Any value other than "left" or "center", null included, gives 3; the vertical
            // mapping below works the same way with "top".
            val horizontalFlag =
                when (locationTextBean?.a_horizontal) {
                    "left" -> 1
                    "center" -> 2
                    else -> 3
                }
            val verticalFlag =
                when (locationTextBean?.a_vertical) {
                    "top" -> 1
                    "center" -> 2
                    else -> 3
                }
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(
                horizontalFlag,
                false
            )
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(verticalFlag, false)

            // A dazzle-styled text takes its colours from the bean's color buffer; plain text gets
            // a single colour state list instead.
            if (dazzleType != 0) {
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(
                    locationTextBean?.color,
                    false
                )
            } else {
                // 设备颜色值对应的颜色下标
                val color =
                    when (locationTextBean?.textColor) {
                        // Each known device value maps to a palette slot, for example 65280 gives
                        // index 1 and so R.color.borderGreen; any value not listed falls to index
                        // 6, R.color.colorWhite.
                        255 -> 0
                        65280 -> 1
                        65535 -> 2
                        16711680 -> 3
                        16776960 -> 4
                        16711935 -> 5
                        else -> 6
                    }
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(
                    ContextCompat.getColorStateList(
                        this,
                        colorArray[color]
                    )
                )
            }
            // The text is set before setDazzleType and the line buffer, the same order that
            // onActivityResult uses.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = locationTextBean?.text

            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(dazzleType)

            // A missing font file leaves the view's current typeface unchanged. A null textFont
            // would throw before the check.
            if (File(locationTextBean!!.textFont).exists()) {
                val typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTypeface(typeface)
            }
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(locationTextBean?.lineText)
        } else {
            // A new template starts with alignment 2 on both axes, the same value the loaded path
            // uses for "center".
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(
                2,
                true
            )
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(
                2,
                true
            )
        }

        // Deferred with post because the view's width is 0 until layout has run, and scale depends
        // on it.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).post {
            // Example: a view width of 512 with Constant.screenWidth of 64 gives 512 / 64 - 0.1 =
            // 7.9. The result is kept for onActivityResult, which scales later text sizes by it.
            scale = (findViewById<MyTemplateTextView2>(R.id.tv_top_text).width.toFloat() / Constant.screenWidth
                    - 0.1f)
            // A loaded template scales its stored pixel size; for example 16 * 7.9 = 126.4 px,
            // converted to sp. A new template uses 8 * scale.
            if (intent.hasExtra("data")) {
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateBottomTextActivity, locationTextBean?.textSize!! * scale * 1f)
                )
            } else {
                findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateBottomTextActivity, scale * 8f)
                )
            }
        }
    }

    override fun initEvent() {
    }

    /**
     * Wires the title bar, the text and media click targets, and the two actions. The submit
     * action stores the template and then opens SendShowActivity, while the save icon stores it,
     * reports the result code and closes the screen on success.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Opens the text editor with the current text settings as JSON, if any; the result comes
        // back under GO_TEXT.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setOnClickListener {
            val intent = Intent(this, TextActivity::class.java)
            if (locationTextBean != null) {
                intent.putExtra("data", Gson().toJson(locationTextBean))
            }
            intent.putExtra("template", true)
            startActivityForResult(intent, GO_TEXT)
        }

        findViewById<LinearLayout>(R.id.ll_add_picture_gif).setOnClickListener {

            // The placeholder and the media view both open the same chooser, so an existing
            // picture or GIF can be replaced.
            popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_one), 0, 20)
        }
        findViewById<GifImageView>(R.id.iv_add_picture_gif).setOnClickListener {
            popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_one), 0, 20)
        }

        // Checks run in this order: device connection, then text, then media. Each failure shows a
        // toast and stops before anything is written.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            if (locationTextBean == null) {
                ToastUtil.showToast(this, getString(R.string.edit_text_to_send))
                return@setOnClickListener
            }

            // Checks only the bean that isGif selects, so a leftover bean of the other kind does
            // not count.
            if ((isGif && animalBean == null) || (!isGif && pictureBean == null)) {
                ToastUtil.showToast(this, getString(R.string.please_upload_picture_or_gif))
                return@setOnClickListener
            }

            // The text entry must go first and the media entry second, because init reads them
            // back by those indices.
            val textLocationList = mutableListOf<TextLocationBean>()
            textLocationList.add(locationTextBean!!)
            // A GIF is stored only by path and play_loop. A picture also carries its speed, stay
            // time, interval, mode, fixed and isLeft settings.
            if (isGif) {
                val animalLocation = TextLocationBean()
                animalLocation.path = animalBean?.gif_path
                animalLocation.play_loop = animalBean?.play_loop
                animalLocation.isGif = true
                textLocationList.add(animalLocation)
            } else {
                val pictureLocation = TextLocationBean()
                pictureLocation.path = pictureBean?.picture_path
                pictureLocation.speed = pictureBean?.speed
                pictureLocation.time_stay = pictureBean?.time_stay
                pictureLocation.interval = pictureBean?.interval
                pictureLocation.model_normal = pictureBean?.model_normal
                pictureLocation.fixed = pictureBean?.fixed
                pictureLocation.isLeft = pictureBean?.isLeft!!
                pictureLocation.isGif = false
                textLocationList.add(pictureLocation)
            }

            // type 2 marks this layout; the same number is sent as template_type below.
            val templateLocationBean = TemplateLocationBean().also {
                it.type = 2
                it.textList = textLocationList.toMutableList()

                // Three save targets follow: "control" uses the show store, "speech" uses the
                // speech store, and anything else uses the normal store. Each one screenshots the
                // template area and serialises the bean.
                if (intent.hasExtra("control")) {
                    // When editing an existing entry, proId from the loaded data is reused.
                    // Otherwise an id is allocated only while proId is still 0, so repeated
                    // submits reuse the same id.
                    if (intent.hasExtra("id")) {
                        it.pro_id = proId
                    } else {
                        if (proId == 0) {
                            proId = Constant.getShowProId()
                            newProId = true
                        }
                        it.pro_id = proId
                    }
                    // The screenshot is taken after the bean is filled, so the stored image
                    // matches the preview at this moment.
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)

                    // An "id" extra always updates. Otherwise it saves when the id is new or the
                    // last result was 2, and updates the earlier saved entry in every other case.
                    val resultCode =
                        if (intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(s, proId, isGif, imgPath)
                        } else {
                            if (newProId || maxShow) {
                                (DataSaveUtils.saveShowData(s, 4, isGif, it.pro_id, imgPath))
                            } else {
                                (DataSaveUtils.updateShowData(s, proId, isGif, imgPath))
                            }
                        }
                    // Result 1 keeps newProId set, so the next attempt saves again. Results 0 and
                    // 2 clear it, and 2 also sets maxShow so that later attempts save as well.
                    if (resultCode != 1) newProId = false
                    if (resultCode == 2) {
                        maxShow = true
                    }
                    // SendShowActivity is started whatever the result code was.
                    startActivity(
                        Intent(this, SendShowActivity::class.java)
                            .putExtra("type", 4)
                            .putExtra("isGif", isGif)
                            .putExtra("bean", s)
                            .putExtra("pro_id", proId)
                            .putExtra("control", true)
                            .putExtra("template_type", 2)
                    )
                } else if (intent.hasExtra("speech")) {
                    // The id is taken straight from the extra, falling back to 136, and proId and
                    // the newProId/maxShow logic are not used on this path.
                    it.pro_id = intent.getIntExtra("id", 136)
                    val imgPath = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)
                    // The speech path ignores this call's return value when submitting; the save
                    // icon handler checks it.
                    DataSaveUtils.speechShowData(
                        s,
                        4,
                        isGif,
                        it.pro_id,
                        imgPath,
                        intent.getStringExtra("name")
                    )
                    startActivity(
                        Intent(this, SendShowActivity::class.java)
                            .putExtra("type", 4)
                            .putExtra("isGif", isGif)
                            .putExtra("bean", s)
                            .putExtra("pro_id", it.pro_id)
                            .putExtra("speech", true)
                            .putExtra("template_type", 2)
                            .putExtra("name", intent.getStringExtra("name"))
                    )
                } else {
                    // Same id rule as the "control" branch, except that a new id comes from
                    // Constant.getProId(this).
                    if (intent.hasExtra("id")) {
                        it.pro_id = proId
                    } else {
                        if (proId == 0) {
                            proId = Constant.getProId(this)
                            newProId = true
                        }
                        it.pro_id = proId
                    }

                    val imgPath =
                        ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)
                    // Same save-or-update choice as above, through saveData and updateData.
                    val resultCode =
                        if (intent.hasExtra("id")) {
                            DataSaveUtils.updateData(s, proId, isGif, imgPath)
                        } else {
                            if (newProId || maxShow) {
                                (DataSaveUtils.saveData(s, 4, isGif, it.pro_id, imgPath))
                            } else {
                                (DataSaveUtils.updateData(s, proId, isGif, imgPath))
                            }
                        }
                    // Same bookkeeping as the "control" branch: a failure keeps the id marked as
                    // new for the next try.
                    if (resultCode != 1) newProId = false
                    if (resultCode == 2) {
                        maxShow = true
                    }
                    startActivity(
                        Intent(this, SendShowActivity::class.java)
                            .putExtra("type", 4)
                            .putExtra("isGif", isGif)
                            .putExtra("bean", s)
                            .putExtra("pro_id", proId)
                            .putExtra("template_type", 2)
                    )
                }
            }
        }

        // Mirrors the submit handler with the same checks, bean assembly and store choice, but it
        // skips the connection check and the send step and reports the result instead.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {

            if (locationTextBean == null) {
                ToastUtil.showToast(this, getString(R.string.edit_text_to_save))
                return@setOnClickListener
            }
            if ((isGif && animalBean == null) || (!isGif && pictureBean == null)) {
                ToastUtil.showToast(this, getString(R.string.please_upload_picture_or_gif))
                return@setOnClickListener
            }

            // Same order as in submit: text at index 0 and media at index 1.
            val textLocationList = mutableListOf<TextLocationBean>()
            textLocationList.add(locationTextBean!!)
            if (isGif) {
                val animalLocation = TextLocationBean()
                animalLocation.path = animalBean?.gif_path
                animalLocation.play_loop = animalBean?.play_loop
                animalLocation.isGif = true
                textLocationList.add(animalLocation)
            } else {
                val pictureLocation = TextLocationBean()
                pictureLocation.path = pictureBean?.picture_path
                pictureLocation.speed = pictureBean?.speed
                pictureLocation.time_stay = pictureBean?.time_stay
                pictureLocation.interval = pictureBean?.interval
                pictureLocation.model_normal = pictureBean?.model_normal
                pictureLocation.fixed = pictureBean?.fixed
                pictureLocation.isLeft = pictureBean?.isLeft!!
                pictureLocation.isGif = false
                textLocationList.add(pictureLocation)
            }

            // Built exactly as in submit, so a template saved here loads back the same way through
            // init.
            val templateLocationBean = TemplateLocationBean().also {
                it.type = 2
                it.textList = textLocationList.toMutableList()

                if (intent.hasExtra("control")) {
                    if (intent.hasExtra("id")) {
                        it.pro_id = proId
                    } else {
                        if (proId == 0) {
                            proId = Constant.getShowProId()
                            newProId = true
                        }
                        it.pro_id = proId
                    }
                    val imgPath =
                        ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)
                    val resultCode =
                        if (intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(s, proId, isGif, imgPath)
                        } else {
                            if (newProId || maxShow) {
                                (DataSaveUtils.saveShowData(s, 4, isGif, it.pro_id, imgPath))
                            } else {
                                (DataSaveUtils.updateShowData(s, proId, isGif, imgPath))
                            }
                        }
                    if (resultCode != 1) newProId = false
                    // 0 saves and closes the screen, 1 keeps the screen open for a retry, and 2
                    // marks maxShow so the next attempt saves as a new entry.
                    when (resultCode) {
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
                } else if (intent.hasExtra("speech")) {
                    // The id comes from the "id" extra with a fallback of 136, as in submit.
                    it.pro_id = intent.getIntExtra("id", 136)
                    val imgPath = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)
                    val resultCode =
                        DataSaveUtils.speechShowData(
                            s,
                            4,
                            isGif,
                            it.pro_id,
                            imgPath,
                            intent.getStringExtra("name")
                        )
                    // Same handling of result codes as the other branches; maxShow is set here
                    // even though the speech path never reads it.
                    when (resultCode) {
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
                    // Normal store: the id is reused or allocated once through
                    // Constant.getProId(this).
                    if (intent.hasExtra("id")) {
                        it.pro_id = proId
                    } else {
                        if (proId == 0) {
                            proId = Constant.getProId(this)
                            newProId = true
                        }
                        it.pro_id = proId
                    }

                    val imgPath =
                        ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this)
                    val s = Gson().toJson(it)
                    // An update when editing, a new save for a fresh id or after result 2, and
                    // otherwise an update of the entry saved earlier.
                    val resultCode =
                        if (intent.hasExtra("id")) {
                            DataSaveUtils.updateData(s, proId, isGif, imgPath)
                        } else {
                            if (newProId || maxShow) {
                                (DataSaveUtils.saveData(s, 4, isGif, it.pro_id, imgPath))
                            } else {
                                (DataSaveUtils.updateData(s, proId, isGif, imgPath))
                            }
                        }
                    if (resultCode != 1) newProId = false
                    // Only result 0 closes the screen; any other code, 3 included, leaves the
                    // state as it is apart from the bookkeeping above.
                    when (resultCode) {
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
        }
    }

    /**
     * Cancelled results, or results without data, are ignored, so a back press in an editor keeps
     * the current state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                GO_TEXT -> {
                    // Replaces the whole text state with the editor's Serializable result, then
                    // applies it to the view in the same steps init uses for a loaded template.
                    locationTextBean = data.getSerializableExtra("data") as TextLocationBean

                    // Uses the scale computed after layout; the editor returns a raw pixel size,
                    // for example 16 * 7.9 = 126.4 px.
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(this, locationTextBean?.textSize!! * 1f * scale)
                    )

                    // The typeface changes only when the font file exists, so an earlier custom
                    // font stays in place otherwise.
                    if (File(locationTextBean!!.textFont).exists()) {
                        val typeface = Typeface.createFromFile(locationTextBean!!.textFont)
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTypeface(typeface)
                    }

                    // Throws if the returned bean has no dazzleType.
                    dazzleType = locationTextBean?.dazzleType!!

                    val horizontalFlag =
                        when (locationTextBean?.a_horizontal) {
                            "left" -> 1
                            "center" -> 2
                            else -> 3
                        }

                    val verticalFlag =
                        when (locationTextBean?.a_vertical) {
                            "top" -> 1
                            "center" -> 2
                            else -> 3
                        }


                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(
                        horizontalFlag,
                        false
                    )
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(
                        verticalFlag,
                        false
                    )
                    // Same choice as in init: a dazzle buffer for nonzero dazzleType, and
                    // otherwise a palette colour looked up from textColor.
                    if (dazzleType != 0) {

                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleBuffer(
                            locationTextBean?.color,
                            false
                        )
                    } else {
                        // 设备颜色值对应的颜色下标
                        val color =
                            when (locationTextBean?.textColor) {
                                // Same value-to-index table as in init; any change must be made in
                                // both places to keep loaded and edited text alike.
                                255 -> 0
                                65280 -> 1
                                65535 -> 2
                                16711680 -> 3
                                16776960 -> 4
                                16711935 -> 5
                                else -> 6
                            }
                        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextColor(
                            ContextCompat.getColorStateList(
                                this,
                                colorArray[color]
                            )
                        )
                    }
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = locationTextBean?.text
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleType(dazzleType)
                    findViewById<MyTemplateTextView2>(R.id.tv_top_text).setDazzleTextBuffer(
                        locationTextBean?.lineText
                    )

                }
                // A picture result turns isGif off but keeps animalBean, so picking a GIF again
                // later still has its old settings as the starting point.
                GO_PICTURE -> {
                    isGif = false
                    // The path must not be null, or the !! on the next line throws.
                    pictureBean = data.getSerializableExtra("data") as PictureLocationBean
                    val file = File(pictureBean?.picture_path!!)
                    if (file.exists()) {
                        findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                        // Decoded from a stream that use closes, then scaled to viewWidth by
                        // viewHeight before display.
                        val bimap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                        LogUtils.e("----aaa: " + findViewById<LinearLayout>(R.id.ll_add_picture_gif).height)
                        val bitmap = PictureUtils.scaleImage(bimap, viewWidth, viewHeight)
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(bitmap)
                    }
                }
                // The placeholder is hidden before the file is opened; GifDrawable is built from
                // the path without an existence check.
                GO_GIF -> {
                    isGif = true
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    // Kept so that the next visit to AnimationActivity starts from these settings.
                    animalBean = data.getSerializableExtra("data") as AnimalLocationBean
                    val file = File(animalBean?.gif_path!!)
                    // The drawable replaces any bitmap shown before in the same GifImageView.
                    val gifFromFile = GifDrawable(file)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifFromFile)

                }
            }
        }
    }

}
