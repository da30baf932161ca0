/*
 * Edits and saves a combined display layout made of four text regions and one picture-or-GIF
 * region. init either restores a saved TemplateLocationBean from the "data" extra or gives every
 * region default centered alignment. It then measures the top-left region to derive scale and
 * builds the picture/GIF chooser popup. Tapping a region opens an editor activity with that
 * region's current bean as JSON, and onActivityResult stores the returned bean in a field and
 * redraws the matching view. The save icon and the submit button both require all five regions,
 * pack them in a fixed order, screenshot the layout and store the JSON through DataSaveUtils;
 * proId, newProId and maxShow carry state between repeated taps.
 */
package com.yj.led.ui.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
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
import com.yj.led.widget.MyTemplateTextView3

import java.io.File
import java.io.FileInputStream

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Screen built on BaseActivity: getLayoutId supplies the layout, findView attaches the click
 * handlers, init restores or defaults the content, and onActivityResult takes each editor's answer
 * back into the fields that the save paths read.
 */
class TemplateSixActivity : BaseActivity() {
    /**
     * Beans for the four text regions. They sit at index 0 to 3 of the saved textList in this
     * order: left top, left bottom, right top, right bottom. Each stays null until its region is
     * restored from "data" or returned by TextActivity, and both save paths refuse to continue
     * while any of them is null.
     */
    private var locationTextLeftBean: TextLocationBean? = null
    private var locationTextLeftBottomBean: TextLocationBean? = null
    private var locationTextRightBean: TextLocationBean? = null
    private var locationTextRightBottomBean: TextLocationBean? = null
    /**
     * Only one of animalBean and pictureBean is written into a saved layout, and isGif picks
     * which. The other one is kept, so reopening its editor from the chooser still shows the
     * earlier choice.
     */
    private var animalBean: AnimalLocationBean? = null
    private var pictureBean: PictureLocationBean? = null

    //动画类型
    private var dazzleType = 0
    /**
     * Dazzle types for the other three regions, in the same order as the beans. A nonzero value
     * makes the region draw its color through setDazzleBuffer instead of one fixed text color from
     * colorArray.
     */
    private var dazzleType2 = 0
    private var dazzleType3 = 0
    private var dazzleType4 = 0

    //是否是gif
    private var isGif = false
    /**
     * Record id used by the save calls. init sets it from the restored bean; otherwise it stays 0
     * until the first save assigns one from Constant. Once it is nonzero it is reused, so repeated
     * taps keep writing under the same id.
     */
    private var proId = 0
    /**
     * Set to true when a save returns 2 and never set back to false in this class. While it is
     * true, a save without the "id" extra takes the insert call (saveData or saveShowData) again
     * instead of the update call.
     */
    private var maxShow = false
    /**
     * Set together with a freshly assigned proId. The insert call is chosen while it is true, and
     * the save handlers clear it after any result other than 1.
     */
    private var newProId = false//是否是新的proId

    /**
     * Seven color resources used by the textColor switches. The six listed device values select
     * indices 0 to 5 in the order they appear in those switches, and any other value, null
     * included, falls to index 6, colorWhite.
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
     * Chooser popup for picture or GIF. It is lateinit and assigned only in init, and the two
     * picture-area listeners in findView use it, so a tap that came before init had run would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var popwind: CustomPopWindow
    /**
     * Factor from a stored text size to on-screen pixels. It stays 1f until the post block in init
     * measures the top-left region, and onActivityResult reads whatever value it holds at that
     * moment.
     */
    private var scale = 1f


    /**
     * Attaches click handlers only: back, the save icon, the four text regions, the two
     * picture-area views and the submit button. Every handler reads the fields at click time, so
     * it sees beans restored in init or returned by the editors since then.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text =
            getString(R.string.home_classify_combination)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Save-only path: it validates the regions, builds the layout bean, stores it and closes
        // the screen only when the save returned 0. On any other result the screen stays open so
        // the user can retry.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // The four text checks run in region order and each returns from the listener, so one
            // tap shows at most one toast, for the first empty region.
            if (locationTextLeftBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextLeftBottomBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextRightBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextRightBottomBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            // && binds tighter than ||, so this fails when the active kind has no bean: the GIF
            // bean if isGif is true, the picture bean otherwise. A bean left over for the inactive
            // kind does not count.
            if (isGif && animalBean == null || !isGif && pictureBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.please_upload_picture_or_gif)
                )
                return@setOnClickListener
            }
            // This order is the storage layout: init reads indices 0 to 3 back into the same four
            // regions and index 4 as the picture or GIF. Changing the order here or in the submit
            // handler breaks the restoring of saved layouts.
            val textList = mutableListOf<TextLocationBean>()
            // These !! cannot throw, because the checks above have already returned for every null
            // bean.
            textList.add(locationTextLeftBean!!)
            textList.add(locationTextLeftBottomBean!!)
            textList.add(locationTextRightBean!!)
            textList.add(locationTextRightBottomBean!!)
            // The GIF entry carries only path, play_loop and the isGif flag. init reads that flag
            // at index 4 to decide whether to rebuild an AnimalLocationBean or a
            // PictureLocationBean.
            if (isGif) {
                val textLocationBean = TextLocationBean()
                textLocationBean.path = animalBean?.gif_path
                textLocationBean.play_loop = animalBean?.play_loop
                textLocationBean.isGif = true
                textList.add(textLocationBean)
            } else {
                // The picture entry copies seven playback fields one by one. init copies the same
                // seven fields back into a new PictureLocationBean, so adding a field means
                // changing both places.
                val textLocationBean = TextLocationBean()
                textLocationBean.path = pictureBean?.picture_path
                textLocationBean.speed = pictureBean?.speed
                textLocationBean.time_stay = pictureBean?.time_stay
                textLocationBean.interval = pictureBean?.interval
                textLocationBean.model_normal = pictureBean?.model_normal
                textLocationBean.fixed = pictureBean?.fixed
                // isLeft is read with !!, so a pictureBean whose isLeft is null throws here, after
                // the checks have passed.
                textLocationBean.isLeft = pictureBean?.isLeft!!
                textLocationBean.isGif = false
                textList.add(textLocationBean)
            }
            // type 6 marks the layout handled by this screen and matches the template_type 6 sent
            // to every editor and to SendShowActivity.
            val locationBean = TemplateLocationBean()
            locationBean.type = 6
            // toMutableList copies the list, so the bean holds its own list rather than the local
            // one.
            locationBean.textList = textList.toMutableList()
            // Three storage targets, tested in this order. "control" uses the show storage with
            // Constant.showProId. "speech" uses speechShowData with the id from the intent.
            // Otherwise the plain storage is used with Constant.getProId. When both "control" and
            // "speech" are present, "control" is taken.
            if (intent.hasExtra("control")) {
                // With the "id" extra, the id is the proId restored in init. Without it, an unset
                // proId is assigned once and marked new, and later taps reuse that value.
                locationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    // Only the unset value 0 is replaced, so an id already assigned on an earlier
                    // tap is kept. That keeps a retried save aimed at the same record.
                    if (proId == 0) {
                        proId = Constant.showProId
                        newProId = true
                    }
                    proId
                }
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                // The screenshot of the whole layout is taken on every save and its path is stored
                // with the record, so the saved preview matches what is drawn at the moment of the
                // tap.
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                // The JSON is built after pro_id has been set, so the stored string carries the
                // same id as the one passed to the save call.
                val dataStr = Gson().toJson(locationBean)
                // Worked case without the "id" extra. The first tap sets proId and newProId, so
                // saveShowData inserts. If it returns 2, newProId is cleared and maxShow set, so
                // the next tap inserts again. If it returns 0, the screen finishes. If it returns
                // 1, newProId stays true and the next tap retries the insert.
                val saveResult: Int = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(
                        dataStr,
                        proId,
                        isGif,
                        textViewBitmapPath
                    )
                } else {
                    if (newProId || maxShow) {
                        DataSaveUtils.saveShowData(
                            dataStr,
                            4,
                            isGif,
                            locationBean.pro_id,
                            textViewBitmapPath
                        )
                    } else {
                        DataSaveUtils.updateShowData(
                            dataStr,
                            proId,
                            isGif,
                            textViewBitmapPath
                        )
                    }
                }
                // Cleared unless the save failed, so once the record exists later saves update it
                // unless maxShow is set.
                if (saveResult != 1) newProId = false
                // Result codes as handled here: 0 means saved, so the screen closes; 1 means
                // failed, so it stays; 2 means over the limit, which also sets maxShow. Any other
                // value shows no toast and changes nothing.
                when (saveResult) {
                    0 -> {
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.save_success)
                        )
                        // finish runs only on success, so after a failure or the limit message the
                        // edited content is still on screen.
                        finish()
                    }
                    1 -> {
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.save_fail)
                        )
                    }
                    2 -> {
                        maxShow = true
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.more_than_max)
                        )
                    }
                }
            } else if (intent.hasExtra("speech")) {
                // Speech records take their id directly from the "id" extra, with the default
                // shown here when it is absent. This branch never reads or assigns proId or
                // newProId.
                locationBean.pro_id = intent.getIntExtra("id", 135)
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                val dataStr = Gson().toJson(locationBean)
                // The "name" extra is forwarded as is, together with the same insert marker 4 and
                // the screenshot path used by the other inserts. This branch has no update call.
                val saveResult: Int = DataSaveUtils.speechShowData(
                        dataStr,
                        4,
                        isGif,
                        locationBean.pro_id,
                        textViewBitmapPath,
                        intent.getStringExtra("name")
                )
                // Same handling as the control branch: close on 0, toast on 1, and on 2 a toast
                // plus maxShow.
                when (saveResult) {
                    0 -> {
                        ToastUtil.showToast(
                                this@TemplateSixActivity,
                                getString(R.string.save_success)
                        )
                        finish()
                    }
                    1 -> {
                        ToastUtil.showToast(
                                this@TemplateSixActivity,
                                getString(R.string.save_fail)
                        )
                    }
                    2 -> {
                        maxShow = true
                        ToastUtil.showToast(
                                this@TemplateSixActivity,
                                getString(R.string.more_than_max)
                        )
                    }
                }
            } else {
                // Same id rule as the control branch, but a new id comes from Constant.getProId,
                // which is given this activity as context.
                locationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    // As above, only an unset proId is replaced, and the newProId flag set here
                    // steers the first save to the insert call.
                    if (proId == 0) {
                        proId = Constant.getProId(this@TemplateSixActivity)
                        newProId = true
                    }
                    proId
                }
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                val dataStr = Gson().toJson(locationBean)
                // Same insert-or-update choice as the control branch, using updateData and
                // saveData instead of the show variants.
                val saveResult: Int = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateData(
                        dataStr,
                        proId,
                        isGif,
                        textViewBitmapPath
                    )
                } else {
                    if (newProId || maxShow) {
                        DataSaveUtils.saveData(
                            dataStr,
                            4,
                            isGif,
                            locationBean.pro_id,
                            textViewBitmapPath
                        )
                    } else {
                        DataSaveUtils.updateData(
                            dataStr,
                            proId,
                            isGif,
                            textViewBitmapPath
                        )
                    }
                }
                // Only a failed save, result 1, leaves newProId set, so the next tap tries the
                // insert again. After 0 or 2 the flag is cleared.
                if (saveResult != 1) newProId = false
                // Same toasts and closing as the control branch; only result 0 finishes the
                // screen.
                when (saveResult) {
                    0 -> {
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.save_success)
                        )
                        finish()
                    }
                    1 -> {
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.save_fail)
                        )
                    }
                    2 -> {
                        maxShow = true
                        ToastUtil.showToast(
                            this@TemplateSixActivity,
                            getString(R.string.more_than_max)
                        )
                    }
                }
            }
        }
        // Opens TextActivity for the top-left region. The current bean is sent as JSON under
        // "data" only when one exists, so the first edit starts without data. The answer comes
        // back under GO_TEXT.
        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setOnClickListener {
            val intent = Intent(this@TemplateSixActivity, TextActivity::class.java)
            if (locationTextLeftBean != null) {
                intent.putExtra(
                    "data",
                    Gson().toJson(locationTextLeftBean)
                )
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 6)
            // All four text regions send the same device size, 56 by 16, while the picture and GIF
            // editors opened from the chooser send 48 by 32.
            intent.putExtra("device_width", 56)
            intent.putExtra("device_height", 16)
            startActivityForResult(intent, GO_TEXT)
        }
        // Same as the top-left handler, for the left bottom region and locationTextLeftBottomBean;
        // the answer arrives under GO_TEXT2.
        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setOnClickListener {
            val intent = Intent(this@TemplateSixActivity, TextActivity::class.java)
            if (locationTextLeftBottomBean != null) {
                intent.putExtra(
                    "data",
                    Gson().toJson(locationTextLeftBottomBean)
                )
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 6)
            intent.putExtra("device_width", 56)
            intent.putExtra("device_height", 16)
            startActivityForResult(intent, GO_TEXT2)
        }
        // Same pattern for the right top region and locationTextRightBean, answered under
        // GO_TEXT3.
        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setOnClickListener {
            val intent = Intent(this@TemplateSixActivity, TextActivity::class.java)
            if (locationTextRightBean != null) {
                intent.putExtra(
                    "data",
                    Gson().toJson(locationTextRightBean)
                )
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 6)
            intent.putExtra("device_width", 56)
            intent.putExtra("device_height", 16)
            startActivityForResult(intent, GO_TEXT3)
        }
        // Same pattern for the right bottom region and locationTextRightBottomBean, answered under
        // GO_TEXT4.
        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setOnClickListener {
            val intent = Intent(this@TemplateSixActivity, TextActivity::class.java)
            if (locationTextRightBottomBean != null) {
                intent.putExtra(
                    "data",
                    Gson().toJson(locationTextRightBottomBean)
                )
            }
            intent.putExtra("template", true)
            intent.putExtra("template_type", 6)
            intent.putExtra("device_width", 56)
            intent.putExtra("device_height", 16)
            startActivityForResult(intent, GO_TEXT4)
        }
        // The popup is shown below the whole template layout, with no horizontal offset and 20 px
        // down.
        findViewById<LinearLayout>(R.id.ll_add_picture_gif).setOnClickListener {
            popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_six), 0, 20)
        }
        // The image view opens the same chooser, so the picture area can still be tapped after a
        // loaded image has replaced the placeholder.
        findViewById<GifImageView>(R.id.iv_add_picture_gif).setOnClickListener {
            popwind.showAsDropDown(findViewById<ConstraintLayout>(R.id.cl_template_six), 0, 20)
        }
        // Submit path: the same checks and list building as the save icon, then it stores the
        // layout and always opens SendShowActivity, whatever the save returned. This screen is not
        // finished here.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (locationTextLeftBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextLeftBottomBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextRightBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            if (locationTextRightBottomBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.edit_text_to_send)
                )
                return@setOnClickListener
            }
            // Same active-kind check as the save icon: the bean for the kind chosen by isGif must
            // exist.
            if (isGif && animalBean == null || !isGif && pictureBean == null) {
                ToastUtil.showToast(
                    this@TemplateSixActivity,
                    getString(R.string.please_upload_picture_or_gif)
                )
                return@setOnClickListener
            }
            // Built exactly as in the save icon handler. Both must keep the same order, because
            // init restores layouts stored by either path.
            val textList = mutableListOf<TextLocationBean>()
            textList.add(locationTextLeftBean!!)
            textList.add(locationTextLeftBottomBean!!)
            textList.add(locationTextRightBean!!)
            textList.add(locationTextRightBottomBean!!)
            if (isGif) {
                val textLocationBean = TextLocationBean()
                textLocationBean.path = animalBean?.gif_path
                textLocationBean.play_loop = animalBean?.play_loop
                textLocationBean.isGif = true
                textList.add(textLocationBean)
            } else {
                val textLocationBean = TextLocationBean()
                textLocationBean.path = pictureBean?.picture_path
                textLocationBean.speed = pictureBean?.speed
                textLocationBean.time_stay = pictureBean?.time_stay
                textLocationBean.interval = pictureBean?.interval
                textLocationBean.model_normal = pictureBean?.model_normal
                textLocationBean.fixed = pictureBean?.fixed
                textLocationBean.isLeft = pictureBean?.isLeft!!
                textLocationBean.isGif = false
                textList.add(textLocationBean)
            }
            // Same type and list copy as in the save icon handler.
            val locationBean = TemplateLocationBean()
            locationBean.type = 6
            locationBean.textList = textList.toMutableList()
            // Same three-way storage choice and same id rules as the save icon.
            if (intent.hasExtra("control")) {
                locationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = Constant.showProId
                        newProId = true
                    }
                    proId
                }
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                val dataStr = Gson().toJson(locationBean)
                val saveResult: Int = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(
                        dataStr,
                        proId,
                        isGif,
                        textViewBitmapPath
                    )
                } else {
                    if (newProId || maxShow) {
                        DataSaveUtils.saveShowData(
                            dataStr,
                            4,
                            isGif,
                            locationBean.pro_id,
                            textViewBitmapPath
                        )
                    } else {
                        DataSaveUtils.updateShowData(
                            dataStr,
                            proId,
                            isGif,
                            textViewBitmapPath
                        )
                    }
                }
                // No toast is shown here. Result 1 keeps newProId set, and result 2 sets maxShow,
                // so a later save from this screen takes the insert call.
                if (saveResult != 1) newProId = false
                if (saveResult == 2) {
                    maxShow = true
                }
                // SendShowActivity receives the serialized layout in "bean", plus isGif, the id,
                // the type 4 and template_type 6. The "control" flag is passed on as well.
                startActivity(
                    Intent(
                        this@TemplateSixActivity,
                        SendShowActivity::class.java
                    ).putExtra("type", 4)
                        .putExtra(
                            "isGif",
                            isGif
                        ).putExtra("bean", dataStr).putExtra("pro_id", proId)
                        .putExtra("template_type", 6).putExtra("control", true)
                )
            } else if (intent.hasExtra("speech")) {
                // The speech path does not keep the save result. It passes locationBean.pro_id and
                // the "name" extra on to SendShowActivity together with a "speech" flag.
                locationBean.pro_id = intent.getIntExtra("id", 135)
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                val dataStr = Gson().toJson(locationBean)
                // The result of this call is not used; the hand-off below runs in every case.
                DataSaveUtils.speechShowData(
                        dataStr,
                        4,
                        isGif,
                        locationBean.pro_id,
                        textViewBitmapPath,
                        intent.getStringExtra("name")
                )
                startActivity(
                        Intent(
                                this@TemplateSixActivity,
                                SendShowActivity::class.java
                        ).putExtra("type", 4)
                            .putExtra(
                                    "isGif",
                                    isGif
                            ).putExtra("bean", dataStr).putExtra("pro_id", locationBean.pro_id)
                                .putExtra("template_type", 6).putExtra("speech", true)
                                .putExtra("name", intent.getStringExtra("name"))
                )
            } else {
                // Plain path: the same id rule and insert-or-update choice as the last branch of
                // the save icon handler.
                locationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = Constant.getProId(this@TemplateSixActivity)
                        newProId = true
                    }
                    proId
                }
                //将模板内容保存到本地
                val view: ConstraintLayout? = findViewById(R.id.cl_template_six)
                val textViewBitmapPath = ScreenShotsUtils.viewShotSave(
                    view,
                    this@TemplateSixActivity
                )
                val dataStr = Gson().toJson(locationBean)
                val saveResult: Int = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateData(
                        dataStr,
                        proId,
                        isGif,
                        textViewBitmapPath
                    )
                } else {
                    if (newProId || maxShow) {
                        DataSaveUtils.saveData(
                            dataStr,
                            4,
                            isGif,
                            locationBean.pro_id,
                            textViewBitmapPath
                        )
                    } else {
                        DataSaveUtils.updateData(
                            dataStr,
                            proId,
                            isGif,
                            textViewBitmapPath
                        )
                    }
                }
                // The same newProId and maxShow updates as in the control branch of this handler.
                if (saveResult != 1) newProId = false
                if (saveResult == 2) {
                    maxShow = true
                }
                // The same hand-off as the control branch, without the "control" flag.
                startActivity(
                    Intent(
                        this@TemplateSixActivity,
                        SendShowActivity::class.java
                    ).putExtra("type", 4)
                        .putExtra(
                            "isGif",
                            isGif
                        ).putExtra("bean", dataStr).putExtra("pro_id", proId)
                        .putExtra("template_type", 6)
                )
            }
        }
    }

    /**
     * Left empty; every listener is attached in findView or in init.
     */
    override fun initEvent() {

    }

    /**
     * Layout resource for this screen. findView and init look up views from it by id, so every id
     * used in this class must exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_template_six
    }

    /**
     * Restores the content or applies defaults, queues the text sizing until the top-left view has
     * been laid out, and then builds the chooser popup. The "data" extra must be
     * TemplateLocationBean JSON with at least five textList entries, as both save paths write;
     * with fewer entries, textList[4] throws.
     */
    override fun init() {
        if (intent.hasExtra("data")) {
            // Gson builds the bean from the JSON string; a malformed string makes fromJson throw
            // before any view is touched.
            val locationBean = Gson().fromJson(
                intent.getStringExtra("data"),
                TemplateLocationBean::class.java
            )
            // Keeping the stored id means that a save made with the "id" extra updates this same
            // record.
            proId = locationBean.pro_id
            // Index 4 is the picture/GIF entry. Its isGif flag decides which bean is rebuilt and
            // sets the isGif field that the save paths read.
            if (locationBean.textList[4].isGif) {
                animalBean = AnimalLocationBean(
                    locationBean.textList[4].play_loop, locationBean.textList[4].path
                )
                // Setting isGif here makes the save check require animalBean, which was just
                // built.
                isGif = true
                // The !! throws when the stored GIF path is null, and GifDrawable throws when the
                // file cannot be read. A missing GIF file leaves the placeholder visible.
                val gifFile = File(animalBean?.gif_path!!)
                if (gifFile.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    // GifDrawable reads the file when it is created; the drawable is then shown in
                    // place of the placeholder.
                    val gifDrawable = GifDrawable(gifFile)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifDrawable)
                }
            } else {
                // Copies back the seven fields that the save paths write for a picture entry.
                pictureBean = PictureLocationBean()
                pictureBean?.picture_path = locationBean.textList[4].path
                pictureBean?.speed = locationBean.textList[4].speed
                pictureBean?.time_stay = locationBean.textList[4].time_stay
                pictureBean?.interval = locationBean.textList[4].interval
                pictureBean?.model_normal = locationBean.textList[4].model_normal
                pictureBean?.fixed = locationBean.textList[4].fixed
                pictureBean?.isLeft = locationBean.textList[4].isLeft
                isGif = false
                // If the picture file no longer exists, the placeholder stays visible, but
                // pictureBean is still set, so a save writes the stored path again.
                val pictureFile = File(pictureBean?.picture_path!!)
                if (pictureFile.exists()) {
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    // use closes the stream once decoding returns or throws. The bitmap is scaled
                    // to a fixed 96 by 64 dp, converted to pixels with dip2px, instead of being
                    // sized from the view.
                    val bitmap =
                        FileInputStream(pictureFile).use { BitmapFactory.decodeStream(it) }
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(
                        PictureUtils.scaleImage(
                            bitmap,
                            DensityUtils.dip2px(this@TemplateSixActivity, 96f),
                            DensityUtils.dip2px(
                                this@TemplateSixActivity,
                                64f
                            )
                        )
                    )
                }
            }
            // Region 0 is restored into the top-left view. dazzleType is read with !!, so a stored
            // entry without a dazzleType throws here.
            locationTextLeftBean = locationBean.textList[0]
            dazzleType = locationTextLeftBean?.dazzleType!!
            // Alignment strings map to codes. Horizontal: "left" gives 1, "center" gives 2.
            // Vertical: "top" gives 1, "center" gives 2. Any other string, or null, gives 3. For
            // example a_horizontal "center" with a_vertical "bottom" leads to setHorizontal(2) and
            // setVertical(3).
            val horizontal1 = when (locationTextLeftBean?.a_horizontal) {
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
            val vertical1 = when (locationTextLeftBean?.a_vertical) {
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
            // Restored and edited regions pass false as the second argument; the default branch
            // further down passes true.
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setHorizontal(horizontal1, false)
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setVertical(vertical1, false)
            // A nonzero dazzleType colors the text through setDazzleBuffer with the stored color.
            // Zero picks one fixed color from colorArray below.
            if (dazzleType != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleBuffer(
                    locationTextLeftBean?.color,
                    false
                )
            } else {
                //按设备颜色值选择显示颜色
                when (locationTextLeftBean?.textColor) {
                    // Example: textColor 0x00FF00 selects colorArray[1], borderGreen. An unlisted
                    // value such as 0x123456 reaches the else branch and selects colorWhite.
                    0x0000FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[0]
                            )
                        )
                    }
                    0x00FF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[1]
                            )
                        )
                    }
                    0x00FFFF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[2]
                            )
                        )
                    }
                    0xFF0000 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[3]
                            )
                        )
                    }
                    0xFFFF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[4]
                            )
                        )
                    }
                    0xFF00FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[5]
                            )
                        )
                    }
                    else -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[6]
                            )
                        )
                    }
                }
            }
            // Text, dazzle type and line text are applied on both color branches, after alignment
            // and color.
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).text =
                locationTextLeftBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleType(
                dazzleType
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleTextBuffer(
                locationTextLeftBean?.lineText
            )
            // A font path whose file no longer exists is skipped, and the view keeps its current
            // typeface. The path stays in the bean and is written again on the next save.
            if (File(locationTextLeftBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationTextLeftBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).typeface = typeFace
            }


            // Region 1, left bottom, goes through the same restore steps as region 0, using
            // dazzleType2 and the tv_six_left_bottom view.
            locationTextLeftBottomBean = locationBean.textList[1]
            dazzleType2 = locationTextLeftBottomBean?.dazzleType!!
            val horizontal2 = when (locationTextLeftBottomBean?.a_horizontal) {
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
            val vertical2 = when (locationTextLeftBottomBean?.a_vertical) {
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
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setHorizontal(
                horizontal2,
                false
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setVertical(
                vertical2,
                false
            )
            // The same dazzle-or-fixed-color choice as region 0.
            if (dazzleType2 != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleBuffer(
                    locationTextLeftBottomBean?.color,
                    false
                )
            } else {
                // The same color table as region 0.
                when (locationTextLeftBottomBean?.textColor) {
                    0x0000FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[0]
                            )
                        )
                    }
                    0x00FF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[1]
                            )
                        )
                    }
                    0x00FFFF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[2]
                            )
                        )
                    }
                    0xFF0000 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[3]
                            )
                        )
                    }
                    0xFFFF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[4]
                            )
                        )
                    }
                    0xFF00FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[5]
                            )
                        )
                    }
                    else -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[6]
                            )
                        )
                    }
                }
            }
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).text =
                locationTextLeftBottomBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleType(
                dazzleType2
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleTextBuffer(
                locationTextLeftBottomBean?.lineText
            )
            // Same font rule as region 0: the font is applied only when the file exists.
            if (File(locationTextLeftBottomBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationTextLeftBottomBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).typeface = typeFace
            }

            // Region 2, right top, goes through the same restore steps, using dazzleType3 and the
            // tv_six_right_top view.
            locationTextRightBean = locationBean.textList[2]
            dazzleType3 = locationTextRightBean?.dazzleType!!
            val horizontal3 = when (locationTextRightBean?.a_horizontal) {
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
            val vertical3 = when (locationTextRightBean?.a_vertical) {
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
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setHorizontal(
                horizontal3,
                false
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setVertical(vertical3, false)
            if (dazzleType3 != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleBuffer(
                    locationTextRightBean?.color,
                    false
                )
            } else {
                when (locationTextRightBean?.textColor) {
                    0x0000FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[0]
                            )
                        )
                    }
                    0x00FF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[1]
                            )
                        )
                    }
                    0x00FFFF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[2]
                            )
                        )
                    }
                    0xFF0000 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[3]
                            )
                        )
                    }
                    0xFFFF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[4]
                            )
                        )
                    }
                    0xFF00FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[5]
                            )
                        )
                    }
                    else -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[6]
                            )
                        )
                    }
                }
            }
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).text =
                locationTextRightBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleType(
                dazzleType3
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleTextBuffer(
                locationTextRightBean?.lineText
            )
            if (File(locationTextRightBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationTextRightBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).typeface = typeFace
            }

            // Region 3, right bottom, goes through the same restore steps, using dazzleType4 and
            // the tv_six_right_bottom view.
            locationTextRightBottomBean = locationBean.textList[3]
            dazzleType4 = locationTextRightBottomBean?.dazzleType!!
            val horizontal4 = when (locationTextRightBottomBean?.a_horizontal) {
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
            val vertical4 = when (locationTextRightBottomBean?.a_vertical) {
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
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setHorizontal(
                horizontal4,
                false
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setVertical(
                vertical4,
                false
            )
            if (dazzleType4 != 0) {
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleBuffer(
                    locationTextRightBottomBean?.color,
                    false
                )
            } else {
                when (locationTextRightBottomBean?.textColor) {
                    0x0000FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[0]
                            )
                        )
                    }
                    0x00FF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[1]
                            )
                        )
                    }
                    0x00FFFF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[2]
                            )
                        )
                    }
                    0xFF0000 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[3]
                            )
                        )
                    }
                    0xFFFF00 -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[4]
                            )
                        )
                    }
                    0xFF00FF -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[5]
                            )
                        )
                    }
                    else -> {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                            ContextCompat.getColorStateList(
                                this@TemplateSixActivity,
                                colorArray[6]
                            )
                        )
                    }
                }
            }
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).text =
                locationTextRightBottomBean?.text
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleType(
                dazzleType4
            )
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleTextBuffer(
                locationTextRightBottomBean?.lineText
            )
            if (File(locationTextRightBottomBean!!.textFont).exists()) {
                val typeFace = Typeface.createFromFile(locationTextRightBottomBean!!.textFont)
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).typeface = typeFace
            }

        } else {
            // Nothing to restore. All four regions are centered both ways with code 2 and passed
            // true, and their beans stay null, so saving is refused until each region has been
            // edited.
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setVertical(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setVertical(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setVertical(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setHorizontal(2, true)
            findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setVertical(2, true)
        }

        // post runs the block after the view's pending layout pass, so width holds its measured
        // value.
        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).post {
            // scale = width / 54 - 0.3. For a width of 270 px: 270 / 54 = 5, minus 0.3 gives 4.7.
            // This value is kept in the field for later edits.
            scale = findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).width / 54f - 0.3f
            // This repeats the check from the top of init, so restored sizes apply only when the
            // beans were filled from "data".
            if (intent.hasExtra("data")) {
                // Each restored region uses its own stored textSize times scale. textSize is read
                // with !! and must be present. With textSize 16 and scale 4.7 this gives 75.2 px,
                // which px2sp converts to sp for setTextSize.
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(
                        this@TemplateSixActivity,
                        locationTextLeftBean?.textSize!! * 1.0f * scale
                    )
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(
                        this@TemplateSixActivity,
                        locationTextLeftBottomBean?.textSize!! * 1.0f * scale
                    )
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(
                        this@TemplateSixActivity,
                        locationTextRightBean?.textSize!! * scale * 1.0f
                    )
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(
                        this@TemplateSixActivity,
                        locationTextRightBottomBean?.textSize!! * scale * 1.0f
                    )
                )
            } else {
                // New layouts start every region at 8 times scale pixels, which is 37.6 px in the
                // 4.7 example, then converted to sp.
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateSixActivity, scale * 8)
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateSixActivity, scale * 8)
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateSixActivity, scale * 8)
                )
                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.px2sp(this@TemplateSixActivity, scale * 8)
                )
            }
        }

        // The popup content is inflated without a parent and then wrapped in a full-width,
        // wrap-height CustomPopWindow that is stored in popwind.
        val view = LayoutInflater.from(this@TemplateSixActivity).inflate(
            R.layout.popwindow_choose_picture_or_gif_layout,
            null
        )
        this@TemplateSixActivity.let {
            popwind = CustomPopWindow.PopupWindowBuilder(it)
                .setView(view)
                .size(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).create()
        }
        // Picture choice: closes the popup and opens PictureActivity, sending the current
        // pictureBean when one exists; the answer comes back under GO_PICTURE. isGif does not
        // change until that answer arrives.
        view.findViewById<LinearLayout>(R.id.ll_choose_picture)
            .setOnClickListener {
                popwind.dissmiss()
                val intent =
                    Intent(
                        this@TemplateSixActivity,
                        PictureActivity::class.java
                    )
                if (pictureBean != null) {
                    intent.putExtra("data", Gson().toJson(pictureBean))
                }
                intent.putExtra("template", true)
                intent.putExtra("template_type", 6)
                // The picture and GIF editors get 48 by 32 as the device size, unlike the 56 by 16
                // sent for the text regions.
                intent.putExtra("device_width", 48)
                intent.putExtra("device_height", 32)
                startActivityForResult(intent, GO_PICTURE)
            }
        // GIF choice: the same pattern with AnimationActivity, animalBean and GO_GIF.
        view.findViewById<LinearLayout>(R.id.ll_choose_animal)
            .setOnClickListener {
                popwind.dissmiss()
                val intent =
                    Intent(this@TemplateSixActivity, AnimationActivity::class.java)
                if (animalBean != null) {
                    intent.putExtra("data", Gson().toJson(animalBean))
                }
                intent.putExtra("template", true)
                intent.putExtra("template_type", 6)
                intent.putExtra("device_width", 48)
                intent.putExtra("device_height", 32)
                startActivityForResult(intent, GO_GIF)
            }
    }

    /**
     * Ignores results that are not RESULT_OK or that come without data, so backing out of an
     * editor leaves the region and its bean unchanged. Each request code owns one field. The
     * returned bean replaces that field entirely, and the view is then redrawn from it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                GO_TEXT -> {
                    // The editor returns a Serializable bean under "data". The as cast throws if
                    // that extra is missing or holds another type.
                    locationTextLeftBean = data.getSerializableExtra("data") as TextLocationBean
                    // The size uses the current scale, which is still 1f if the post block in init
                    // has not run yet. With scale 4.7, a textSize of 16 again gives 75.2 px.
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSixActivity,
                            locationTextLeftBean?.textSize!! * 1.0f * scale
                        )
                    )
                    // Same font rule as in init: a missing file leaves the current typeface in
                    // place.
                    val textFile = File(locationTextLeftBean!!.textFont)
                    if (textFile.exists()) {
                        val typeFace = Typeface.createFromFile(locationTextLeftBean!!.textFont)
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).typeface = typeFace
                    }
                    // dazzleType is read with !!, and alignment and color then follow the same
                    // mappings as in init.
                    dazzleType = locationTextLeftBean?.dazzleType!!
                    val horizontal1 = when (locationTextLeftBean?.a_horizontal) {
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
                    val vertical1 = when (locationTextLeftBean?.a_vertical) {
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
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setHorizontal(
                        horizontal1,
                        false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setVertical(
                        vertical1,
                        false
                    )
                    // The dazzle branch also sets the line text here, before the shared steps
                    // after the color switch.
                    if (dazzleType != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleBuffer(
                            locationTextLeftBean?.color,
                            false
                        )
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleTextBuffer(locationTextLeftBean?.lineText)
                    } else {
                        when (locationTextLeftBean?.textColor) {
                            0x0000FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[0]
                                    )
                                )
                            }
                            0x00FF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[1]
                                    )
                                )
                            }
                            0x00FFFF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[2]
                                    )
                                )
                            }
                            0xFF0000 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[3]
                                    )
                                )
                            }
                            0xFFFF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[4]
                                    )
                                )
                            }
                            0xFF00FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[5]
                                    )
                                )
                            }
                            else -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[6]
                                    )
                                )
                            }
                        }
                    }
                    // Text and dazzle settings are applied last, as in init.
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).text =
                        locationTextLeftBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleType(
                        dazzleType
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_top).setDazzleTextBuffer(
                        locationTextLeftBean?.lineText
                    )
                }
                // Left bottom region: the same steps as GO_TEXT, using dazzleType2.
                GO_TEXT2 -> {
                    locationTextLeftBottomBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSixActivity,
                            locationTextLeftBottomBean?.textSize!! * 1.0f * scale
                        )
                    )
                    val textFile = File(locationTextLeftBottomBean!!.textFont)
                    if (textFile.exists()) {
                        val typeFace =
                            Typeface.createFromFile(locationTextLeftBottomBean!!.textFont)
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).typeface =
                            typeFace
                    }
                    dazzleType2 = locationTextLeftBottomBean?.dazzleType!!
                    val horizontal2 = when (locationTextLeftBottomBean?.a_horizontal) {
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
                    val vertical2 = when (locationTextLeftBottomBean?.a_vertical) {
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
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setHorizontal(
                        horizontal2,
                        false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setVertical(
                        vertical2,
                        false
                    )
                    if (dazzleType2 != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleBuffer(
                            locationTextLeftBottomBean?.color,
                            false
                        )
                        findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleTextBuffer(
                            locationTextLeftBottomBean?.lineText
                        )
                    } else {
                        when (locationTextLeftBottomBean?.textColor) {
                            0x0000FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[0]
                                    )
                                )
                            }
                            0x00FF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[1]
                                    )
                                )
                            }
                            0x00FFFF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[2]
                                    )
                                )
                            }
                            0xFF0000 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[3]
                                    )
                                )
                            }
                            0xFFFF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[4]
                                    )
                                )
                            }
                            0xFF00FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[5]
                                    )
                                )
                            }
                            else -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[6]
                                    )
                                )
                            }
                        }
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).text =
                        locationTextLeftBottomBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleType(
                        dazzleType2
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_left_bottom).setDazzleTextBuffer(
                        locationTextLeftBottomBean?.lineText
                    )

                }
                // Right top region: the same steps as GO_TEXT, using dazzleType3.
                GO_TEXT3 -> {
                    locationTextRightBean = data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSixActivity,
                            locationTextRightBean?.textSize!! * 1.0f * scale
                        )
                    )
                    val textFile = File(locationTextRightBean!!.textFont)
                    if (textFile.exists()) {
                        val typeFace = Typeface.createFromFile(locationTextRightBean!!.textFont)
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).typeface = typeFace
                    }
                    dazzleType3 = locationTextRightBean?.dazzleType!!
                    val horizontal3 = when (locationTextRightBean?.a_horizontal) {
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
                    val vertical3 = when (locationTextRightBean?.a_vertical) {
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
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setHorizontal(
                        horizontal3,
                        false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setVertical(
                        vertical3,
                        false
                    )
                    if (dazzleType3 != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleBuffer(
                            locationTextRightBean?.color,
                            false
                        )
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleTextBuffer(
                            locationTextRightBean?.lineText
                        )
                    } else {
                        when (locationTextRightBean?.textColor) {
                            0x0000FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[0]
                                    )
                                )
                            }
                            0x00FF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[1]
                                    )
                                )
                            }
                            0x00FFFF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[2]
                                    )
                                )
                            }
                            0xFF0000 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[3]
                                    )
                                )
                            }
                            0xFFFF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[4]
                                    )
                                )
                            }
                            0xFF00FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[5]
                                    )
                                )
                            }
                            else -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[6]
                                    )
                                )
                            }
                        }
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).text =
                        locationTextRightBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleType(
                        dazzleType3
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_top).setDazzleTextBuffer(
                        locationTextRightBean?.lineText
                    )

                }
                // Right bottom region: the same steps as GO_TEXT, using dazzleType4.
                GO_TEXT4 -> {
                    locationTextRightBottomBean =
                        data.getSerializableExtra("data") as TextLocationBean
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TemplateSixActivity,
                            locationTextRightBottomBean?.textSize!! * 1.0f * scale
                        )
                    )
                    val textFile = File(locationTextRightBottomBean!!.textFont)
                    if (textFile.exists()) {
                        val typeFace = Typeface.createFromFile(locationTextRightBottomBean!!.textFont)
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).typeface = typeFace
                    }
                    dazzleType4 = locationTextRightBottomBean?.dazzleType!!
                    val horizontal4 = when (locationTextRightBottomBean?.a_horizontal) {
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
                    val vertical4 = when (locationTextRightBottomBean?.a_vertical) {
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
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setHorizontal(
                        horizontal4,
                        false
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setVertical(
                        vertical4,
                        false
                    )
                    if (dazzleType4 != 0) {
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleBuffer(
                            locationTextRightBottomBean?.color,
                            false
                        )
                        findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleTextBuffer(
                            locationTextRightBottomBean?.lineText
                        )
                    } else {
                        when (locationTextRightBottomBean?.textColor) {
                            0x0000FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[0]
                                    )
                                )
                            }
                            0x00FF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[1]
                                    )
                                )
                            }
                            0x00FFFF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[2]
                                    )
                                )
                            }
                            0xFF0000 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[3]
                                    )
                                )
                            }
                            0xFFFF00 -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[4]
                                    )
                                )
                            }
                            0xFF00FF -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[5]
                                    )
                                )
                            }
                            else -> {
                                findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setTextColor(
                                    ContextCompat.getColorStateList(
                                        this@TemplateSixActivity,
                                        colorArray[6]
                                    )
                                )
                            }
                        }
                    }
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).text =
                        locationTextRightBottomBean?.text
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleType(
                        dazzleType4
                    )
                    findViewById<MyTemplateTextView3>(R.id.tv_six_right_bottom).setDazzleTextBuffer(
                        locationTextRightBottomBean?.lineText
                    )

                }
                // Picture result: isGif becomes false right away, so the next save writes
                // pictureBean even if animalBean is still set.
                GO_PICTURE -> {
                    isGif = false
                    pictureBean = data.getSerializableExtra("data") as PictureLocationBean
                    // If the file does not exist, the preview stays as it was, while pictureBean
                    // already holds the new path.
                    val file = File(pictureBean?.picture_path!!)
                    if (file.exists()) {
                        val bitmap =
                            FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                        // The bitmap is scaled to the placeholder's current width and height,
                        // which are read here before the placeholder is set to GONE a few lines
                        // below.
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageBitmap(
                            PictureUtils.scaleImage(
                                bitmap,
                                findViewById<LinearLayout>(R.id.ll_add_picture_gif).width,
                                findViewById<LinearLayout>(R.id.ll_add_picture_gif).height
                            )
                        )
                        findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility =
                            View.GONE
                        findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility =
                            View.VISIBLE
                    }
                }
                // GIF result: isGif becomes true and the placeholder is swapped for the image view
                // before the file is loaded.
                GO_GIF -> {
                    isGif = true
                    findViewById<LinearLayout>(R.id.ll_add_picture_gif).visibility = View.GONE
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).visibility = View.VISIBLE
                    animalBean = data.getSerializableExtra("data") as AnimalLocationBean
                    val gifFile = File(animalBean?.gif_path!!)
                    // GifDrawable throws an IOException if the file cannot be read, after isGif
                    // and animalBean have already been updated.
                    val gifDrawable = GifDrawable(gifFile)
                    findViewById<GifImageView>(R.id.iv_add_picture_gif).setImageDrawable(gifDrawable)
                }
            }
        }
    }

    /**
     * Request codes for startActivityForResult, one for each editor and field. They are distinct
     * values, so onActivityResult can tell the six answers apart.
     */
    companion object {
        const val GO_TEXT = 0x900
        const val GO_PICTURE = 0x901
        const val GO_GIF = 0x902
        const val GO_TEXT2 = 0x903
        const val GO_TEXT3 = 0x904
        const val GO_TEXT4 = 0x905

    }
}
