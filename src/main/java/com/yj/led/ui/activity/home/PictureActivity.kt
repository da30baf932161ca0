/*
 * Lets the user pick or restore a picture and choose its animation, border, stay time, speed and
 * interval for an LED screen. It saves those settings as PictureLocationBean JSON through
 * DataSaveUtils, or hands the bean back to the caller. init sizes the preview from the device
 * dimensions and builds the two option lists. When a "data" extra is present, init decodes it back
 * into the fields. The dialogs then change those fields, and both the save icon and the submit
 * button turn list indices into device codes before storing them. Picking a picture goes album →
 * optional EXIF rotation → crop → onActivityResult, which loads mCutFile into the preview. The
 * intent extras "template", "speech", "control" and "id" decide which save path runs.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.soundcloud.android.crop.Crop
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.AnimationAdapter
import com.yj.led.adapter.AroundAdapter
import com.yj.led.bean.AnimationBean
import com.yj.led.bean.AroundBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.RecyclerGridDivider
import com.yj.led.utils.ScreenUtil
import com.yj.led.utils.ScreenUtils
import com.yj.led.utils.SelectPicUtil
import com.yj.led.utils.UriTool
import com.yj.led.widget.CircleShape
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/*
* 照片传输
* */
class PictureActivity : BaseActivity() {
    /**
     * Created on the first opening of the animation dialog. intervalSizeDialog calls
     * notifyItemChanged on it without a null check, which holds because that dialog is only
     * reached from the animation dialog.
     */
    private var animationAdapter: AnimationAdapter? = null
    /**
     * Created on the first opening of the border dialog, then reused on every later opening.
     */
    private var aroundAdapter: AroundAdapter? = null
    /**
     * Device animation code written to the bean. It is recomputed from animation on each save, and
     * on restore it is read from the bean and mapped back to an index.
     */
    private var modelNormal: Int = 1//动画类型
    /**
     * Matches the speed seek bar as progress + 1, so a progress of 9 is stored as speed 10.
     */
    private var speed: Int = 10//速度
    /**
     * Border code written to the bean. Each save or submit recomputes it from around with a fixed
     * table, and init maps it back.
     */
    private var fixedValue: Int = 0//围绕类型
    /**
     * Index 0 to 8 into aroundList for the selected border. Index 0 shows no border drawable.
     */
    private var around: Int = 0//围绕类型
    /**
     * Index 0 to 8 into animationList. Index 2 is continuous left, which is stored through isLeft
     * rather than through modelNormal.
     */
    private var animation: Int = 0//动画类型
    /**
     * Set true when the interval dialog confirms, or when a restored bean has isLeft. While true,
     * the stay-time row stays hidden.
     */
    private var isLeft: Boolean = false//是否连续左移
    /**
     * Scaled preview bitmap. Save and submit only show a toast while it is null, so a picture must
     * be loaded before anything is stored.
     */
    private var pictureBitmap: Bitmap? = null //展示图片
    /**
     * Local image whose absolute path is saved when isRes is false. It is set from a restored
     * bean, from a square album pick, or as the crop target file.
     */
    lateinit var mCutFile: File //裁减后的图片文件
    /**
     * The previous mCutFile, captured before a new crop target is made. It is put back if the crop
     * ends without writing a file.
     */
    private var mPrevCutFile: File? = null
    /**
     * True when the picture is an asset whose path starts with "location_res". Saves then store
     * resPath and pass 6 instead of 2 as the last argument of the update calls.
     */
    private var isRes: Boolean = false//是否是资源图片
    private var resPath: String = ""
    /**
     * Screen size used for preview sizing and for the template_type crop aspect. It comes from the
     * "device_width"/"device_height" extras, falling back to 64, or from Constant.
     */
    private var deviceWidth: Int = 64//设备屏幕实际宽(不一定比例一样的)
    private var deviceHeight: Int = 64//设备屏幕实际高
    /**
     * A single bottom dialog shared by the animation and border choices. mDialogView is its
     * content and is reused for both.
     */
    private var mDialog: CommonDialog? = null
    private var mDialogView: View? = null
    private val animationList = ArrayList<AnimationBean>()
    private val aroundList = ArrayList<AroundBean>()
    /**
     * Content of the stay-time dialog. It is inflated once and kept for later openings.
     */
    private var timeView: View? = null
    private var mTimeDialog: CommonDialog? = null
    private var mSpeedDialog: CommonDialog? = null
    /**
     * Content of the speed dialog. It is inflated once, together with its listeners.
     */
    private var lightView: View? = null
    /**
     * Set when a save returns 2. From then on, saves for an entry without an "id" extra go through
     * saveData/saveShowData instead of the update call.
     */
    private var maxShow: Boolean = false//最多保存节目数
    /**
     * True between drawing a fresh program id and the first save that does not fail. It makes that
     * save create an entry rather than update one.
     */
    private var newProId: Boolean = false//是否新存在的节目ID
    /**
     * Stays 0 until a bean is restored with an "id" extra or a new id is drawn on the first save.
     * Later saves reuse it.
     */
    private var proId: Int = 0//节目ID
    private var intervalDialog: CommonDialog? = null
    /**
     * Interval entered in the interval dialog. Its text watcher caps it at 100, and it is stored
     * in the bean's interval field.
     */
    private var intervalSize: Int = 0//图片间隔
    /**
     * Stay time in seconds, kept between 1 and 255 by the time dialog and shown as, for example,
     * "3s".
     */
    private var defaultTime: Int = 3

    override fun getLayoutId(): Int {
        return R.layout.activity_picture
    }

    override fun initEvent() {

    }

    /**
     * Wires the toolbar and the option rows. The two handlers that persist, the save icon and the
     * submit button, share the same code tables and id logic but differ in what happens after the
     * write.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Back closes the screen without saving anything.
                finish()
            }
        })

        val tvToolbarTitle = findViewById<TextView>(R.id.tv_base_title)
        tvToolbarTitle.text = getString(R.string.home_classify_picture)
        val tvToolbarRight = findViewById<ImageView>(R.id.tv_base_right)
        tvToolbarRight.setImageResource(R.drawable.icon_save)
        // titleClickListener does nothing when the title is tapped.
        findViewById<TextView>(R.id.tv_base_title).setOnClickListener(titleClickListener)
        // Save icon. It converts the UI indices to device codes, builds the bean and then takes
        // exactly one of four paths: template, speech, control or default.
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (pictureBitmap != null) {
                    // Table from around index to border code. init applies the inverse, so around
                    // 4 → fixed 1 here, and fixed 1 → around 4 on restore. Index 8 falls to else
                    // and gives 5.
                    fixedValue = 0
                    when (around) {
                        0 -> fixedValue = 0
                        1 -> fixedValue = 7
                        2 -> fixedValue = 8
                        3 -> fixedValue = 3
                        4 -> fixedValue = 1
                        5 -> fixedValue = 2
                        6 -> fixedValue = 6
                        7 -> fixedValue = 4
                        else -> fixedValue = 5
                    }

                    // Indices 2 and 8 have no entry and keep 10. Continuous left (2) is told apart
                    // on restore by isLeft, and index 8 is restored from 10 through the else
                    // branch. For example, animation 1 → 4 and animation 6 → 13.
                    modelNormal = 10
                    when (animation) {
                        0 -> modelNormal = 1
                        1 -> modelNormal = 4
                        3 -> modelNormal = 2
                        4 -> modelNormal = 5
                        5 -> modelNormal = 3
                        6 -> modelNormal = 13
                        7 -> modelNormal = 9
                    }

                    // A fresh bean is built on each press from the current fields. An asset
                    // picture stores its asset path, and any other picture stores the file path.
                    val pictureLocationBean = PictureLocationBean()
                    pictureLocationBean.isLeft = isLeft
                    pictureLocationBean.speed = speed
                    pictureLocationBean.fixed = fixedValue
                    pictureLocationBean.interval = intervalSize
                    pictureLocationBean.model_normal = modelNormal
                    pictureLocationBean.picture_path = if (isRes) resPath else mCutFile.absolutePath
                    pictureLocationBean.time_stay = defaultTime

                    // Template mode stores nothing. The bean goes back to the caller under "data"
                    // with RESULT_OK, and the screen closes.
                    if (intent.hasExtra("template")){
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", pictureLocationBean))
                        finish()
                    }else if (intent.hasExtra("speech")) {
                        // The speech entry takes its program id from the "id" extra, defaulting to
                        // 131, and writes with the caller-supplied "name".
                        pictureLocationBean.pro_id = intent.getIntExtra("id", 131)
                        val bean = Gson().toJson(pictureLocationBean)
                        // The handling of the result code is the same in every path: 0 shows
                        // success and finishes, 1 shows failure and stays, and 2 shows the limit
                        // message and sets maxShow.
                        when (DataSaveUtils.speechShowData(
                            bean,
                            2,
                            false,
                            pictureLocationBean.pro_id,
                            pictureLocationBean.picture_path,
                            intent.getStringExtra("name")
                        )) {
                            0 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_success))
                                finish()
                            }
                            1 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_fail))
                            }
                            2 -> {
                                maxShow = true
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.more_than_max))
                            }
                        }
                    } else if (intent.hasExtra("control")) {
                        // With an "id" extra, proId was restored from the bean in init. Without
                        // one, the first save draws Constant.showProId and marks newProId, and
                        // later saves reuse that id.
                        val saveType = when {
                            intent.hasExtra("id") -> proId
                            else -> {
                                if (proId == 0) {
                                    newProId = true
                                    proId = Constant.showProId
                                }
                                proId
                            }
                        }
                        pictureLocationBean.pro_id = saveType
                        val bean = Gson().toJson(pictureLocationBean)
                        // Editing an existing entry always updates it. A new entry is created
                        // while newProId or maxShow is set, and otherwise the id drawn earlier is
                        // updated. Example: first save → saveShowData returns 0 → newProId cleared
                        // → the next save calls updateShowData.
                        val saveState: Int = if (intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(
                                bean,
                                proId,
                                pictureLocationBean.picture_path,
                                if (isRes) 6 else 2
                            )
                        } else {
                            if (newProId || maxShow) {
                                DataSaveUtils.saveShowData(
                                    bean,
                                    2,
                                    false,
                                    pictureLocationBean.pro_id,
                                    pictureLocationBean.picture_path
                                )
                            } else {
                                DataSaveUtils.updateShowData(
                                    bean,
                                    proId,
                                    pictureLocationBean.picture_path,
                                    if (isRes) 6 else 2
                                )
                            }
                        }
                        // Cleared unless the save failed, so a second save from this screen
                        // updates the entry instead of creating another.
                        if (saveState != 1) newProId = false
                        when (saveState) {
                            0 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_success))
                                finish()
                            }
                            1 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_fail))
                            }
                            2 -> {
                                maxShow = true
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.more_than_max))
                            }
                        }
                    } else {
                        // Default path: the same id logic as the control path, but it draws the id
                        // from Constant.getProId and writes through saveData/updateData.
                        val saveType = when {
                            intent.hasExtra("id") -> proId
                            else -> {
                                if (proId == 0) {
                                    newProId = true
                                    proId = Constant.getProId(this@PictureActivity)
                                }
                                proId
                            }
                        }
                        pictureLocationBean.pro_id = saveType
                        val bean = Gson().toJson(pictureLocationBean)
                        // Same choice as the control path. An existing "id" entry is updated, and
                        // a new entry is created only while newProId or maxShow is set.
                        val saveState: Int = if (intent.hasExtra("id")) {
                            DataSaveUtils.updateData(
                                bean,
                                proId,
                                pictureLocationBean.picture_path,
                                if (isRes) 6 else 2
                            )
                        } else {
                            if (newProId || maxShow) {
                                DataSaveUtils.saveData(
                                    bean,
                                    2,
                                    false,
                                    pictureLocationBean.pro_id,
                                    pictureLocationBean.picture_path
                                )
                            } else {
                                DataSaveUtils.updateData(
                                    bean,
                                    proId,
                                    pictureLocationBean.picture_path,
                                    if (isRes) 6 else 2
                                )
                            }
                        }
                        if (saveState != 1) newProId = false
                        when (saveState) {
                            0 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_success))
                                finish()
                            }
                            1 -> {
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.save_fail))
                            }
                            2 -> {
                                maxShow = true
                                ToastUtil.showToast(this@PictureActivity, getString(R.string.more_than_max))
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(this@PictureActivity, getString(R.string.select_picture))
                }
            }
        })

        //选择图片
        findViewById<LinearLayout>(R.id.ll_add_picture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The album opens only when requestPermission returns true for the two storage
                // permissions. Otherwise only a toast appears.
                if (requestPermission(
                        getString(R.string.store_permissions),
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // The picked image comes back through onActivityResult with
                    // SelectPicUtil.GET_BY_ALBUM.
                    SelectPicUtil.getByAlbum(this@PictureActivity)
                } else {
                    ToastUtil.showToast(this@PictureActivity, getString(R.string.store_permissions))
                }
            }
        })

        //驻留时间
        findViewById<LinearLayout>(R.id.ll_residence_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the stay-time dialog, which writes defaultTime on confirm.
                timeDialog()
            }
        })

        //动画方式
        findViewById<LinearLayout>(R.id.ll_animation_way).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Type 1 fills the shared choice dialog with animationList.
                chooseDialog(1)
            }
        })

        //边框围绕
        findViewById<LinearLayout>(R.id.ll_around).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Type 2 fills the same dialog with aroundList.
                chooseDialog(2)
            }
        })

        //速度
        findViewById<LinearLayout>(R.id.ll_speed).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the speed seek-bar dialog, which writes speed on confirm.
                speedDialog()
            }
        })

        //保存并发送节目
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Submitting requires Constant.wifiContent. Without it nothing is saved and
                // nothing is sent.
                if (!Constant.wifiContent) {
                    ToastUtil.showToast(this@PictureActivity, getString(R.string.unconnected_device))
                    return
                }
                // Same index-to-code tables as the save icon. The branch order here is control,
                // speech, default. The template case is absent because init hides this button in
                // template mode.
                if (pictureBitmap != null) {
                    fixedValue = 0
                    when (around) {
                        0 -> fixedValue = 0
                        1 -> fixedValue = 7
                        2 -> fixedValue = 8
                        3 -> fixedValue = 3
                        4 -> fixedValue = 1
                        5 -> fixedValue = 2
                        6 -> fixedValue = 6
                        7 -> fixedValue = 4
                        else -> fixedValue = 5
                    }

                    modelNormal = 10
                    when (animation) {
                        0 -> modelNormal = 1
                        1 -> modelNormal = 4
                        3 -> modelNormal = 2
                        4 -> modelNormal = 5
                        5 -> modelNormal = 3
                        6 -> modelNormal = 13
                        7 -> modelNormal = 9
                    }

                    val pictureLocationBean = PictureLocationBean()
                    pictureLocationBean.isLeft = isLeft
                    pictureLocationBean.speed = speed
                    pictureLocationBean.fixed = fixedValue
                    pictureLocationBean.interval = intervalSize
                    pictureLocationBean.model_normal = modelNormal
                    pictureLocationBean.picture_path = if (isRes) resPath else mCutFile.absolutePath
                    pictureLocationBean.time_stay = defaultTime


                    // Control path: saves exactly as the save icon does, but does not finish. It
                    // opens SendShowActivity whatever saveState is.
                    if (intent.hasExtra("control")) {
                        val saveType = when {
                            intent.hasExtra("id") -> proId
                            else -> {
                                if (proId == 0) {
                                    newProId = true
                                    proId = Constant.showProId
                                }
                                proId
                            }
                        }
                        pictureLocationBean.pro_id = saveType
                        val bean = Gson().toJson(pictureLocationBean)
                        val saveState: Int = if (intent.hasExtra("id")) {
                            DataSaveUtils.updateShowData(
                                bean,
                                proId,
                                pictureLocationBean.picture_path,
                                if (isRes) 6 else 2
                            )
                        } else {
                            if (newProId || maxShow) {
                                DataSaveUtils.saveShowData(
                                    bean,
                                    2,
                                    false,
                                    pictureLocationBean.pro_id,
                                    pictureLocationBean.picture_path
                                )
                            } else {
                                DataSaveUtils.updateShowData(
                                    bean,
                                    proId,
                                    pictureLocationBean.picture_path,
                                    if (isRes) 6 else 2
                                )
                            }
                        }
                        if (saveState != 1) newProId = false
                        // A limit result only marks maxShow, so the next save takes the create
                        // path. The send screen still opens.
                        if (saveState == 2) {
                            maxShow = true
                        }
                        // SendShowActivity receives the bean JSON, type 2, the program id, isGif
                        // false and the control flag.
                        startActivity(
                            Intent(this@PictureActivity, SendShowActivity::class.java)
                                .putExtra("bean", bean)
                                .putExtra("type", 2)
                                .putExtra("pro_id", proId)
                                .putExtra("isGif", false)
                                .putExtra("control", true)
                        )
                    } else if (intent.hasExtra("speech")) {
                        // Speech path: the return value of speechShowData is not inspected here.
                        // The send screen gets the speech flag and the same "name" extra.
                        pictureLocationBean.pro_id = intent.getIntExtra("id", 131)
                        val bean = Gson().toJson(pictureLocationBean)
                        DataSaveUtils.speechShowData(
                            bean,
                            2,
                            false,
                            pictureLocationBean.pro_id,
                            pictureLocationBean.picture_path,
                            intent.getStringExtra("name")
                        )
                        startActivity(
                            Intent(this@PictureActivity, SendShowActivity::class.java)
                                .putExtra("bean", bean)
                                .putExtra("type", 2)
                                .putExtra("pro_id", pictureLocationBean.pro_id)
                                .putExtra("isGif", false)
                                .putExtra("speech", true)
                                .putExtra("name", intent.getStringExtra("name"))
                        )
                    } else {
                        // Default path: the same id drawing and save choice as the save icon's
                        // default path, followed by opening SendShowActivity without a control or
                        // speech flag.
                        val saveType = when {
                            intent.hasExtra("id") -> proId
                            else -> {
                                if (proId == 0) {
                                    newProId = true
                                    proId = Constant.getProId(this@PictureActivity)
                                }
                                proId
                            }
                        }
                        pictureLocationBean.pro_id = saveType
                        val bean = Gson().toJson(pictureLocationBean)
                        // Logs the bean JSON before it is written.
                        LogUtils.e("----------axb: $bean")
                        val saveState: Int = if (intent.hasExtra("id")) {
                            DataSaveUtils.updateData(
                                bean,
                                proId,
                                pictureLocationBean.picture_path,
                                if (isRes) 6 else 2
                            )
                        } else {
                            if (newProId || maxShow) {
                                DataSaveUtils.saveData(
                                    bean,
                                    2,
                                    false,
                                    pictureLocationBean.pro_id,
                                    pictureLocationBean.picture_path
                                )
                            } else {
                                DataSaveUtils.updateData(
                                    bean,
                                    proId,
                                    pictureLocationBean.picture_path,
                                    if (isRes) 6 else 2
                                )
                            }
                        }
                        if (saveState != 1) newProId = false
                        if (saveState == 2) {
                            maxShow = true
                        }
                        startActivity(
                            Intent(this@PictureActivity, SendShowActivity::class.java)
                                .putExtra("bean", bean)
                                .putExtra("type", 2)
                                .putExtra("pro_id", proId)
                                .putExtra("isGif", false)

                        )

                    }
                } else {
                    ToastUtil.showToast(this@PictureActivity, getString(R.string.select_picture))
                }
            }
        })
    }

    /**
     * Attached to the toolbar title. Its onClick body is empty.
     */
    private val titleClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
        }
    }

    /**
     * Sizes the preview from the target screen, builds the option lists and, when given "data",
     * restores every setting and the picture from the saved bean.
     */
    override fun init() {
        val dm = DisplayMetrics()
        // DisplayMetrics is only filled on API R and above. Below that, dm keeps its defaults.
        // Both this pair and the ScreenUtil pair are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.getDisplay()!!.getMetrics(dm)
        }

        val width = dm.widthPixels
        val height = dm.heightPixels

        val dimensionsStr = String.format("(width, height) = (%d, %d)", width, height)
        Log.d("Upto API-29", dimensionsStr)

        val wm = ScreenUtil.getWidth(this)
        val hm = ScreenUtil.getHeight(this)

        val dimensionsStr1 = String.format("(width, height) = (%d, %d)", wm, hm)
        Log.d("API-30+", dimensionsStr1)

        // An explicit "device_width" extra wins and falls back to 64 if its value is missing.
        // Otherwise the global Constant.screenWidth is used.
        deviceWidth = if (intent.hasExtra("device_width")) {//针对多屏多分辨率
            intent.getIntExtra("device_width", 64)
        } else {
            Constant.screenWidth
        }

        deviceHeight = if (intent.hasExtra("device_height")) {
            intent.getIntExtra("device_height", 64)
        } else {
            // Template mode uses three quarters of the screen height, truncated. For example, 32 →
            // 24.
            if (intent.hasExtra("template")) {
                (Constant.screenHeight * 0.75).toInt()
            } else {
                Constant.screenHeight
            }

        }
        //展示图片尺寸
        val picturePhoneWidthAndHeight =
            ScreenUtils.getWidthAndHeight2(
                this,
                allWidth = 154,
                rate = 1f,
                config_screenWidth = deviceWidth,
                config_screenHeight = deviceHeight
            )

        //展示手机屏的图片尺寸
        val showPhoneWidthAndHeight =
            ScreenUtils.getWidthAndHeight2(
                this,
                allWidth = 140,
                rate = 1f,
                config_screenWidth = deviceWidth,
                config_screenHeight = deviceHeight
            )
        //边框可视区尺寸
        val aroundPhoneWidthAndHeight =
            ScreenUtils.getWidthAndHeight2(
                this,
                allWidth = 137,
                rate = 1f,
                config_screenWidth = deviceWidth,
                config_screenHeight = deviceHeight
            )

        // Each getWidthAndHeight2 result is used as [width, height]. The container takes its
        // height from the 154 call, the background and preview take both sizes from the 140 call,
        // and the border view takes the 137 call.
        val clPicture = findViewById<ConstraintLayout>(R.id.cl_picture)
        var layoutParam = clPicture.layoutParams
        layoutParam.height = picturePhoneWidthAndHeight[1]
        clPicture.layoutParams = layoutParam

        val ivPictureBg = findViewById<ImageView>(R.id.iv_picture_bg)
        layoutParam = ivPictureBg.layoutParams
        layoutParam.width = showPhoneWidthAndHeight[0]
        layoutParam.height = showPhoneWidthAndHeight[1]
        ivPictureBg.layoutParams = layoutParam

        val ivShowPicture = findViewById<ImageView>(R.id.iv_show_picture)
        layoutParam = ivShowPicture.layoutParams
        layoutParam.width = showPhoneWidthAndHeight[0]
        layoutParam.height = showPhoneWidthAndHeight[1]
        ivShowPicture.layoutParams = layoutParam
        //圆点屏
        if (Constant.isCircleDevice) {
            // Round-dot screens show the CircleShape overlay. It ends up using the preview's
            // layout params, which already carry the 140-call size.
            val customShape = findViewById<CircleShape>(R.id.custom_shape)
            customShape.visibility = View.VISIBLE
            val customShapeLayout = findViewById<CircleShape>(R.id.custom_shape)
            layoutParam = customShapeLayout.layoutParams
            layoutParam.width = showPhoneWidthAndHeight[0]
            layoutParam.height = showPhoneWidthAndHeight[1]
            customShape.layoutParams = ivShowPicture.layoutParams
        } else {
            val customShape = findViewById<CircleShape>(R.id.custom_shape)
            customShape.visibility = View.GONE
        }

        // The border view is sized separately so that its drawable frames the preview.
        val viewAround = findViewById<View>(R.id.view_around)
        layoutParam = viewAround.layoutParams
        layoutParam.width = aroundPhoneWidthAndHeight[0]
        layoutParam.height = aroundPhoneWidthAndHeight[1]
        viewAround.layoutParams = layoutParam

        // Creates the picture cache folder that the crop output and rotated copies are written
        // into.
        val cacheDir = Constant.getCacheDir(this) + "/picture/"
        val file = File(cacheDir)
        if (!file.exists())
            file.mkdirs()

        // The order of this list fixes the indices used by the save tables and the restore
        // mapping. Only item 0 starts out selected.
        animationList.add(
            AnimationBean(R.drawable.icon_animation_immediately_show, R.string.immediately_show, true)
        )
        animationList.add(AnimationBean(R.drawable.icon_animation_up, R.string.up, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lefts, R.string.continuous_left, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lef, R.string.animation_lef, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_down, R.string.down, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_right, R.string.animation_right, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_laser, R.string.laser, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_snow, R.string.snow, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_bubbling, R.string.bubbling, false))

        // Same for borders. Index 0 (none) starts out selected, and its drawable is never applied.
        aroundList.add(AroundBean(R.drawable.border_gray, R.string.none, true))
        aroundList.add(AroundBean(R.drawable.border_red, R.string.red_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_green, R.string.green_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_yellow, R.string.yellow_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_red, R.string.red_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_green, R.string.green_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_yellow, R.string.yellow_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_red, R.string.red_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_green, R.string.green_one_point, false))
        //只用于返回页面
        if (intent.hasExtra("template")){
            // In template mode only the save icon remains, and it returns the bean to the caller.
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        }
        //如果是来源于列表,获取数据
        if (intent.hasExtra("data")) {
            // An empty "data" string skips the restore entirely, and the defaults stay.
            if (intent.getStringExtra("data")!!.isNotEmpty()) {
                val pictureLocationBean =
                    Gson().fromJson(intent.getStringExtra("data"), PictureLocationBean::class.java)
                isLeft = pictureLocationBean.isLeft
                speed = pictureLocationBean.speed
                fixedValue = pictureLocationBean.fixed
                intervalSize = pictureLocationBean.interval
                modelNormal = pictureLocationBean.model_normal
                // mCutFile is only replaced when the stored path is non-empty.
                if (!pictureLocationBean.picture_path.isNullOrEmpty()) {
                    mCutFile = File(pictureLocationBean.picture_path)
                }
                defaultTime = pictureLocationBean.time_stay
                // proId is taken only when an "id" extra is present. Without it, the first save
                // draws a new id.
                if (intent.hasExtra("id")) {
                    proId = pictureLocationBean.pro_id
                }
                // A stored file that still exists becomes the preview, scaled to the 140-call
                // size, and isRes is cleared.
                if (mCutFile.exists()) {
                    isRes = false
                    pictureBitmap = PictureUtils.scaleImage(
                        FileInputStream(mCutFile).use { BitmapFactory.decodeStream(it) },
                        showPhoneWidthAndHeight[0],
                        showPhoneWidthAndHeight[1]
                    )

                    ivShowPicture.setImageBitmap(pictureBitmap)
                } else if (pictureLocationBean.picture_path.startsWith("location_res")) {
                    isRes = true
                    resPath = pictureLocationBean.picture_path
                    val inputStream = this@PictureActivity.assets.open(pictureLocationBean.picture_path)
                    pictureBitmap = PictureUtils.scaleImage(
                        inputStream.use { BitmapFactory.decodeStream(it) },
                        showPhoneWidthAndHeight[0],
                        showPhoneWidthAndHeight[1]
                    )
                    ivShowPicture.setImageBitmap(pictureBitmap)
                }

                // Inverse of the save table. For example, modelNormal 5 → animation 4, 9 → 7, and
                // 10 or any unlisted code → 8.
                when (modelNormal) {
                    1 -> animation = 0
                    2 -> animation = 3
                    3 -> animation = 5
                    4 -> animation = 1
                    5 -> animation = 4
                    9 -> animation = 7
                    13 -> animation = 6
                    else -> animation = 8
                }

                // A restored isLeft overrides the mapping to index 2 and hides the stay-time row.
                // Otherwise the row shows the restored seconds.
                if (this.isLeft) {
                    this.isLeft = true
                    animation = 2
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE
                } else {
                    this.isLeft = false
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_residence_time).text = "$defaultTime" + "s"
                }
                findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)

                // Clears the default selection of item 0 before marking the restored item. When
                // the restored index is 0, it ends up selected again.
                animationList[0].isSelect = false
                animationList[animation].isSelect = true
                // "Immediately show" (index 0) has no speed setting, so the speed row is hidden
                // for it.
                findViewById<LinearLayout>(R.id.ll_speed).visibility = if (animation == 0) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tv_speed).text = speed.toString()

                // Inverse of the border table. For example, fixed 7 → around 1, fixed 3 → around
                // 3, and 5 or any unlisted code → 8.
                when (fixedValue) {
                    0 -> around = 0
                    1 -> around = 4
                    2 -> around = 5
                    3 -> around = 3
                    4 -> around = 7
                    6 -> around = 6
                    7 -> around = 1
                    8 -> around = 2
                    else -> around = 8
                }
                findViewById<TextView>(R.id.tv_around_the_border).text = getString(aroundList[around].text)

                aroundList[0].isSelect = false
                aroundList[around].isSelect = true
                // Border 0 removes the background. Any other index shows that border's drawable
                // around the preview.
                findViewById<View>(R.id.view_around).background = if (around == 0) {
                    null
                } else {
                    ContextCompat.getDrawable(this, aroundList[around].res)
                }
            }
        }
        // The screen label uses the explicit extras when present, otherwise Constant. In template
        // mode it shows the height reduced to 0.75, for example "64*24".
        findViewById<TextView>(R.id.tv_device_screen).text = if (intent.hasExtra("device_width")) {
            "$deviceWidth*$deviceHeight"
        } else {
            if (intent.hasExtra("template")) {
                "${Constant.screenWidth}*${(Constant.screenHeight * 0.75).toInt()}"
            } else {
                "${Constant.screenWidth}*${Constant.screenHeight}"
            }
        }

    }

    /**
     * Handles both the album pick and the crop return. A square pick on the default screen skips
     * cropping. Any other pick starts a crop whose result re-enters this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code GET_BY_ALBUM carries the picked image; every other request code is taken as
        // the crop returning and reloads the preview from mCutFile.
        if (requestCode == SelectPicUtil.GET_BY_ALBUM) {

            // The path is resolved from the returned Uri. A missing Uri or an empty path ends
            // handling with nothing changed.
            var selected: String = ""
            if (data?.data != null) {
                selected = UriTool.getFilePathByUri(this, data.data)
            }

            if (selected.isEmpty()) {
                return
            }

            // GIFs are rejected by their extension alone.
            if (selected.endsWith(".gif")) {
                ToastUtil.showToast(this, getString(R.string.not_picture))
                return
            } else {
                try {
                    val file = File(selected)
                    val choosePicture = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                    // A square image skips the crop only when the target is the global screen
                    // itself. For example, a 500×500 photo with no device_width extra is shown
                    // directly from its own file, while 500×400 goes to the crop.
                    if (choosePicture != null && choosePicture.width == choosePicture.height) {
                        if (choosePicture.width != 0 && deviceWidth == Constant.screenWidth && deviceHeight == Constant.screenHeight) {
                            mCutFile = File(selected)
                            isRes = false
                            val ivShowPicture = findViewById<ImageView>(R.id.iv_show_picture)
                            pictureBitmap = PictureUtils.scaleImage(
                                choosePicture,
                                ivShowPicture.width,
                                ivShowPicture.height
                            )
                            ivShowPicture.setImageBitmap(pictureBitmap)
                            return
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // A decode failure is only printed, and the code falls through to the crop
                    // path.
                    e.printStackTrace()
                }
            }
            // 裁剪后的图片存储位置
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            // The timestamp resolves to the second, so each crop writes to a new name under the
            // picture cache folder.
            val fileName = "photo_$timeStamp"
            // Kept so that a crop returning without output can restore the previous picture.
            mPrevCutFile = if (::mCutFile.isInitialized) mCutFile else null
            mCutFile = File(Constant.getCacheDir(this) + "/picture/", "$fileName.jpeg")
            // Only the folder is made here. The file itself is written by the crop.
            if (!mCutFile.exists()) {
                mCutFile.parentFile!!.mkdirs()
            }

            // From API 24 a content Uri from the FileProvider authority is handed to the crop.
            // Older versions use a plain file Uri.
            val fileUri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(this, "com.yj.led.fileProvider", mCutFile)
            } else {
                Uri.fromFile(mCutFile)
            }
            val digree = readPictureDegree(selected)

            // A rotated EXIF image is first rewritten upright, and that copy is cropped. Otherwise
            // the crop reads the picked Uri as it is.
            if (digree > 0) {//说明有角度
                val bitmap = FileInputStream(selected).use { BitmapFactory.decodeStream(it) }
                val newFile = changePicture(digree, bitmap)
                val fileUri1 = Uri.fromFile(newFile)


                cropPicture(fileUri1, fileUri)
            } else {

                cropPicture(data!!.data!!, fileUri)
            }
        } else {
            // The crop returns here. When the target file exists, it becomes the preview, scaled
            // to the preview view's measured size.
            if (mCutFile.exists()) {

                isRes = false

                val choosePicture = FileInputStream(mCutFile).use { BitmapFactory.decodeStream(it) }

                if (choosePicture != null) {
                    if (choosePicture.width != 0 && choosePicture.height != 0) {
                        val ivShowPicture = findViewById<ImageView>(R.id.iv_show_picture)
                        pictureBitmap = PictureUtils.scaleImage(
                            choosePicture,
                            ivShowPicture.width,
                            ivShowPicture.height
                        )
                        ivShowPicture.setImageBitmap(pictureBitmap)
                    }
                }
            } else if (mPrevCutFile != null) {
                // No output was written, so mCutFile goes back to the last picture and later saves
                // keep a valid path.
                mCutFile = mPrevCutFile!!
            }
        }
    }

    /**
     * Returns the clockwise rotation from the EXIF orientation tag: 90, 180 or 270. It returns 0
     * for normal, for any other value, and when the file cannot be read.
     */
    private fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return degree
    }

    /**
     * Rotates the whole bitmap by angle with filtering and writes it through
     * PictureUtils.saveToBitmap. The returned file is what the crop reads.
     */
    private fun changePicture(angle: Int, bitmap: Bitmap): File {
        var newImage: Bitmap? = null
        var matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        newImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // mCutFile is already the new crop target here, so the copy is named "s" plus that file's
        // name.
        return PictureUtils.saveToBitmap(this, newImage, "s${mCutFile.name}")
    }

    /**
     * Shows the shared bottom list dialog for animations (type 1) or borders (type 2) and rebinds
     * every listener, so clicks act on the type of the current call.
     */
    private fun chooseDialog(type: Int) {
        // The dialog and its view are built only once. Later calls only show the existing dialog
        // before the content is switched.
        if (mDialog == null) {
            mDialogView = LayoutInflater.from(this)
                .inflate(R.layout.text_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(mDialogView)
                .setWidthAndHeight(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(true)
                .show()

            // Places the dialog at the bottom with a 0.6 dim behind it.
            val window = mDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
        } else {
            mDialog!!.show()
        }

        // Cancel only dismisses. Choices made by tapping an item have already been applied.
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_cancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                mDialog!!.dismiss()
            }
        })
        when (type) {
            1 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).text =
                    getString(R.string.animation_way)

                // The adapter and its divider decoration are added only the first time each
                // adapter is created.
                if (animationAdapter == null) {
                    animationAdapter = AnimationAdapter(this, animationList, R.layout.item_animation_way_layout)
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(
                            RecyclerGridDivider(
                                this@PictureActivity,
                                2,
                                ContextCompat.getColor(this@PictureActivity, R.color.colorLine)
                            )
                        )
                }
                // Each opening sets a fresh three-column grid manager before swapping in this
                // adapter.
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager =
                    GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = animationAdapter
                animationAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // Continuous left (position 2) is not selected here. The interval dialog
                        // marks it on confirm, and cancelling there keeps the old choice.
                        if (position == 2) {
                            intervalSizeDialog()
                        } else {
                            // Tapping the current item changes nothing. Any other item moves the
                            // selection, clears isLeft and shows the stay-time row again.
                            if (animation != position) {//点击不同
                                animationList[animation].isSelect = false
                                animationList[position].isSelect = true
                                animationAdapter!!.notifyItemChanged(animation)
                                animationAdapter!!.notifyItemChanged(position)
                                animation = position
                                isLeft = false
                                findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_animation_way).text =
                                    getString(animationList[animation].text)
                                findViewById<LinearLayout>(R.id.ll_speed).visibility =
                                    if (position == 0) View.GONE else View.VISIBLE
                            }
                        }
                        // Every tap closes the dialog, including the tap that only opens the
                        // interval dialog.
                        mDialog!!.dismiss()
                        return false
                    }
                })
            }
            2 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).text =
                    getString(R.string.around_the_border)
                if (aroundAdapter == null) {
                    aroundAdapter = AroundAdapter(this, aroundList, R.layout.item_around_layout)

                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(
                            RecyclerGridDivider(
                                this@PictureActivity,
                                2,
                                ContextCompat.getColor(this@PictureActivity, R.color.colorLine)
                            )
                        )
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager =
                    GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = aroundAdapter
                aroundAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // Moves the border selection, refreshes both rows, and updates the label
                        // and the preview frame.
                        if (around != position) {//点击不同
                            aroundList[around].isSelect = false
                            aroundList[position].isSelect = true
                            aroundAdapter!!.notifyItemChanged(around)
                            aroundAdapter!!.notifyItemChanged(position)
                            around = position

                            findViewById<TextView>(R.id.tv_around_the_border).text =
                                getString(aroundList[around].text)

                            //设置背景
                            findViewById<View>(R.id.view_around).background = if (around == 0) {
                                null
                            } else {
                                ContextCompat.getDrawable(this@PictureActivity, aroundList[around].res)
                            }
                        }
                        mDialog!!.dismiss()
                        return false
                    }
                })
            }
        }


        // Confirm acts on the choice already made by tapping items. It only refreshes the labels,
        // and for animation it reopens the interval dialog when continuous left is current.
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                mDialog!!.dismiss()

                when (type) {
                    1 -> {
                        // Index 2 sends the user back to the interval dialog, which sets isLeft.
                        // Other indices clear isLeft and show the stay-time row.
                        if (animation == 2) {//连续左移
                            intervalSizeDialog()
                        } else {
                            isLeft = false
                            findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_animation_way).text =
                                getString(animationList[animation].text)
                        }
                        // Index 0 hides the speed row, and every other index shows it.
                        findViewById<LinearLayout>(R.id.ll_speed).visibility =
                            if (animation == 0) View.GONE else View.VISIBLE
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tv_around_the_border).text =
                            getString(aroundList[around].text)
                    }
                }

            }
        })


    }

    /**
     * 停留时间
     */
    private fun timeDialog() {
        // The dialog is built once, but each opening resets the field to defaultTime and rebinds
        // its buttons. Typed values count only after confirm.
        if (mTimeDialog == null) {
            timeView =
                LayoutInflater.from(this).inflate(R.layout.stop_time_dialog_layout, null)
            mTimeDialog = CommonDialog.Builder(this)
                .setContentView(timeView)
                .setWidthAndHeight(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(true)
                .show()
            val window = mTimeDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
        } else {
            mTimeDialog!!.show()
        }
        //初始化停留时间
        timeView!!.findViewById<EditText>(R.id.et_residence_time).setText(defaultTime.toString())
        timeView!!.findViewById<ImageView>(R.id.tv_residence_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    InputUtils.hideSoftKeyboard(this@PictureActivity, timeView!!)
                    mTimeDialog!!.dismiss()
                }
            })
        timeView!!.findViewById<ImageView>(R.id.tv_residence_confirm)
            .setOnClickListener(object : View.OnClickListener {
                // Confirm commits the field. An empty field becomes 1, and it is written back so
                // the next opening shows it.
                override fun onClick(v: View) {
                    InputUtils.hideSoftKeyboard(this@PictureActivity, timeView!!)
                    mTimeDialog!!.dismiss()

                    if (timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString()
                            .trim().isEmpty()
                    ) {
                        defaultTime = 1
                        timeView!!.findViewById<EditText>(R.id.et_residence_time)
                            .setText("$defaultTime")

                    } else {
                        defaultTime =
                            timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString()
                                .trim().toInt()
                    }
                    // Updates the row label with the committed seconds, for example "12s".
                    findViewById<TextView>(R.id.tv_residence_time).text =
                        defaultTime.toString() + "s"
                    timeView!!.findViewById<EditText>(R.id.et_residence_time).clearFocus()
                }
            })


        timeView!!.findViewById<ImageView>(R.id.iv_residence_reduction)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Minus stops at 1 and plus at 255, the range the text watcher enforces. Both
                    // change only the field; confirm stores it.
                    val current = timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: defaultTime
                    // An empty or non-numeric field falls back to defaultTime. For example, with
                    // defaultTime 3, minus on an empty field writes 2.
                    if (current - 1 <= 0) {

                    } else {
                        timeView!!.findViewById<EditText>(R.id.et_residence_time)
                            .setText("${current - 1}")
                    }
                }

            })


        timeView!!.findViewById<ImageView>(R.id.iv_residence_add)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val current = timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: defaultTime
                    if (current + 1 > 255) {
                    } else {
                        timeView!!.findViewById<EditText>(R.id.et_residence_time)
                            .setText("${current + 1}")
                    }
                }
            })

        // Clamps typed values into 1..255 as the user types.
        timeView!!.findViewById<EditText>(R.id.et_residence_time)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {

                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Out-of-range input is replaced and the cursor moved to the end. The
                    // replacement text re-enters this watcher already in range, so the loop stops.
                    // For example, "300" → "255" and "0" → "1".
                    if (s.isNotEmpty() && s.toString().trim().isNotEmpty()) {
                        val value = s.toString().trim().toInt()

                        if (value > 255) {
                            timeView!!.findViewById<EditText>(R.id.et_residence_time)
                                .setText("255")
                            timeView!!.findViewById<EditText>(R.id.et_residence_time)
                                .setSelection(
                                    timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().length
                                )
                        } else if (value < 1) {
                            timeView!!.findViewById<EditText>(R.id.et_residence_time)
                                .setText("1")
                            timeView!!.findViewById<EditText>(R.id.et_residence_time)
                                .setSelection(
                                    timeView!!.findViewById<EditText>(R.id.et_residence_time).text.toString().length
                                )
                        }

                    }

                }
            })
    }

    /**
     * Asks for the picture interval and, on confirm, switches the animation to continuous left.
     * The dialog and its listeners are built once and then only shown again.
     */
    private fun intervalSizeDialog(){
        if (intervalDialog == null) {
            // A local view, separate from the mDialogView field, which belongs to the choice
            // dialog. The listeners below close over this local view.
            val mDialogView = LayoutInflater.from(this)
                .inflate(R.layout.interval_size_dialog_layout, null)
            intervalDialog = CommonDialog.Builder(this)
                .setContentView(mDialogView)
                .setWidthAndHeight(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(true)
                .show()

            val window = intervalDialog!!.window
            window?.setGravity(Gravity.BOTTOM)

            // Cancel keeps the current animation; the stay-time row shows unless continuous left
            // stays selected.
            mDialogView.findViewById<ImageView>(R.id.tv_interval_cancel)
                .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    InputUtils.hideSoftKeyboard(this@PictureActivity, mDialogView)
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = if (animation == 2) View.GONE else View.VISIBLE
                    intervalDialog!!.dismiss()
                    isLeft = animation == 2
                }
            })
            // Confirm always selects continuous left, even with an empty field, and moves the list
            // selection from the old index to 2.
            mDialogView.findViewById<ImageView>(R.id.tv_interval_confirm).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    InputUtils.hideSoftKeyboard(this@PictureActivity, mDialogView)
                        intervalDialog!!.dismiss()
                        findViewById<TextView>(R.id.tv_animation_way).text =
                            getString(animationList[animation].text)
                    // An empty field keeps the previous intervalSize.
                    if (mDialogView.findViewById<EditText>(R.id.et_interval_time).text!!.trim().isNotEmpty()) {
                        intervalSize = mDialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().toInt()
                    }
                        isLeft = true
                        animationList[animation].isSelect = false
                        animationList[2].isSelect = true
                        // The adapter exists here because this dialog only opens from the
                        // animation dialog.
                        animationAdapter!!.notifyItemChanged(animation)
                        animationAdapter!!.notifyItemChanged(2)
                        animation = 2
                        findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_animation_way).text =
                            getString(animationList[animation].text)
                        findViewById<LinearLayout>(R.id.ll_speed).visibility = View.VISIBLE
                }
            })

            mDialogView.findViewById<EditText>(R.id.et_interval_time)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable) {

                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Only an upper limit applies. Values above 100 are rewritten to 100 and
                        // stored at once, so typing 150 leaves both field and intervalSize at 100.
                        if (s.isNotEmpty() && s.toString().trim().isNotEmpty()) {
                            val value = s.toString().trim().toInt()

                            if (value > 100) {
                                intervalSize = 100
                                mDialogView.findViewById<EditText>(R.id.et_interval_time).setText("100")
                                mDialogView.findViewById<EditText>(R.id.et_interval_time).setSelection(
                                        mDialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().length
                                    )
                            }
                        }

                    }
                })
        } else {
            intervalDialog!!.show()
        }
    }



    /**
     * A seek-bar dialog for speed, built with its listeners on first use and only shown again
     * after that.
     */
    private fun speedDialog() {
        if (mSpeedDialog == null) {
            lightView =
                LayoutInflater.from(this).inflate(R.layout.dialog_speed_layout, null)
            mSpeedDialog = CommonDialog.Builder(this)
                .setContentView(lightView)
                .setWidthAndHeight(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(true)
                .show()

            val window = mSpeedDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)

            // The bar starts from the current speed, shifted by one, only when the dialog is first
            // built.
            lightView!!.findViewById<TextView>(R.id.tv_speed).text = speed.toString()
            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress = speed - 1
            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onStopTrackingTouch(p0: SeekBar?) {
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {

                    }

                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Shows progress + 1 live. speed itself waits for confirm.
                        lightView!!.findViewById<TextView>(R.id.tv_speed).text =
                            "${seekBar.progress + 1}"
                    }
                })
            lightView!!.findViewById<ImageView>(R.id.tv_speed_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Cancel leaves the bar where it was dragged. speed keeps its last
                        // confirmed value, and the next opening shows the dragged position.
                        mSpeedDialog!!.dismiss()
                    }
                })
            lightView!!.findViewById<ImageView>(R.id.tv_speed_confirm)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mSpeedDialog!!.dismiss()
                        // Commits the bar as speed = progress + 1 and updates the row label.
                        speed = lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress + 1
                        findViewById<TextView>(R.id.tv_speed).text = speed.toString()
                    }
                })
        } else {
            mSpeedDialog!!.show()
        }
    }

    /**
     * 裁减图片
     */
    private fun cropPicture(last: Uri, fileUri: Uri) {

        // Starts the crop, whose result returns through onActivityResult. A template_type caller
        // gets the device aspect in sixteenths with integer division, for example 64×32 → 4:2.
        if (intent.hasExtra("template_type")) {
                Crop.of(last, fileUri).withAspect((deviceWidth / 16), (deviceHeight / 16)).start(this)//固定比例
        } else {
            LogUtils.e("${Constant.screenWidth / 16}  ${Constant.screenHeight / 16}")
            // The remainder of the larger side divided by the smaller one is 0 only when one side
            // is an exact multiple of the other.
            val allWidth =
                if (Constant.screenWidth > Constant.screenHeight) Constant.screenWidth % Constant.screenHeight else Constant.screenHeight % Constant.screenWidth

            // A whole multiple gives a fixed aspect in sixteenths. Example: 64×32 → 4:2, or 4:1 in
            // template mode, where the height becomes 24 and 24/16 = 1.
            if (allWidth == 0) {
                Crop.of(last, fileUri).withAspect(Constant.screenWidth / 16, (if (intent.hasExtra("template")) (Constant.screenHeight * 0.75).toInt() else Constant.screenHeight) / 16).start(this)//固定比例
            } else {
                // Other sizes, such as 96×64 (remainder 32), only limit the crop output to the
                // screen size with no fixed aspect.
                Crop.of(last, fileUri).withMaxSize(Constant.screenWidth, Constant.screenHeight).start(this)
            }
        }
    }

}
