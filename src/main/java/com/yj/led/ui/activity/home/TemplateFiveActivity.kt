/*
 * Lets the user build a layout of two text blocks and one still picture or GIF, then either save
 * it as a record or pass it to the send screen. findView wires the back, save, send, text and
 * picture controls. init restores a layout passed in as JSON, sizes the text once the views are
 * laid out, and builds the picture-or-GIF chooser popup. onActivityResult takes the beans returned
 * by the editor screens and redraws the preview. Save and send both read the same fields and pack
 * them into a TemplateLocationBean with textList in the order first text, second text,
 * picture-or-GIF; the intent extras "control", "speech" and "id", together with proId, newProId
 * and maxShow, decide which DataSaveUtils call stores it.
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
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.widget.MyTemplateTextView3
import java.io.File
import java.io.FileInputStream
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 模板5：文字+文字+图片
 */
class TemplateFiveActivity : BaseActivity() {

    /**
     * GIF settings, taken from a GO_GIF result or rebuilt from textList[2] in init. Save and send
     * read it only while isGif is true.
     */
    private var animalBean: AnimalLocationBean? = null
    /**
     * Still-picture settings, taken from a GO_PICTURE result or rebuilt in init. Save and send
     * read it only while isGif is false.
     */
    private var pictureBean: PictureLocationBean? = null

    /**
     * Settings of the first text block (tv_five_text_one); it always becomes textList[0] when the
     * layout is saved or sent.
     */
    private var locationTextBean: TextLocationBean? = null
    /**
     * Settings of the second text block (tv_five_text_two); it always becomes textList[1] when the
     * layout is saved or sent.
     */
    private var locationCenterTextBean: TextLocationBean? = null
    /**
     * Chooses whether save and send check animalBean or pictureBean and which of them fills the
     * third list slot. The latest GO_PICTURE or GO_GIF result sets it, as does the restored data.
     */
    private var isGif = false //图片样式（动画or静态图 true--动画 false--静态图）

    /**
     * Copied from locationTextBean.dazzleType. When it is non-zero, the first text view gets
     * setDazzleBuffer with the bean's color instead of a fixed colour from colorArray.
     */
    private var dazzleType = 0

    /**
     * Does the same as dazzleType for the second text view and locationCenterTextBean.
     */
    private var dazzleType2 = 0

    /**
     * Set right after a new project id is taken, so the next save creates a record instead of
     * updating one. It is cleared after every save or send attempt that the database did not
     * refuse.
     */
    private var newProId = false
    /**
     * Set when a save returns 2. In the "control" and plain branches without "id", it makes the
     * next attempt call saveShowData or saveData instead of an update, even after newProId was
     * cleared. Nothing in this class sets it back to false.
     */
    private var maxShow = false
    /**
     * Stays 0 until init restores it from the "data" JSON, or until the first save or send without
     * "id" takes Constant.showProId or Constant.getProId. Once it is non-zero it is reused, so
     * later attempts in the same screen target the same id.
     */
    private var proId = 0

    /**
     * Set inside the runnable posted in init, as the first text view's width divided by
     * (Constant.screenWidth - 32), minus 0.3. Each bean's textSize is multiplied by it before
     * px2sp. It stays 1f until that runnable runs.
     */
    private var scale: Float = 1f

    /**
     * Built in init. The two picture click listeners set up in findView call showAsDropDown on it,
     * so it must exist before either is tapped.
     */
    private lateinit var popwind: CustomPopWindow

    /**
     * Looked up by position: the textColor mapping in init and onActivityResult gives indexes 0 to
     * 5 for its listed values and 6 for anything else. The order here must match those when
     * blocks.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen, R.color.borderYellow,
        R.color.borderBlue, R.color.borderCyan, R.color.borderPurple, R.color.colorWhite
    )

    /**
     * Every view id used below, such as cl_template_five and tv_five_text_one, is looked up in
     * this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_template_five
    }

    /**
     * Registers the click listeners. The save and send listeners assemble the same
     * TemplateLocationBean. Save finishes the screen on success, while send always opens
     * SendShowActivity.
     */
    override fun findView() {
        // Back closes the screen without saving anything.
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.tv_base_title).text =
            getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Save listener: it checks the inputs, builds the bean, takes a screenshot, stores the
        // record and reports the result code in a toast.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // 保存
            if (locationTextBean == null || locationCenterTextBean == null) {
                ToastUtil.showToast(this, getString(R.string.edit_text_to_send))
                return@setOnClickListener
            }
            // The check follows the current isGif. After a GIF is picked, a stored pictureBean
            // does not satisfy it, and after a picture is picked a stored animalBean does not.
            if ((isGif && animalBean == null) || (!isGif && pictureBean == null)) {
                ToastUtil.showToast(this, getString(R.string.please_upload_picture_or_gif))
                return@setOnClickListener
            }
            // The order is fixed: index 0 is the first text, 1 the second, 2 the media. init reads
            // the saved JSON back by these exact indexes.
            val textList = ArrayList<TextLocationBean>()
            textList.add(locationTextBean!!)
            textList.add(locationCenterTextBean!!)
            // The media is repacked into a TextLocationBean so the list holds a single type. Its
            // isGif flag is what init checks at textList[2] to rebuild either an
            // AnimalLocationBean or a PictureLocationBean.
            if (isGif) {
                val animalBean2 = TextLocationBean()
                animalBean2.path = animalBean?.gif_path
                animalBean2.play_loop = animalBean?.play_loop
                animalBean2.isGif = true
                textList.add(animalBean2)
            } else {
                val pictureBeanNew = TextLocationBean()
                pictureBeanNew.path = pictureBean?.picture_path
                pictureBeanNew.speed = pictureBean?.speed
                pictureBeanNew.time_stay = pictureBean?.time_stay
                pictureBeanNew.interval = pictureBean?.interval
                pictureBeanNew.model_normal = pictureBean?.model_normal
                pictureBeanNew.fixed = pictureBean?.fixed
                // pictureBean is not null here, because the check above returned early when isGif
                // was false and pictureBean was null.
                pictureBeanNew.setLeft(pictureBean?.isLeft()!!)
                pictureBeanNew.isGif = false
                textList.add(pictureBeanNew)
            }
            val data = TemplateLocationBean()
            // The bean's type is 5, while the save calls below pass the value 4 as a separate
            // argument; nothing here ties the two together.
            data.type = 5
            data.textList = textList.toMutableList()
            // Three modes follow. "control" stores through the show-data calls with
            // Constant.showProId, "speech" uses speechShowData with the id from the intent, and
            // any other intent uses saveData or updateData with Constant.getProId.
            if (intent.hasExtra("control")) {
                // With "id", the screen is editing an existing record, and proId was restored from
                // the "data" JSON in init.
                if (intent.hasExtra("id")) {
                    data.pro_id = proId
                } else {
                    // Only the first attempt without "id" takes a new id and sets newProId, so the
                    // branch below inserts a record. For example, proId 0 becomes
                    // Constant.showProId and saveShowData runs. Result 0 finishes the screen.
                    // Result 2 clears newProId but sets maxShow, so the next tap still inserts.
                    // Result 1 keeps newProId, so a retry inserts again.
                    if (proId == 0) {
                        proId = Constant.showProId
                        newProId = true
                    }
                    data.pro_id = proId
                }
                // The preview area is captured as an image, and the path returned is stored with
                // the JSON.
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                // The bean is serialized after pro_id is set, so the stored JSON carries the id
                // used for the record.
                val jsonString = Gson().toJson(data)
                // An "id" record is always updated. Otherwise the code inserts when a new id was
                // just taken or the last attempt returned 2, and updates the existing proId in
                // every other case.
                val result = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(jsonString, proId, isGif, dataSaveImgUrl)
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveShowData(
                        jsonString,
                        4,
                        isGif,
                        data.pro_id!!,
                        dataSaveImgUrl
                    )
                } else {
                    DataSaveUtils.updateShowData(jsonString, proId, isGif, dataSaveImgUrl)
                }
                if (result != 1) newProId = false
                // Result codes from DataSaveUtils: 0 closes the screen, 1 leaves it open for a
                // retry, and 2 sets maxShow. Any other value shows nothing.
                when (result) {
                    0 -> { // 保存成功
                        ToastUtil.showToast(this, getString(R.string.save_success))
                        finish()
                    }
                    1 -> {  //保存失败
                        ToastUtil.showToast(this, getString(R.string.save_fail))
                    }
                    2 -> {  //条数已满
                        // After this, the next save without "id" in this screen calls saveShowData
                        // instead of updating.
                        maxShow = true
                        ToastUtil.showToast(this, getString(R.string.more_than_max))
                    }
                }
            } else if (intent.hasExtra("speech")) {
                // In speech mode, pro_id comes from the "id" extra, with 135 used when the extra
                // is absent. proId and newProId are not touched, so they do not affect which call
                // runs here.
                data.pro_id = intent.getIntExtra("id", 135)
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                val jsonString = Gson().toJson(data)
                // The "name" extra is passed as it stands, so it is null when the intent does not
                // carry it.
                val result = DataSaveUtils.speechShowData(
                    jsonString,
                    4,
                    isGif,
                    data.pro_id!!,
                    dataSaveImgUrl,
                    intent.getStringExtra("name")
                )
                when (result) {
                    0 -> { // 保存成功
                        ToastUtil.showToast(this, getString(R.string.save_success))
                        finish()
                    }
                    1 -> {  //保存失败
                        ToastUtil.showToast(this, getString(R.string.save_fail))
                    }
                    2 -> {  //条数已满
                        maxShow = true
                        ToastUtil.showToast(this, getString(R.string.more_than_max))
                    }
                }
            } else {
                // This mirrors the "control" branch, but takes new ids from
                // Constant.getProId(this) and stores through saveData and updateData.
                if (intent.hasExtra("id")) {
                    data.pro_id = proId
                } else {
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                    }
                    data.pro_id = proId
                }
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                val jsonString = Gson().toJson(data)
                val result = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateData(jsonString, proId, isGif, dataSaveImgUrl)
                } else if (newProId || maxShow) {
                    // Inserts with the fixed argument 4, the isGif flag, the new or reused id and
                    // the screenshot path.
                    DataSaveUtils.saveData(jsonString, 4, isGif, data.pro_id!!, dataSaveImgUrl)
                } else {
                    DataSaveUtils.updateData(jsonString, proId, isGif, dataSaveImgUrl)
                }
                if (result != 1) newProId = false
                when (result) {
                    0 -> { // 保存成功
                        ToastUtil.showToast(this, getString(R.string.save_success))
                        finish()
                    }
                    1 -> {  //保存失败
                        ToastUtil.showToast(this, getString(R.string.save_fail))
                    }
                    2 -> {  //条数已满
                        maxShow = true
                        ToastUtil.showToast(this, getString(R.string.more_than_max))
                    }
                }
            }


        }

        // Opens TextActivity for the first block. The current bean goes along as JSON when one
        // exists, so the editor starts from it, and the answer returns under GO_TEXT.
        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
            .setOnClickListener {
                val textIntent = Intent(this, TextActivity::class.java)
                if (locationTextBean != null) {    // 编辑
                    textIntent.putExtra("data", Gson().toJson(locationTextBean))
                }
                textIntent.putExtra("template", true)
                textIntent.putExtra("template_type", 5)
                // Text editors receive a 128 by 16 size, while the picture and GIF editors opened
                // from the popup receive 32 by 32.
                textIntent.putExtra("device_width", 128)
                textIntent.putExtra("device_height", 16)
                startActivityForResult(textIntent, GO_TEXT)
            }

        // Does the same for the second block, but the answer returns under GO_TEXT2 and updates
        // locationCenterTextBean.
        findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
            .setOnClickListener {
                val textIntent = Intent(this, TextActivity::class.java)
                if (locationCenterTextBean != null) {    // 编辑
                    textIntent.putExtra("data", Gson().toJson(locationCenterTextBean))
                }
                textIntent.putExtra("template", true)
                textIntent.putExtra("template_type", 5)
                textIntent.putExtra("device_width", 128)
                textIntent.putExtra("device_height", 16)
                startActivityForResult(textIntent, GO_TEXT2)
            }

        // The placeholder and the preview image both open the same chooser, dropped below
        // cl_template_five with a 20 px vertical offset.
        findViewById<LinearLayout>(R.id.ll_add_picture_gif)
            .setOnClickListener {
                popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_five), 0, 20)
            }

        findViewById<GifImageView>(R.id.iv_add_picture_gif)
            .setOnClickListener {
                popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_five), 0, 20)
            }

        // Send listener: it runs the same checks and storage as save, but first needs
        // Constant.wifiContent. It then opens SendShowActivity whatever the storage result was,
        // and this screen stays open.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The connection check runs before the content checks, so an unconnected device gets
            // this toast even when the texts are missing.
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            if (locationTextBean == null || locationCenterTextBean == null) {
                ToastUtil.showToast(this, getString(R.string.edit_text_to_send))
                return@setOnClickListener
            }
            if ((isGif && animalBean == null) || (!isGif && pictureBean == null)) {
                ToastUtil.showToast(this, getString(R.string.please_upload_picture_or_gif))
                return@setOnClickListener
            }
            // This uses the same list order as the save listener, so SendShowActivity and init see
            // identical JSON.
            val textList = ArrayList<TextLocationBean>()
            textList.add(locationTextBean!!)
            textList.add(locationCenterTextBean!!)
            if (isGif) {
                val animalBean2 = TextLocationBean()
                animalBean2.path = animalBean?.gif_path
                animalBean2.play_loop = animalBean?.play_loop
                animalBean2.isGif = true
                textList.add(animalBean2)
            } else {
                val pictureBeanNew = TextLocationBean()
                pictureBeanNew.path = pictureBean?.picture_path
                pictureBeanNew.speed = pictureBean?.speed
                pictureBeanNew.time_stay = pictureBean?.time_stay
                pictureBeanNew.interval = pictureBean?.interval
                pictureBeanNew.model_normal = pictureBean?.model_normal
                pictureBeanNew.fixed = pictureBean?.fixed
                pictureBeanNew.setLeft(pictureBean?.isLeft()!!)
                pictureBeanNew.isGif = false
                textList.add(pictureBeanNew)
            }
            val data = TemplateLocationBean()
            data.type = 5
            data.textList = textList.toMutableList()
            if (intent.hasExtra("control")) {
                if (intent.hasExtra("id")) {
                    data.pro_id = proId
                } else {
                    if (proId == 0) {
                        proId = Constant.showProId
                        newProId = true
                    }
                    data.pro_id = proId
                }
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                val jsonString = Gson().toJson(data)
                val result = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(jsonString, proId, isGif, dataSaveImgUrl)
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveShowData(
                        jsonString,
                        4,
                        isGif,
                        data.pro_id!!,
                        dataSaveImgUrl
                    )
                } else {
                    DataSaveUtils.updateShowData(jsonString, proId, isGif, dataSaveImgUrl)
                }
                // newProId is cleared under the same rule as in save.
                if (result != 1) newProId = false
                // Unlike save, no toast is shown here. The result only updates maxShow before the
                // send screen opens.
                if (result == 2) {
                    maxShow = true
                }
                // The JSON, the isGif flag, the id and the "control" flag are forwarded, so the
                // send screen knows which mode and record it is working with.
                startActivity(
                    Intent(this, SendShowActivity::class.java)
                        .putExtra("type", 4)
                        .putExtra("isGif", isGif)
                        .putExtra("bean", jsonString)
                        .putExtra("pro_id", proId)
                        .putExtra("template_type", 5)
                        .putExtra("control", true)
                )
            } else if (intent.hasExtra("speech")) {
                // The return value of speechShowData is not read here, so the send screen opens
                // whatever it returned.
                data.pro_id = intent.getIntExtra("id", 135)
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                val jsonString = Gson().toJson(data)
                DataSaveUtils.speechShowData(
                    jsonString,
                    4,
                    isGif,
                    data.pro_id!!,
                    dataSaveImgUrl,
                    intent.getStringExtra("name")
                )
                // The id taken from the intent (or 135) is forwarded, along with the "speech" flag
                // and the "name" extra.
                startActivity(
                    Intent(this, SendShowActivity::class.java)
                        .putExtra("type", 4)
                        .putExtra("isGif", isGif)
                        .putExtra("bean", jsonString)
                        .putExtra("pro_id", data.pro_id!!)
                        .putExtra("template_type", 5)
                        .putExtra("speech", true)
                        .putExtra("name", intent.getStringExtra("name"))
                )
            } else {
                // Plain mode takes ids the same way as the plain save branch.
                if (intent.hasExtra("id")) {
                    data.pro_id = proId
                } else {
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                    }
                    data.pro_id = proId
                }
                val dataSaveImgUrl =
                    ScreenShotsUtils.viewShotSave(
                        findViewById<ConstraintLayout>(R.id.cl_template_five),
                        this
                    )
                val jsonString = Gson().toJson(data)
                val result = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateData(jsonString, proId, isGif, dataSaveImgUrl)
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveData(jsonString, 4, isGif, data.pro_id!!, dataSaveImgUrl)
                } else {
                    DataSaveUtils.updateData(jsonString, proId, isGif, dataSaveImgUrl)
                }
                if (result != 1) newProId = false
                if (result == 2) {
                    maxShow = true
                }
                // These extras carry neither a "control" nor a "speech" flag.
                startActivity(
                    Intent(this, SendShowActivity::class.java)
                        .putExtra("type", 4)
                        .putExtra("isGif", isGif)
                        .putExtra("bean", jsonString)
                        .putExtra("pro_id", proId)
                        .putExtra("template_type", 5)
                )
            }
        }

    }

    /**
     * Restores a saved layout into the fields and views, or centres both empty text views. It then
     * schedules text sizing for after layout and builds the chooser popup.
     */
    override fun init() {
        // "data" holds JSON in the form save writes. textList must have at least three entries,
        // each of which can be cast to TextLocationBean.
        if (intent.hasExtra("data")) {
            val data =
                Gson().fromJson(intent.getStringExtra("data"), TemplateLocationBean::class.java)
            // pro_id must be present in the JSON, or the !! throws. The id is kept, so later saves
            // with "id" update this record.
            proId = data.pro_id!!
            // The third entry's isGif flag decides whether the media is rebuilt as a GIF or as a
            // still picture.
            if ((data.textList[2] as TextLocationBean).isGif) { // 动图
                // The constructor takes the loop setting first and the path second. Both are read
                // from the third list entry.
                animalBean = AnimalLocationBean(
                    (data.textList[2] as TextLocationBean).play_loop!!,
                    (data.textList[2] as TextLocationBean).path
                )
                isGif = true
                // GifDrawable reads the file here; a missing GIF file leaves the placeholder
                // visible.
                if (File(animalBean?.gif_path!!).exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    val gifFromStream = GifDrawable(File(animalBean?.gif_path!!))
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(
                        gifFromStream
                    )
                }
            } else { //图片
                // Copies back the fields save packed into the third entry; this is the reverse of
                // the packing in the save listener.
                pictureBean = PictureLocationBean()
                pictureBean?.picture_path = (data.textList[2] as TextLocationBean).path
                pictureBean?.speed = (data.textList[2] as TextLocationBean).speed
                pictureBean?.time_stay = (data.textList[2] as TextLocationBean).time_stay
                pictureBean?.interval = (data.textList[2] as TextLocationBean).interval
                pictureBean?.model_normal = (data.textList[2] as TextLocationBean).model_normal
                pictureBean?.fixed = (data.textList[2] as TextLocationBean).fixed
                pictureBean?.setLeft((data.textList[2] as TextLocationBean).isLeft())
                isGif = false
                // If the file is missing, the placeholder stays visible, but pictureBean is still
                // set, so save and send accept it.
                val file = File(pictureBean?.picture_path!!)
                if (file.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility =
                        View.VISIBLE
                    // The stream is closed by use after decoding. The bitmap is then scaled to fit
                    // a 64 dp square preview.
                    val srcBit = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    val target = PictureUtils.scaleImage(
                        srcBit,
                        DensityUtils.dip2px(this, 64F),
                        DensityUtils.dip2px(this, 64F)
                    )
                    findViewById<GifImageView>(R.id.iv_add_picture_gif)
                        .setImageBitmap(target)
                }
            }

            // The first text entry supplies the bean whose alignment, colour, text, dazzle
            // settings and font are applied to tv_five_text_one.
            locationTextBean = data.textList[0] as TextLocationBean
            dazzleType = locationTextBean?.dazzleType!!
            // Alignment codes: "left" gives 1, "center" gives 2, and any other value, null
            // included, gives 3. Vertical alignment maps "top" to 1 in the same way.
            val horizontal = when (locationTextBean?.a_horizontal) {
                "left" -> 1
                "center" -> 2
                else -> 3
            }
            val vertical = when (locationTextBean?.a_vertical) {
                "top" -> 1
                "center" -> 2
                else -> 3
            }
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setHorizontal(horizontal, false)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setVertical(vertical, false)
            // A non-zero dazzle type takes the colour buffer from the bean. Otherwise a fixed
            // colour is picked from colorArray.
            if (dazzleType != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                    .setDazzleBuffer(locationTextBean?.color, false)
            } else {
                // For example, textColor 65280 gives index 1, which is R.color.borderGreen. Any
                // value not listed, null included, gives 6, which is R.color.colorWhite.
                val index = when (locationTextBean?.textColor) {
                    255 -> 0
                    65280 -> 1
                    65535 -> 2
                    16711680 -> 3
                    16776960 -> 4
                    16711935 -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                    .setTextColor(
                        ContextCompat.getColorStateList(
                            this,
                            colorArray[index]
                        )
                    )
            }
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                .text = locationTextBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                .setDazzleType(dazzleType)
            // The dazzle text buffer is set whatever the dazzle type is.
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                .setDazzleTextBuffer(locationTextBean?.lineText)
            // The custom font is applied only when the file at textFont exists; otherwise the view
            // keeps its current typeface.
            if (File(locationTextBean!!.textFont).exists()) {
                val face = Typeface.createFromFile(locationTextBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setTypeface(face)
            }
            // The second text entry goes through the same steps, applied to tv_five_text_two.
            locationCenterTextBean = data.textList[1] as TextLocationBean
            dazzleType2 = locationCenterTextBean?.dazzleType!!
            val horizontal2 = when (locationCenterTextBean?.a_horizontal) {
                "left" -> 1
                "center" -> 2
                else -> 3
            }
            val vertical2 = when (locationCenterTextBean?.a_vertical) {
                "top" -> 1
                "center" -> 2
                else -> 3
            }
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setHorizontal(horizontal2, false)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setVertical(vertical2, false)
            if (dazzleType2 != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                    .setDazzleBuffer(locationCenterTextBean?.color, false)
            } else {
                val index = when (locationCenterTextBean?.textColor) {
                    255 -> 0
                    65280 -> 1
                    65535 -> 2
                    16711680 -> 3
                    16776960 -> 4
                    16711935 -> 5
                    else -> 6
                }
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                    .setTextColor(
                        ContextCompat.getColorStateList(
                            this,
                            colorArray[index]
                        )
                    )
            }
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                .text = locationCenterTextBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                .setDazzleType(dazzleType2)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                .setDazzleTextBuffer(locationCenterTextBean?.lineText)
            if (File(locationCenterTextBean!!.textFont).exists()) {
                val face = Typeface.createFromFile(locationCenterTextBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setTypeface(face)
            }
        } else {
            // 新建的话，这方法默认居中
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setVertical(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setVertical(2, true)
        }

        // The runnable runs after the view is laid out, so width is real at that point. Text sizes
        // set before then would use scale 1f.
        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).post {
            // Example: a width of 624 px with screenWidth 1072 gives 624 / 1040 = 0.6, minus 0.3,
            // which is a scale of 0.3.
            scale =
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).width.toFloat() / (Constant.screenWidth - 32) - 0.3f

            // Restored blocks scale their saved px textSize, so a size of 16 at scale 0.3 becomes
            // 4.8 px before the sp conversion.
            if (intent.hasExtra("data")) {
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, locationTextBean?.textSize!!* 1F * scale))
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(this, locationCenterTextBean?.textSize!!* 1F * scale)
                    )
            } else {
                // New blocks start at 8 px times the scale; with a scale of 0.3, that is 2.4 px
                // before px2sp.
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8 * scale))
                findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, 8 * scale))
            }
        }

        val view = LayoutInflater.from(this)
            .inflate(R.layout.popwindow_choose_picture_or_gif_layout, null)
        // The popup spans the full width and wraps its content height. The listeners below dismiss
        // it before they open an editor.
        popwind = CustomPopWindow.PopupWindowBuilder(this)
            .setView(view)
            .size(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            .create()
        // The picture option opens PictureActivity with the current pictureBean, if any, as JSON.
        // Its answer returns under GO_PICTURE.
        view.findViewById<LinearLayout>(R.id.ll_choose_picture).setOnClickListener {
            popwind.dissmiss()
            val intent = Intent(this, PictureActivity::class.java)
            if (pictureBean != null) {
                intent.putExtra("data", Gson().toJson(pictureBean))
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 5)
            intent.putExtra("device_width", 32)
            intent.putExtra("device_height", 32)
            startActivityForResult(intent, GO_PICTURE)
        }

        // The GIF option opens AnimationActivity with the current animalBean, if any. Its answer
        // returns under GO_GIF.
        view.findViewById<LinearLayout>(R.id.ll_choose_animal).setOnClickListener {
            popwind.dissmiss()
            val intent = Intent(this, AnimationActivity::class.java)
            if (animalBean != null) {
                intent.putExtra("data", Gson().toJson(animalBean))
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 5)
            intent.putExtra("device_width", 32)
            intent.putExtra("device_height", 32)
            startActivityForResult(intent, GO_GIF)
        }
    }

    /**
     * Left empty; every listener of this screen is registered in findView and init.
     */
    override fun initEvent() {

    }

    /**
     * Only RESULT_OK with a non-null Intent changes anything, so a cancelled editor leaves every
     * field and view as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                GO_TEXT -> {
                    // The editors return a Serializable under "data", not JSON; a different type
                    // here would fail the cast.
                    locationTextBean = data.getSerializableExtra("data") as TextLocationBean
                    // The current scale is used, so the size matches the restored blocks once the
                    // posted runnable has run.
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                        .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            DensityUtils.px2sp(this, locationTextBean?.textSize!!* 1F * scale)
                        )
                    if (File(locationTextBean?.textFont!!).exists()) {
                        val face = Typeface.createFromFile(locationTextBean?.textFont!!)
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setTypeface(face)
                    }

                    // The alignment, colour and dazzle handling below follows the same mappings as
                    // init.
                    dazzleType = locationTextBean?.dazzleType!!
                    val horizontal = when (locationTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    val vertical = when (locationTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setHorizontal(horizontal, false)
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one).setVertical(vertical, false)
                    // In dazzle mode the colour buffer and the line text are applied. Otherwise
                    // the fixed colour comes from the textColor mapping.
                    if (dazzleType != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                            .setDazzleBuffer(locationTextBean?.color, false)
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                            .setDazzleTextBuffer(locationTextBean?.lineText)
                    } else {
                        val index = when (locationTextBean?.textColor) {
                            255 -> 0
                            65280 -> 1
                            65535 -> 2
                            16711680 -> 3
                            16776960 -> 4
                            16711935 -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                            .setTextColor(
                                ContextCompat.getColorStateList(
                                    this,
                                    colorArray[index]
                                )
                            )
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                        .text = locationTextBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                        .setDazzleType(dazzleType)
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_one)
                        .setDazzleTextBuffer(locationTextBean?.lineText)
                }
                GO_TEXT2 -> {
                    locationCenterTextBean =
                        data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                        .setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            DensityUtils.px2sp(this, locationCenterTextBean?.textSize!!* 1F * scale)
                        )

                    // As in init, the font is applied only when its file exists.
                    if (File(locationCenterTextBean?.textFont!!).exists()) {
                        val face = Typeface.createFromFile(locationCenterTextBean?.textFont!!)
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setTypeface(face)
                    }

                    dazzleType2 = locationCenterTextBean?.dazzleType!!
                    val horizontal = when (locationCenterTextBean?.a_horizontal) {
                        "left" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    val vertical = when (locationCenterTextBean?.a_vertical) {
                        "top" -> 1
                        "center" -> 2
                        else -> 3
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setHorizontal(horizontal, false)
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two).setVertical(vertical, false)
                    if (dazzleType2 != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                            .setDazzleBuffer(locationCenterTextBean?.color, false)
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                            .setDazzleTextBuffer(locationCenterTextBean?.lineText)
                    } else {
                        val index = when (locationCenterTextBean?.textColor) {
                            255 -> 0
                            65280 -> 1
                            65535 -> 2
                            16711680 -> 3
                            16776960 -> 4
                            16711935 -> 5
                            else -> 6
                        }
                        findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                            .setTextColor(
                                ContextCompat.getColorStateList(
                                    this,
                                    colorArray[index]
                                )
                            )
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                        .text = locationCenterTextBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                        .setDazzleType(dazzleType2)
                    findViewById<MyTemplateTextView3>(R.id.tv_five_text_two)
                        .setDazzleTextBuffer(locationCenterTextBean?.lineText)
                }
                GO_PICTURE -> {
                    // isGif is switched before the file check, so a picture selection counts even
                    // when its file is missing. Any earlier animalBean is kept but ignored while
                    // isGif stays false.
                    isGif = false
                    pictureBean = data.getSerializableExtra("data") as PictureLocationBean
                    // The preview changes only if the file exists; pictureBean is stored either
                    // way.
                    val file = File(pictureBean?.picture_path!!)
                    if (file.exists()) {
                        val srcBit = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                        val target = PictureUtils.scaleImage(
                            srcBit,
                            DensityUtils.dip2px(this, 64F),
                            DensityUtils.dip2px(this, 64F)
                        )
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(target)
                        findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility =
                            View.VISIBLE
                    }
                }
                GO_GIF -> {
                    // The preview is switched to the image view before decoding. The returned
                    // gif_path must name a readable file, since the drawable is built from it
                    // directly.
                    isGif = true
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE

                    animalBean = data.getSerializableExtra("data") as AnimalLocationBean
                    val gifFromStream = GifDrawable(File(animalBean?.gif_path!!))
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(
                        gifFromStream
                    )
                }
            }
        }

    }

    /**
     * Request codes passed to startActivityForResult. Their distinct values route each answer to
     * one branch of onActivityResult.
     */
    companion object {
        const val GO_TEXT = 0x900
        const val GO_PICTURE = 0x901
        const val GO_GIF = 0x902
        const val GO_TEXT2 = 0x903
    }
}
