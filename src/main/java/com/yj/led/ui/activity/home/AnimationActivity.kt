/*
 * Lets the user choose an animated GIF, set how many times it plays and preview it sized to the
 * target screen, then either save it or save it and open SendShowActivity to send it. Intent
 * extras pick the mode, checked in this order: "template" only returns the selection as an
 * activity result, "speech" stores through speechShowData, "control" stores through the show-data
 * calls with showProId, and otherwise saveData/updateData are used with getProId. init restores an
 * earlier choice from the "data" JSON, timeDialog edits the play count, and onActivityResult takes
 * the album pick. gifFile, isRes and resPath together decide which GIF is used. proId, newProId
 * and maxShow decide whether a save creates a record or updates one.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil.showToast
import com.yj.led.R
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant.getProId
import com.yj.led.utils.Constant.isCircleDevice
import com.yj.led.utils.Constant.screenHeight
import com.yj.led.utils.Constant.screenWidth
import com.yj.led.utils.Constant.showProId
import com.yj.led.utils.Constant.wifiContent
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.InputUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.utils.SelectPicUtil
import com.yj.led.utils.UriTool
import com.yj.led.widget.CircleShape
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class AnimationActivity : BaseActivity() {

    /**
     * Record id for the stored item; 0 means none yet. init fills it from the restored pri_id,
     * speech mode takes it from the "id" extra, and the other modes assign it on their first save.
     */
    private var proId = 0
    /**
     * Play count saved as play_loop. The dialog keeps it within 1..999, and it starts at 1.
     */
    private var defaultTime = 1
    /**
     * Asset path restored from "data". It is used instead of gifFile only while isRes is true and
     * the path is not empty.
     */
    private var resPath = ""
    /**
     * Set only in init, from a restored "location_res" path. It is cleared when the album returns
     * a GIF path.
     */
    private var isRes = false
    /**
     * GIF chosen from the album or restored from "data". Every save first checks that it exists
     * and ends with ".gif", unless a bundled asset is active.
     */
    private var gifFile: File? = null
    /**
     * Data type sent to the store. The update calls and the speech call send 6 instead whenever a
     * bundled asset is chosen. The create calls always send this value.
     */
    private var type = 3
    /**
     * True once this screen has assigned proId itself and no save has gone through yet, so the
     * next save creates a record instead of updating one.
     */
    private var newProId = false
    /**
     * Set when a store call returns 2. After that, saves in modes without an "id" extra take the
     * create path, because this flag is never reset.
     */
    private var maxShow = false
    /**
     * Placeholder only; init always overwrites both dimensions before they are used.
     */
    private var deviceWidth = 64
    private var deviceHeight = 64
    /**
     * mTimeDialog and playView are created on the first timeDialog call and reused on later calls.
     */
    private var mTimeDialog: CommonDialog? = null
    private var playView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_animation
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back)
            .setOnClickListener { finish() }
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        findViewById<TextView>(R.id.tv_base_title).text =
            getString(R.string.home_classify_animation)

        // Opens the play-count dialog; the label below it changes only when the dialog is
        // confirmed.
        findViewById<LinearLayout>(R.id.ll_play_number).setOnClickListener {
            timeDialog()
        }
        // Save button. The first matching extra decides the branch, so an intent carrying both
        // "template" and "control" behaves as a template.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            if (this@AnimationActivity.intent.hasExtra("template")) {
                // Either a picked .gif file or a bundled asset path is required
                if ((gifFile == null || !gifFile!!.exists() || !gifFile!!.absolutePath.endsWith(".gif")) && (!isRes || resPath.isEmpty())) {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                    return@setOnClickListener
                }
                // The guard above ensures gifFile is a valid file whenever isRes is false, so the
                // !! cannot fail here.
                val locationBean =
                    AnimalLocationBean(defaultTime, if (isRes) resPath else gifFile!!.absolutePath)
                // Template mode stores nothing. The caller receives the two-argument bean, with no
                // id, under "data".
                setResult(Activity.RESULT_OK, Intent().putExtra("data", locationBean))
                finish()
            } else if (this@AnimationActivity.intent.hasExtra("speech")) {
                if ((gifFile == null || !gifFile!!.exists() || !gifFile!!.absolutePath.endsWith(".gif")) && (!isRes || resPath.isEmpty())) {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                    return@setOnClickListener
                }
                // In speech mode the id always comes from the intent, with 132 used when "id" is
                // missing.
                proId = this@AnimationActivity.intent.getIntExtra("id", 132)
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                // Results, as the toasts below show: 0 means saved, 1 means failed, 2 means over
                // the maximum.
                val result = DataSaveUtils.speechShowData(
                    Gson().toJson(animalLocationBean),
                    if (isRes) 6 else type,
                    true,
                    proId,
                    animalLocationBean.gif_path,
                    this@AnimationActivity.intent.getStringExtra("name")
                )
                // Only a successful save closes the screen. On failure or over-maximum the user
                // stays and can retry.
                when (result) {
                    0 -> {
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.save_success)
                        )
                        finish()
                    }

                    1 -> showToast(
                        this@AnimationActivity,
                        getString(R.string.save_fail)
                    )

                    2 -> {
                        maxShow = true
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.more_than_max)
                        )
                    }
                }
            } else if (this@AnimationActivity.intent.hasExtra("control")) {
                if ((gifFile == null || !gifFile!!.exists() || !gifFile!!.absolutePath.endsWith(".gif")) && (!isRes || resPath.isEmpty())) {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                    return@setOnClickListener
                }
                // With an "id" extra, proId keeps the pri_id restored in init. Without one, the
                // first save takes showProId. For example, proId 0 and showProId 7 give proId 7
                // with newProId true.
                proId = if (this@AnimationActivity.intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = showProId
                        newProId = true
                    }
                    proId
                }
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                val saveBean = Gson().toJson(animalLocationBean)
                // Editing an existing item always updates. A new id, or an earlier over-maximum
                // result, creates a record. Any other case updates the record created earlier.
                val result = if (this@AnimationActivity.intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                } else if (newProId || maxShow) {
                    // The create call always gets type, not 6, even for a bundled asset.
                    DataSaveUtils.saveShowData(
                        saveBean,
                        type,
                        true,
                        proId,
                        animalLocationBean.gif_path
                    )
                } else {
                    DataSaveUtils.updateShowData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                }
                // Kept after a failed attempt, so a retry still creates the record for a new id;
                // cleared otherwise.
                if (result != 1)
                    newProId = false
                // Same result handling as speech mode: success closes the screen, failure keeps it
                // open for a retry, and over-maximum sets maxShow.
                when (result) {
                    0 -> {
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.save_success)
                        )
                        finish()
                    }

                    1 -> showToast(
                        this@AnimationActivity,
                        getString(R.string.save_fail)
                    )

                    2 -> {
                        maxShow = true
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.more_than_max)
                        )
                    }
                }
            } else {
                if ((gifFile == null || !gifFile!!.exists() || !gifFile!!.absolutePath.endsWith(".gif")) && (!isRes || resPath.isEmpty())) {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                    return@setOnClickListener
                }
                // Same flow as control mode, but the store is saveData/updateData and a new id
                // comes from getProId.
                proId = if (this@AnimationActivity.intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = getProId(this@AnimationActivity)
                        newProId = true
                    }
                    proId
                }
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                val saveBean = Gson().toJson(animalLocationBean)
                // For example, a first save with no "id" extra runs saveData. A successful second
                // tap, if the screen were still open, would then run updateData with the same
                // proId.
                val result = if (this@AnimationActivity.intent.hasExtra("id")) {
                    DataSaveUtils.updateData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveData(
                        saveBean,
                        type,
                        true,
                        proId,
                        animalLocationBean.gif_path
                    )
                } else {
                    DataSaveUtils.updateData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                }
                // Kept after a failed attempt, so a retry still creates the record; otherwise
                // cleared, so repeated taps update the record created by the first save.
                if (result != 1)
                    newProId = false
                when (result) {
                    0 -> {
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.save_success)
                        )
                        finish()
                    }

                    1 -> showToast(
                        this@AnimationActivity,
                        getString(R.string.save_fail)
                    )

                    2 -> {
                        maxShow = true
                        showToast(
                            this@AnimationActivity,
                            getString(R.string.more_than_max)
                        )
                    }
                }
            }
        }
        // Save-and-send button. It needs wifiContent, then the same GIF check, then it stores the
        // item the way the save button does before opening SendShowActivity.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (!wifiContent) {
                showToast(this@AnimationActivity, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            if ((gifFile == null || !gifFile!!.exists() || !gifFile!!.absolutePath.endsWith(".gif")) && (!isRes || resPath.isEmpty())) {
                showToast(
                    this@AnimationActivity,
                    getString(R.string.please_select_gif_animal)
                )
                return@setOnClickListener
            }
            // Unlike the save button, this button has no template branch. init hides it in
            // template mode.
            if (this@AnimationActivity.intent.hasExtra("control")) {
                proId = if (this@AnimationActivity.intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = showProId
                        newProId = true
                    }
                    proId
                }
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                val saveBean = Gson().toJson(animalLocationBean)
                val result = if (this@AnimationActivity.intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveShowData(
                        saveBean,
                        type,
                        true,
                        proId,
                        animalLocationBean.gif_path
                    )
                } else {
                    DataSaveUtils.updateShowData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                }
                // No toast is shown here. An over-maximum result only sets maxShow, and
                // SendShowActivity opens whatever the store returned.
                if (result == 2)
                    maxShow = true
                // Same rule as the save button: newProId stays set only after a failure, so the
                // next attempt creates the record again.
                if (result != 1) newProId = false
                // SendShowActivity gets the same JSON that was stored, plus the id and type.
                // "control" marks the show-data mode.
                startActivity(
                    Intent(
                        this@AnimationActivity, SendShowActivity::class.java
                    )
                        .putExtra("bean", saveBean).putExtra("pro_id", proId)
                        .putExtra("type", type).putExtra("control", true)
                )
            } else if (this@AnimationActivity.intent.hasExtra("speech")) {
                // The speechShowData result is ignored. The send screen opens even when storing
                // fails.
                proId = this@AnimationActivity.intent.getIntExtra("id", 132)
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                val saveBean = Gson().toJson(animalLocationBean)
                DataSaveUtils.speechShowData(
                    saveBean,
                    if (isRes) 6 else type,
                    true,
                    proId,
                    animalLocationBean.gif_path,
                    this@AnimationActivity.intent.getStringExtra("name")
                )
                // The "speech" flag and the "name" extra are passed on, so the send screen can
                // tell which speech entry the bean belongs to.
                startActivity(
                    Intent(
                        this@AnimationActivity, SendShowActivity::class.java
                    )
                        .putExtra("bean", saveBean)
                        .putExtra("pro_id", proId)
                        .putExtra("type", type)
                        .putExtra("speech", true).putExtra(
                            "name",
                            this@AnimationActivity.intent.getStringExtra("name")
                        )
                )
            } else {
                // Default mode, the same as control mode but with getProId and the
                // saveData/updateData calls.
                proId = if (this@AnimationActivity.intent.hasExtra("id")) {
                    proId
                } else {
                    if (proId == 0) {
                        proId = getProId(this@AnimationActivity)
                        newProId = true
                    }
                    proId
                }
                val animalLocationBean = AnimalLocationBean(
                    defaultTime, if (isRes) resPath else gifFile!!.absolutePath, proId
                )
                val saveBean = Gson().toJson(animalLocationBean)
                val result = if (this@AnimationActivity.intent.hasExtra("id")) {
                    DataSaveUtils.updateData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                } else if (newProId || maxShow) {
                    DataSaveUtils.saveData(
                        saveBean,
                        type,
                        true,
                        proId,
                        animalLocationBean.gif_path
                    )
                } else {
                    DataSaveUtils.updateData(
                        saveBean,
                        proId,
                        animalLocationBean.gif_path,
                        if (isRes) 6 else type
                    )
                }
                // Over-maximum is recorded without a toast, so later taps on either button create
                // instead of update.
                if (result == 2)
                    maxShow = true
                if (result != 1) newProId = false
                startActivity(
                    Intent(
                        this@AnimationActivity, SendShowActivity::class.java
                    )
                        .putExtra("bean", saveBean)
                        .putExtra("pro_id", proId)
                        .putExtra("type", type)
                )
            }
        }

        // The album opens only when requestPermission returns true for both storage permissions;
        // otherwise the user only gets a toast.
        findViewById<LinearLayout>(R.id.ll_add_picture).setOnClickListener {
            if (requestPermission(
                    getString(R.string.store_permissions),
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
                SelectPicUtil.getByAlbum(this@AnimationActivity)
            else
                showToast(this@AnimationActivity, getString(R.string.store_permissions))
        }
    }

    override fun initEvent() {

    }

    /**
     * Works out the preview size, restores any earlier selection and sets up the UI that depends
     * on the mode. It reads only intent extras and Constant values.
     */
    override fun init() {
        // An explicit "device_width" extra wins; otherwise the width comes from screenWidth.
        deviceWidth =
            if (this@AnimationActivity.intent.hasExtra("device_width"))
                this@AnimationActivity.intent.getIntExtra("device_width", 64)
            else screenWidth
        // Without "device_height", template mode uses three quarters of screenHeight. For example,
        // screenHeight 32 gives (32*0.75).toInt() = 24.
        deviceHeight =
            if (this@AnimationActivity.intent.hasExtra("device_height"))
                this@AnimationActivity.intent.getIntExtra("device_height", 64)
            else {
                if (this@AnimationActivity.intent.hasExtra("template")) {
                    (screenHeight * 0.75).toInt()
                } else screenHeight
            }
        // Index 0 is used as a width and index 1 as a height. Only the height of the container
        // result is applied; its width is never used.
        val cl_gif_size = ScreenUtils.getWidthAndHeight2(this, 154, 1f, deviceWidth, deviceHeight)
        val size = ScreenUtils.getWidthAndHeight2(this, 140, 1f, deviceWidth, deviceHeight)

        val layoutParams = findViewById<ConstraintLayout>(R.id.cl_gif).layoutParams
        layoutParams.height = cl_gif_size[1]
        findViewById<ConstraintLayout>(R.id.cl_gif).layoutParams = layoutParams

        val params = findViewById<GifImageView>(R.id.iv_gif).layoutParams
        params.width = size[0]
        params.height = size[1]
        findViewById<GifImageView>(R.id.iv_gif).layoutParams = params

        // On circular devices the overlay gets the same size as the GIF view, so it lines up with
        // the preview.
        if (isCircleDevice) {
            findViewById<CircleShape>(R.id.custom_shape).visibility = View.VISIBLE
            val layoutParams = findViewById<CircleShape>(R.id.custom_shape).layoutParams
            layoutParams.width = size[0]
            layoutParams.height = size[1]

            findViewById<CircleShape>(R.id.custom_shape).layoutParams = layoutParams
        } else
            findViewById<CircleShape>(R.id.custom_shape).visibility = View.GONE

        // Template mode only returns a result, so the save-and-send button is hidden.
        if (this@AnimationActivity.intent.hasExtra("template")) {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        }
        // "data" holds JSON of an AnimalLocationBean from an earlier save, used to restore the
        // play count, the GIF and possibly the id.
        if (this@AnimationActivity.intent.hasExtra("data")) {
            val locationBean = Gson().fromJson(
                this@AnimationActivity.intent.getStringExtra("data"),
                AnimalLocationBean::class.java
            )
            val gifPath = locationBean.gif_path
            defaultTime = locationBean.play_loop
            val priId = locationBean.pri_id
            // The restored pri_id is used only when editing ("id" present). Otherwise proId stays
            // 0, and the next save assigns a new id and creates a new record.
            if (this@AnimationActivity.intent.hasExtra("id") && priId != null)
                proId = priId
            // The label is refreshed here because the restored play_loop replaces the default of
            // 1.
            findViewById<TextView>(R.id.tv_play_number).text = "$defaultTime${getString(R.string.time)}"
            // Paths not ending in "gif" are ignored, which leaves nothing chosen, so a later save
            // asks for a GIF.
            if (gifPath.endsWith("gif")) {
                // Paths starting with "location_res" refer to bundled assets
                if (gifPath.startsWith("location_res")) {
                    resPath = gifPath
                    isRes = true
                    val gifDrawable =
                        GifDrawable(assets, gifPath)
                    findViewById<GifImageView>(R.id.iv_gif).setImageDrawable(gifDrawable)
                } else {
                    isRes = false
                    gifFile = File(gifPath)
                    // A missing file still sets gifFile but shows no preview. The save guard
                    // rejects it because exists() is false.
                    if (gifFile!!.exists()) {
                        val gifDrawable = GifDrawable(gifFile!!)
                        findViewById<GifImageView>(R.id.iv_gif).setImageDrawable(gifDrawable)
                    }
                }
            }
        }
        // Repeats the size rules from init for the label. With only "device_width" given, the
        // height shown still comes from screenHeight.
        findViewById<TextView>(R.id.tv_device_screen).text = if (this@AnimationActivity.intent.hasExtra("device_width"))
            "${deviceWidth}*${deviceHeight}" else {
            if (this@AnimationActivity.intent.hasExtra("template")) {
                "${screenWidth}*${(screenHeight*0.75).toInt()}"
            } else {
                "${screenWidth}*${screenHeight}"
            }
        }

    }

    /**
     * Builds the bottom dialog on the first call and shows the same dialog again later. Each call
     * resets the field to defaultTime and sets the button handlers again.
     */
    private fun timeDialog() {
        if (mTimeDialog == null) {
            playView =
                LayoutInflater.from(this@AnimationActivity).inflate(
                    R.layout.play_animation_dialog_layout, null
                )
            mTimeDialog =
                CommonDialog.Builder(this@AnimationActivity).setContentView(playView!!)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true).show()
            mTimeDialog!!.window?.setGravity(Gravity.BOTTOM)
        } else {
            mTimeDialog!!.show()
        }

        // Resetting the field to defaultTime each time discards any edit left from a dialog that
        // was cancelled.
        playView!!.findViewById<EditText>(R.id.et_residence_time).setText(defaultTime.toString())
        // The +/- buttons change only the field, so cancel leaves defaultTime as it was.
        playView!!.findViewById<ImageView>(R.id.tv_residence_cancel).setOnClickListener {
            InputUtils.hideSoftKeyboard(this@AnimationActivity, playView!!)
            mTimeDialog!!.dismiss()
        }
        // Confirm is the only place defaultTime changes. The typed-input check below keeps
        // non-empty values within 1..999.
        playView!!.findViewById<ImageView>(R.id.tv_residence_confirm).setOnClickListener {
            InputUtils.hideSoftKeyboard(this@AnimationActivity, playView!!)
            mTimeDialog!!.dismiss()
            // An empty field stores 1 and writes "1" back, so the dialog shows 1 the next time it
            // opens.
            if (playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().isEmpty()) {
                defaultTime = 1
                playView!!.findViewById<EditText>(R.id.et_residence_time).setText("1")
                playView!!.findViewById<EditText>(R.id.et_residence_time)
                    .setSelection(playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
            } else
                defaultTime =
                    playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().toInt()

            // Refreshes the main screen label, for example "5" followed by the time string when 5
            // was confirmed.
            findViewById<TextView>(R.id.tv_play_number).text = "$defaultTime${getString(R.string.time)}"
        }
        playView!!.findViewById<ImageView>(R.id.iv_residence_reduction).setOnClickListener {
            // The lower bound is 1, so 1 stays 1. Both buttons change only the field; confirm
            // stores it.
            val current = playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: defaultTime
            if (current - 1 >= 1) {
                playView!!.findViewById<EditText>(R.id.et_residence_time).setText((current - 1).toString())
            }
        }
        // The upper bound is 999, so 999 stays 999. Text that cannot be read as a number falls
        // back to defaultTime, for example 4 gives 5.
        playView!!.findViewById<ImageView>(R.id.iv_residence_add).setOnClickListener {
            val current = playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: defaultTime
            if (current + 1 <= 999) {
                playView!!.findViewById<EditText>(R.id.et_residence_time).setText((current + 1).toString())
            }
        }
        // Keep the typed play count within 1..999
        playView!!.findViewById<EditText>(R.id.et_residence_time).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Out-of-range text is replaced right away, for example "1000" becomes "999" and "0"
            // becomes "1". The replacement runs this watcher again, but it is then in range, so
            // the loop stops. Moving the cursor to the end keeps typing at the end.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    if (s.toString().trim().toInt() > 999) {
                        playView!!.findViewById<EditText>(R.id.et_residence_time).setText("999")
                        playView!!.findViewById<EditText>(R.id.et_residence_time)
                            .setSelection(playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                    } else if (s.toString().trim().toInt() < 1) {
                        playView!!.findViewById<EditText>(R.id.et_residence_time).setText("1")
                        playView!!.findViewById<EditText>(R.id.et_residence_time)
                            .setSelection(playView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Handles only the album request code; other results are passed to the superclass and
     * otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the album picker
            SelectPicUtil.GET_BY_ALBUM -> {
                // isRes is cleared only when a GIF path is picked, so an earlier bundled asset
                // choice is kept when this pick yields no path or no GIF.
                val picturePath = UriTool.getFilePathByUri(this@AnimationActivity, data?.data)
                // An empty path leaves the earlier choice unchanged and only shows the prompt.
                if (picturePath.isEmpty()) {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                    return
                }
                // This check accepts any path ending in "gif". The save guard then also requires
                // the ".gif" suffix and that the file exists.
                if (picturePath.endsWith("gif")) {
                    isRes = false
                    gifFile = File(picturePath)
                    // A chosen path whose file is missing sets gifFile but shows no preview, and
                    // the save guard rejects it later.
                    if (gifFile!!.exists()) {
                        val gifDrawable = GifDrawable(gifFile!!)
                        findViewById<GifImageView>(R.id.iv_gif).setImageDrawable(gifDrawable)
                    }
                } else {
                    showToast(
                        this@AnimationActivity,
                        getString(R.string.please_select_gif_animal)
                    )
                }
            }
        }
    }

}
