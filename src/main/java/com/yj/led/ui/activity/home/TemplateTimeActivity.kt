/*
 * Builds a combined template that shows a clock line above a single picture or GIF, then saves or
 * sends it as a TemplateLocationBean of type 8. The user picks the media through a pop-up that
 * starts PictureActivity or AnimationActivity, and onActivityResult stores the returned bean and
 * shows a preview. The send button and the save button serialize the chosen media with Gson and
 * take a screenshot of the preview container. They then store the result through DataSaveUtils in
 * one of three modes, chosen by the "control" and "speech" intent extras. isGif, pictureBean,
 * animalBean, proId, newProId and maxShow are shared by these paths, and popwind, viewWidth and
 * viewHeight must be set by init before any tap or result uses them.
 */
package com.yj.led.ui.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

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
import java.text.SimpleDateFormat
import java.util.Date

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Holds one media item at a time: isGif selects whether animalBean or pictureBean is read, and the
 * other bean is left as it was.
 */
class TemplateTimeActivity : BaseActivity() {
    /**
     * True when the current media is the GIF in animalBean, false when it is the still picture in
     * pictureBean; the save, send and restore paths all branch on it.
     */
    private var isGif = false
    /**
     * Set once DataSaveUtils reports result 2. While it is true, a new record is created on each
     * later press instead of updating proId.
     */
    private var maxShow = false
    /**
     * Stays 0 until a record id is known, either from the "data" extra in init or from Constant on
     * the first save or send without an "id" extra.
     */
    private var proId = 0
    private lateinit var popwind: CustomPopWindow
    /**
     * The preview area size in pixels, given to PictureUtils.scaleImage so that still pictures fit
     * the box under the clock line.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Marks a proId that was just taken from Constant. The next DataSaveUtils call must create a
     * record rather than update one.
     */
    private var newProId = false
    /**
     * The ratio of the clock view width to Constant.screenWidth, minus 0.1; it scales the clock
     * text size.
     */
    private var scale = 1f
    override fun getLayoutId(): Int {
        return R.layout.activity_template_time
    }

    /**
     * Wires the title bar, the media pickers, send, save and the clock view.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // The empty placeholder and the filled preview both open the same chooser pop-up below the
        // template container.
        findViewById<LinearLayout>(R.id.ll_add_picture_gif).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_one), 0, 20)
            }
        })
        findViewById<GifImageView>(R.id.iv_add_picture_gif).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_one), 0, 20)
            }
        })
        // Send: stores the template like save does, then opens SendShowActivity with type 4,
        // template_type 8, the JSON and the record id.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {//发送
            override fun onClick(v: View?) {
                // Nothing is stored or sent while Constant.wifiContent is false.
                if (Constant.wifiContent) {
                    // The media for the current mode must exist; choosing a picture does not clear
                    // an earlier GIF bean, so only the bean that matches isGif counts.
                    if ((isGif && animalBean != null) || (!isGif && pictureBean != null)) {
                        // The template always carries exactly one TextLocationBean, which
                        // describes the chosen media rather than any text.
                        val textList = arrayListOf<TextLocationBean>()
                        if (isGif) {
                            val fileBean = TextLocationBean()
                            fileBean.path = animalBean?.gif_path
                            fileBean.play_loop = animalBean?.play_loop
                            fileBean.isGif = true
                            textList.add(fileBean)
                        } else {
                            val fileBean = TextLocationBean()
                            fileBean.path = pictureBean?.picture_path
                            fileBean.speed = pictureBean?.speed
                            fileBean.time_stay = pictureBean?.time_stay
                            fileBean.interval = pictureBean?.interval
                            fileBean.model_normal = pictureBean?.model_normal
                            fileBean.fixed = pictureBean?.fixed
                            fileBean.isLeft = pictureBean?.isLeft!!
                            fileBean.isGif = false
                            textList.add(fileBean)
                        }
                        val templateBean = TemplateLocationBean()
                        // Type 8 is also passed as template_type to SendShowActivity, so both must
                        // stay the same.
                        templateBean.type = 8
                        templateBean.textList = textList.toMutableList()

                        // Control mode stores through the Show variants of DataSaveUtils and takes
                        // a new id from Constant.showProId.
                        if (intent.hasExtra("control")) {
                            // When editing (an "id" extra is present), the id loaded in init is
                            // reused. Otherwise a new id is fetched only on the first press, while
                            // proId is still 0.
                            templateBean.pro_id = if (intent.hasExtra("id")) {
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.showProId
                                    newProId = true
                                }
                                proId
                            }
                            // The screenshot of the template container is taken before
                            // serializing. Its file name is stored with the JSON as the thumbnail
                            // of the record.
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            // Results are 0 for success, 1 for failure and 2 for full. Editing
                            // always updates, and a new template is created only for a fresh id or
                            // after a full result.
                            val operate = if (intent.hasExtra("id")) {
                                DataSaveUtils.updateShowData(gson, proId, isGif, pictureFileName)
                            } else {
                                if (newProId || maxShow) {
                                    DataSaveUtils.saveShowData(gson, 4, isGif, templateBean.pro_id, pictureFileName)
                                } else {
                                    DataSaveUtils.updateShowData(gson, proId, isGif, pictureFileName)
                                }
                            }
                            // Cleared unless the save failed, so the next press updates the record
                            // just created instead of creating another.
                            if (operate != 1) newProId = false
                            // After a full result, the next press tries to create a record again
                            // rather than update the one that could not be stored.
                            if (operate == 2) {
                                maxShow = true
                            }

                            // The "control" flag is passed on so that SendShowActivity also takes
                            // the control path.
                            startActivity(
                                Intent(
                                    this@TemplateTimeActivity,
                                    SendShowActivity::class.java
                                ).putExtra("type", 4).putExtra("isGif", isGif).putExtra("bean", gson)
                                    .putExtra("pro_id", proId).putExtra("template_type", 8)
                                    .putExtra("control", true)
                            )

                        } else if (intent.hasExtra("speech")) {
                            // Speech mode takes its id directly from the "id" extra, with 135 when
                            // that extra is absent, and never touches proId or newProId.
                            templateBean.pro_id = intent.getIntExtra("id",135)
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            // Stored together with the "name" extra; "speech" and "name" are
                            // passed on to SendShowActivity as well.
                            DataSaveUtils.speechShowData(gson,4,isGif,templateBean.pro_id,pictureFileName,intent.getStringExtra("name"))

                            startActivity(Intent(this@TemplateTimeActivity, SendShowActivity::class.java).putExtra("type", 4).putExtra("isGif", isGif).putExtra(
                                "bean",
                                gson
                            ).putExtra("pro_id",templateBean.pro_id).putExtra("template_type",8).putExtra("speech",true).putExtra("name",intent.getStringExtra("name")))

                        } else {
                            // The default mode follows the control logic, but it takes new ids
                            // from Constant.getProId and stores through saveData and updateData.
                            templateBean.pro_id = if (intent.hasExtra("id")) {
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.getProId(this@TemplateTimeActivity)
                                    newProId = true
                                }
                                proId
                            }
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            val operate = if (intent.hasExtra("id")) {
                                DataSaveUtils.updateData(gson, proId, isGif, pictureFileName)
                            } else {
                                if (newProId || maxShow) {
                                    DataSaveUtils.saveData(gson, 4, isGif, templateBean.pro_id, pictureFileName)
                                } else {
                                    DataSaveUtils.updateData(gson, proId, isGif, pictureFileName)
                                }
                            }
                            // Same rule as in control mode: the flag is cleared unless the store
                            // call failed.
                            if (operate != 1) newProId = false
                            if (operate == 2) {
                                maxShow = true
                            }

                            // The local proId is sent; on this path it always equals
                            // templateBean.pro_id.
                            startActivity(
                                Intent(
                                    this@TemplateTimeActivity,
                                    SendShowActivity::class.java
                                ).putExtra("type", 4).putExtra("isGif", isGif).putExtra("bean", gson)
                                    .putExtra("pro_id", proId).putExtra("template_type", 8)
                            )
                        }


                    } else {
                        // Shown when the media for the current mode has not been chosen.
                        ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.please_upload_picture_or_gif))
                    }
                } else {
                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.unconnected_device))
                }
            }

        })
        // 保存
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener(object : View.OnClickListener {
            // Save: builds the bean in the same way as send but needs no connection. It reports
            // the result instead of opening SendShowActivity.
            override fun onClick(v: View?) {
                    if ((isGif && animalBean != null) || (!isGif && pictureBean != null)) {
                        val textList = arrayListOf<TextLocationBean>()
                        if (isGif) {
                            val fileBean = TextLocationBean()
                            fileBean.path = animalBean?.gif_path
                            fileBean.play_loop = animalBean?.play_loop
                            fileBean.isGif = true
                            textList.add(fileBean)
                        } else {
                            val fileBean = TextLocationBean()
                            fileBean.path = pictureBean?.picture_path
                            fileBean.speed = pictureBean?.speed
                            fileBean.time_stay = pictureBean?.time_stay
                            fileBean.interval = pictureBean?.interval
                            fileBean.model_normal = pictureBean?.model_normal
                            fileBean.fixed = pictureBean?.fixed
                            fileBean.isLeft = pictureBean?.isLeft!!
                            fileBean.isGif = false
                            textList.add(fileBean)
                        }
                        val templateBean = TemplateLocationBean()
                        templateBean.type = 8
                        templateBean.textList = textList.toMutableList()

                        if (intent.hasExtra("control")) {
                            templateBean.pro_id = if (intent.hasExtra("id")) {
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.showProId
                                    newProId = true
                                }
                                proId
                            }
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            val operate = if (intent.hasExtra("id")) {
                                DataSaveUtils.updateShowData(gson, proId, isGif, pictureFileName)
                            } else {
                                if (newProId || maxShow) {
                                    DataSaveUtils.saveShowData(gson, 4, isGif, templateBean.pro_id, pictureFileName)
                                } else {
                                    DataSaveUtils.updateShowData(gson, proId, isGif, pictureFileName)
                                }
                            }
                            // Clearing the flag here lets a retry after success or full take the
                            // right branch. After a failure the flag stays set, so the retry
                            // creates the record again.
                            if (operate != 1) newProId = false

                            // The screen closes only on success, so after a failure or a full
                            // result the user can retry with the same proId.
                            when (operate) {
                                0 -> {//成功
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_success))
                                    finish()
                                }
                                1 -> {//失败
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_fail))
                                }
                                2 -> {//满了
                                    maxShow = true
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.more_than_max))
                                }
                            }

                        } else if (intent.hasExtra("speech")) {
                            // Same fixed fallback id as in the send path when no "id" extra is
                            // given.
                            templateBean.pro_id = intent.getIntExtra("id",135)
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            val operate = DataSaveUtils.speechShowData(gson,4,isGif,templateBean.pro_id,pictureFileName,intent.getStringExtra("name"))

                            // Speech saves report the same three results. A full result sets
                            // maxShow, although this branch never reads it.
                            when (operate) {
                                0 -> {//成功
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_success))
                                    finish()
                                }
                                1 -> {//失败
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_fail))
                                }
                                2 -> {//满了
                                    maxShow = true
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.more_than_max))
                                }
                            }
                        } else {
                            // Default mode save: the id and the create-or-update choice follow the
                            // default branch of send.
                            templateBean.pro_id = if (intent.hasExtra("id")) {
                                proId
                            } else {
                                if (proId == 0) {
                                    proId = Constant.getProId(this@TemplateTimeActivity)
                                    newProId = true
                                }
                                proId
                            }
                            val pictureFileName = ScreenShotsUtils.viewShotSave(findViewById<ConstraintLayout>(R.id.cl_template_one), this@TemplateTimeActivity)
                            val gson = Gson().toJson(templateBean)
                            val operate = if (intent.hasExtra("id")) {
                                DataSaveUtils.updateData(gson, proId, isGif, pictureFileName)
                            } else {
                                if (newProId || maxShow) {
                                    DataSaveUtils.saveData(gson, 4, isGif, templateBean.pro_id, pictureFileName)
                                } else {
                                    DataSaveUtils.updateData(gson, proId, isGif, pictureFileName)
                                }
                            }
                            if (operate != 1) newProId = false
                            // Result handling as in control mode: close on 0, stay on 1, set
                            // maxShow on 2.
                            when (operate) {
                                0 -> {//成功
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_success))
                                    finish()
                                }
                                1 -> {//失败
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.save_fail))
                                }
                                2 -> {//满了
                                    maxShow = true
                                    ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.more_than_max))
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(this@TemplateTimeActivity, getString(R.string.please_upload_picture_or_gif))
                    }
            }
        })
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setHorizontal(2,true)
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).setVertical(2,true)

        // Runs after layout, so the width is already measured and not 0.
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).post {
            // Example: a view 540 px wide with a screenWidth of 1080 gives 0.5 − 0.1 = 0.4.
            scale = findViewById<MyTemplateTextView2>(R.id.tv_top_text).width.toFloat() / Constant.screenWidth - 0.1f
            // Unit 2 is sp, so 16 px scaled by the ratio is converted to sp first; a ratio of 0.4
            // asks for 6.4 px.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).setTextSize(2, DensityUtils.px2sp(this@TemplateTimeActivity,16f*scale))
            // The time is written once, when the post runs; getTime formats the current moment.
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).text = getTime()
        }
    }

    override fun initEvent() {
    }

    /**
     * Sizes the preview, builds the chooser pop-up and, when editing, restores the saved media.
     */
    override fun init() {
        // The code reads both arrays as [width, height]; the text height uses 85 and 0.25 as
        // ScreenUtils expects.
        val maxWH = ScreenUtils.getMaxHeight(this)
        val textWH = ScreenUtils.getWidthAndHeight(this, 85,0.25f)

        // The container is twice the size given by getMaxHeight in each direction. For example,
        // [160, 80] gives 320 × 160 px.
        findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams.apply {
            this.width = maxWH[0] * 2
            this.height = maxWH[1] * 2
            findViewById<ConstraintLayout>(R.id.cl_template_one).layoutParams = this
        }
        findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams.apply {
            height = textWH[1]
            findViewById<MyTemplateTextView2>(R.id.tv_top_text).layoutParams = this
        }
        findViewById<ImageView>(R.id.iv_picture).layoutParams.apply {
            // Half of what the clock line leaves. For example, a 160 px container with a 40 px
            // text line gives (160 − 40) / 2 = 60 px.
            height = (maxWH[1] * 2 - textWH[1]) / 2
            findViewById<ImageView>(R.id.iv_picture).layoutParams = this
        }

        // viewHeight is the whole area below the text, 120 px in the example above, and not the
        // halved ImageView height.
        viewWidth = maxWH[0] * 2
        viewHeight = (maxWH[1] * 2 - textWH[1])

        val lin = LayoutInflater.from(this).inflate(R.layout.popwindow_choose_picture_or_gif_layout, null)
        // size(-1, -2) is MATCH_PARENT width and WRAP_CONTENT height.
        popwind = CustomPopWindow.PopupWindowBuilder(this)
            .setView(lin)
            .size(-1, -2)
            .create()
        lin.findViewById<LinearLayout>(R.id.ll_choose_picture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popwind.dissmiss()
                // Passes the current picture settings, when there are any, so that the picker
                // opens prefilled; "template" marks the call as coming from a template.
                startActivityForResult(Intent(this@TemplateTimeActivity, PictureActivity::class.java).apply {
                    if (pictureBean != null) {
                        putExtra("data", Gson().toJson(pictureBean))
                    }
                    putExtra("template", true)
                }, GO_PICTURE)
            }
        })
        lin.findViewById<LinearLayout>(R.id.ll_choose_animal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popwind.dissmiss()
                // Same as the picture branch, for the GIF picker, with its own request code.
                startActivityForResult(Intent(this@TemplateTimeActivity, AnimationActivity::class.java).apply {
                    if (animalBean != null) {
                        putExtra("data", Gson().toJson(animalBean))
                    }
                    putExtra("template", true)
                }, GO_GIF)
            }
        })
        // Editing an existing template: its JSON arrives in "data", and only the first textList
        // entry is read.
        if (intent.hasExtra("data")) {
            val data = Gson().fromJson(intent.getStringExtra("data"), TemplateLocationBean::class.java)
            proId = data.pro_id
            // The cast assumes that Gson filled textList with TextLocationBean entries.
            if ((data.textList[0] as TextLocationBean).isGif) {
                animalBean = AnimalLocationBean((data.textList[0] as TextLocationBean).play_loop, (data.textList[0] as TextLocationBean).path)
                isGif = true
                // If the file is missing, the bean and isGif are still restored, but the
                // placeholder stays visible and save or send will still use that path.
                val gifFromFile = File(animalBean?.gif_path!!)
                if (gifFromFile.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    val drawable = GifDrawable(gifFromFile)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(drawable)
                }
            } else {
                pictureBean = PictureLocationBean().apply {
                    picture_path = (data.textList[0] as TextLocationBean).path
                    speed = (data.textList[0] as TextLocationBean).speed
                    time_stay = (data.textList[0] as TextLocationBean).time_stay
                    interval = (data.textList[0] as TextLocationBean).interval
                    model_normal = (data.textList[0] as TextLocationBean).model_normal
                    fixed = (data.textList[0] as TextLocationBean).fixed
                    isLeft = (data.textList[0] as TextLocationBean).isLeft
                }
                isGif = false
                val file = File(pictureBean?.picture_path!!)
                if (file.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    val fileInputStream = FileInputStream(file)
                    // use closes the stream after decoding, even if decoding throws.
                    val decodeStream = fileInputStream.use { BitmapFactory.decodeStream(it) }
                    // Scaled to the preview size computed above before it is shown.
                    val scaleImage = PictureUtils.scaleImage(decodeStream, viewWidth, viewHeight)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(scaleImage)
                }
            }
        }

    }

    /**
     * Hours on the 24-hour clock, for example "09:05:30".
     */
    private fun getTime(): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
        return simpleDateFormat.format(Date())
    }

    /**
     * At most one of these is used at a time, picked by isGif; they are filled by init or by
     * onActivityResult.
     */
    private var pictureBean: PictureLocationBean? = null
    private var animalBean: AnimalLocationBean? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or one with no data, leaves the current media and isGif unchanged.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                // The picture bean replaces the current choice; the preview changes only if the
                // file exists.
                GO_PICTURE -> {//选择图片返回,需要缩放
                    isGif = false
                    pictureBean = data.getSerializableExtra("data") as PictureLocationBean
                    val file = File(pictureBean?.picture_path!!)
                    if (file.exists()) {
                        findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                        val fileInputStream = FileInputStream(file)
                        val decodeStream = fileInputStream.use { BitmapFactory.decodeStream(it) }
                        val scaleImage = PictureUtils.scaleImage(decodeStream, viewWidth, viewHeight)
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(scaleImage)
                    }

                }
                // The GIF is shown at once, from the path in the returned AnimalLocationBean.
                GO_GIF -> {

                    isGif = true

                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    animalBean = data.getSerializableExtra("data") as AnimalLocationBean
                    val gifFromFile = File(animalBean?.gif_path!!)
                    val drawable = GifDrawable(gifFromFile)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(drawable)


                }
            }
        }

    }

    companion object {
        /**
         * The request codes match the picker results in onActivityResult to the media they carry.
         */
        const val GO_PICTURE = 0x0901
        const val GO_GIF = 0x0902

    }
}
