/*
 * Runs a drawing screen: the user draws on a DrawingView, picks pen size, pen color and a
 * background color or cropped album image from three pop-up windows, and then saves or sends the
 * drawing. Saving and sending both take a screenshot of the drawing container as a thumbnail and
 * build a PictureLocationBean holding the Gson-serialized stroke points, the color index and the
 * background choice. That JSON is then stored through DataSaveUtils. The intent extras choose one
 * of three storage paths: "control", "speech", or the default one. The "data" extra, read in init,
 * restores an earlier drawing. proId, newProId and maxShow carry over between taps and decide
 * whether a store call inserts a new record or updates an existing one.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.soundcloud.android.crop.Crop
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.FontColorAdapter
import com.yj.led.bean.ColorsBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.CustomPopWindow
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.utils.SelectPicUtil
import com.yj.led.utils.SpacesItemDecoration
import com.yj.led.widget.CircleShape
import com.yj.led.widget.DrawingView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The state shared by the save and send handlers works like this: proId is 0 until it is restored
 * from the "data" extra or allocated on the first save or send. newProId marks an id allocated
 * here whose insert has not been settled. maxShow is raised whenever a store call returns 2. The
 * lateinit pop windows and their views are assigned in init and are read only inside click
 * handlers.
 */
class GraffitiActivity : BaseActivity() {
    /**
     * 删除涂鸦
     */
    private var cleanView: View? = null

    /**
     * 删除对话框
     */
    private var mDialog: CommonDialog? = null

    /**
     * 画笔颜色集合
     */
    private val colorList = ArrayList<ColorsBean>()

    /**
     * 画笔样式PopWindow
     */
    private lateinit var lineWindow: CustomPopWindow

    /**
     * 画笔样式View
     */
    private lateinit var popView: View

    /**
     * 颜色PopWindow
     */
    private lateinit var colorWindow: CustomPopWindow

    /**
     * 颜色
     */
    private var colorAdapter: FontColorAdapter? = null

    /**
     * 画板背景PopWindow
     */
    private lateinit var backWindow: CustomPopWindow

    /**
     * 画板背景View
     */
    private lateinit var backView: View

    /**
     * 上次选择的颜色
     */
    private var lastPosition = 0

    /**
     * 节目ID
     */
    private var proId = 0

    /**
     * 新建节目
     */
    private var newProId = false

    /**
     * 超过存储上线
     */
    private var maxShow = false

    /**
     * 背景图
     */
    private var mCutFile: File? = null

    /**
     * 背景色
     */
    private var backgroundColor = 4

    override fun getLayoutId(): Int {
        return R.layout.activity_graffiti
    }

    override fun findView() {
        val circleShape = findViewById<CircleShape>(R.id.custom_shape)
        // The circle overlay is shown only when Constant.isCircleDevice is set, but init resizes
        // it in every case.
        circleShape.visibility = if (Constant.isCircleDevice) View.VISIBLE else View.GONE
        //撤回
        findViewById<ImageView>(R.id.iv_cancel_paint).setOnClickListener {
            findViewById<DrawingView>(R.id.drawing_view).undo()
        }
        //清空
        findViewById<ImageView>(R.id.iv_clean_paint).setOnClickListener {
            // cleanDialog with 1 asks for confirmation and then clears all strokes; any other
            // value would ask about closing the screen.
            cleanDialog(1)
        }
        //保存
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // The stroke points are serialized here and stored as pointList; init later passes
            // that string back to setPointList to redraw the drawing.
            val json = Gson().toJson(findViewById<DrawingView>(R.id.drawing_view).pointList)
            //截图保存为缩略图
            val file = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_graffiti), this@GraffitiActivity)
            // These display settings are fixed and match the ones the send handler writes: speed
            // 10, stay time 3, fixed 0, interval 0, model_normal 1, not left.
            val pictureLocationBean = PictureLocationBean()
            pictureLocationBean.isLeft = false
            pictureLocationBean.speed = 10
            pictureLocationBean.fixed = 0
            pictureLocationBean.interval = 0
            pictureLocationBean.model_normal = 1
            pictureLocationBean.picture_path = file
            pictureLocationBean.time_stay = 3
            pictureLocationBean.pointList = json
            // There are three storage paths. "control" uses the show-data store with ids from
            // getShowProId. "speech" uses speechShowData with the id taken from the intent. The
            // default path uses updateData and saveData with ids from getProId.
            if (intent.hasExtra("control")) {
                // With an "id" extra, the proId restored from "data" in init is reused; it stays 0
                // if no "data" came with it. Without one, an id is allocated only while proId is
                // 0, so repeated taps on this screen keep the first allocated id.
                pictureLocationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    //分配节目ID
                    if (proId == 0) {
                        proId = Constant.getShowProId()
                        newProId = true
                    }
                    proId
                }
                pictureLocationBean.background = backgroundColor
                // A background image path is stored only if the cropped file still exists on disk;
                // otherwise an empty string is written.
                pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                    mCutFile!!.absolutePath
                } else {
                    ""
                }
                // paintColor records lastPosition, the index in the color grid, which init selects
                // again when the drawing is reopened.
                pictureLocationBean.paintColor = lastPosition
                val toJson = Gson().toJson(pictureLocationBean)
                //保存到本地
                val saveState = if (intent.hasExtra("id")) {
                    // With an "id" extra the record is always updated. Without one, a newly
                    // allocated id or an earlier over-limit result sends it to saveShowData, and
                    // otherwise to updateShowData. Example: on the first tap proId is 0, so an id
                    // is allocated, newProId becomes true and saveShowData runs. If that returns
                    // 2, maxShow becomes true and the next tap inserts again under the same id.
                    DataSaveUtils.updateShowData(toJson,
                            proId,
                            file)
                } else {
                    if (!newProId && !maxShow) {
                        DataSaveUtils.updateShowData(toJson,
                                proId,
                                file)
                    } else {
                        // The 5 and false passed here match the type 5 and isGif false that the
                        // send handler hands to SendShowActivity.
                        DataSaveUtils.saveShowData(toJson,
                                5,
                                false,
                                pictureLocationBean.pro_id,
                                file)
                    }
                }
                // Result 0 shows a success toast and closes the screen. Result 1 only shows a
                // failure toast and leaves newProId set, so the next tap retries the insert.
                // Result 2 shows the over-limit toast and sets maxShow. Any other value does
                // nothing.
                when (saveState) {
                    0 -> {
                        ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_success))
                        finish()
                    }
                    1 -> {
                        ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_fail))
                    }
                    2 -> {
                        ToastUtil.showToast(this@GraffitiActivity, getString(R.string.more_than_max))
                        maxShow = true
                    }
                }
            } else {
                if (intent.hasExtra("speech")) {
                    // In speech mode the id comes straight from the "id" extra, falling back to
                    // 133 when it is absent. proId and newProId are left untouched, and the "name"
                    // extra is passed along to the store call.
                    pictureLocationBean.pro_id = intent.getIntExtra("id", 133)
                    pictureLocationBean.background = backgroundColor
                    pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                        mCutFile!!.absolutePath
                    } else {
                        ""
                    }
                    pictureLocationBean.paintColor = lastPosition
                    val toJson = Gson().toJson(pictureLocationBean)
                    val saveState = DataSaveUtils.speechShowData(
                            toJson,
                            5,
                            false,
                            pictureLocationBean.pro_id,
                            file,
                            intent.getStringExtra("name")
                    )
                    // The result is handled the same way as in the control path, but maxShow has
                    // no effect on which store call runs here.
                    when (saveState) {
                        0 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_success))
                            finish()
                        }
                        1 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_fail))
                        }
                        2 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.more_than_max))
                            maxShow = true
                        }
                    }
                } else {
                    // The default path follows the same id rules as the control path, except that
                    // new ids come from Constant.getProId with this activity as context.
                    pictureLocationBean.pro_id = if (intent.hasExtra("id")) {
                        proId
                    } else {
                        //分配节目ID
                        if (proId == 0) {
                            proId = Constant.getProId(this@GraffitiActivity)
                            newProId = true
                        }
                        proId
                    }
                    pictureLocationBean.background = backgroundColor
                    pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                        mCutFile!!.absolutePath
                    } else {
                        ""
                    }
                    pictureLocationBean.paintColor = lastPosition
                    val toJson = Gson().toJson(pictureLocationBean)
                    //保存到本地
                    val saveState = if (intent.hasExtra("id")) {
                        // The insert-or-update choice mirrors the control path, using updateData
                        // and saveData instead of the show-data calls.
                        DataSaveUtils.updateData(toJson,
                                proId,
                                file)
                    } else {
                        if (!newProId && !maxShow) {
                            DataSaveUtils.updateData(toJson,
                                    proId,
                                    file)
                        } else {
                            DataSaveUtils.saveData(toJson,
                                    5,
                                    false,
                                    pictureLocationBean.pro_id,
                                    file)
                        }
                    }
                    // The result handling is the same: 0 closes the screen, 1 keeps newProId so
                    // the next tap retries the insert, and 2 sets maxShow.
                    when (saveState) {
                        0 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_success))
                            finish()
                        }
                        1 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.save_fail))
                        }
                        2 -> {
                            ToastUtil.showToast(this@GraffitiActivity, getString(R.string.more_than_max))
                            maxShow = true
                        }
                    }
                }
            }
        }
        //返回
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.home_classify_graffiti)
        // The right-hand header icon becomes the save button whose listener is set above.
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        //橡皮擦
        findViewById<ImageView>(R.id.iv_eraser).setOnClickListener {
            // The eraser uses the same setPaintType call as the color grid, with 10, one past the
            // last color index 9.
            findViewById<DrawingView>(R.id.drawing_view).setPaintType(10)
        }
        //画线样式
        findViewById<ImageView>(R.id.iv_paint_line).setOnClickListener {
            lineWindow.apply {
                // Before the pen-size window opens, it marks the option matching the current
                // penSize: 25 is thin, 30 is middle and 35 is bold. Any other size leaves no
                // option marked.
                popView.findViewById<LinearLayout>(R.id.ll_paint_thin).isSelected =
                        findViewById<DrawingView>(R.id.drawing_view)?.penSize == 25f
                popView.findViewById<LinearLayout>(R.id.ll_paint_middle).isSelected =
                        findViewById<DrawingView>(R.id.drawing_view)?.penSize == 30f
                popView.findViewById<LinearLayout>(R.id.ll_paint_bold).isSelected =
                        findViewById<DrawingView>(R.id.drawing_view)?.penSize == 35f
                val location = IntArray(2)
                findViewById<ImageView>(R.id.iv_paint_line).getLocationOnScreen(location)
                val y = location[1]
                Log.e("-----坐标", "${y}_${findViewById<ImageView>(R.id.iv_paint_line).height}")
                // NO_GRAVITY makes the offsets absolute screen coordinates, so the window opens at
                // x 0 and 2.6 icon heights above the icon's top. Example: an icon at y 1800 px
                // that is 100 px tall puts the window's top at 1800 − 260 = 1540 px.
                showAtLocation(findViewById(R.id.iv_paint_line), Gravity.NO_GRAVITY, 0,
                        (location[1] - findViewById<View>(R.id.iv_paint_line).height * 2.6).toInt())
            }
        }
        //颜色选择
        findViewById<ImageView>(R.id.iv_paint_color).setOnClickListener {
            colorWindow.apply {
                val location = IntArray(2)
                findViewById<ImageView>(R.id.iv_paint_color).getLocationOnScreen(location)
                // Same placement as the pen-size window, but 3.5 icon heights up, because the
                // color grid spans two rows.
                showAtLocation(findViewById(R.id.iv_paint_color), Gravity.NO_GRAVITY, 0,
                        (location[1] - findViewById<View>(R.id.iv_paint_color).height * 3.5).toInt())
            }
        }
        //画板背景
        findViewById<ImageView>(R.id.iv_paint_back).setOnClickListener {
            backWindow.apply {
                // The selection marks are refreshed from backgroundColor before each opening, so
                // the window reflects a value that init may have restored.
                backgroundSelect()
                val location = IntArray(2)
                findViewById<ImageView>(R.id.iv_paint_back).getLocationOnScreen(location)
                showAtLocation(findViewById(R.id.iv_paint_back), Gravity.NO_GRAVITY, 0,
                        (location[1] - findViewById<View>(R.id.iv_paint_back).height * 3.7).toInt())
            }
        }
        //发送
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Only sending checks Constant.wifiContent; when it is false nothing is captured or
            // stored, and only a toast appears.
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this@GraffitiActivity, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            // The bean is built exactly as in the save handler, so a sent drawing is also stored
            // locally before the send screen opens.
            val json = Gson().toJson(findViewById<DrawingView>(R.id.drawing_view).pointList)
            //截图保存为缩略图
            val file = ScreenShotsUtils.viewShotSave(findViewById(R.id.cl_graffiti), this@GraffitiActivity)
            val pictureLocationBean = PictureLocationBean()
            pictureLocationBean.isLeft = false
            pictureLocationBean.speed = 10
            pictureLocationBean.fixed = 0
            pictureLocationBean.interval = 0
            pictureLocationBean.model_normal = 1
            pictureLocationBean.picture_path = file
            pictureLocationBean.time_stay = 3
            pictureLocationBean.pointList = json
            if (intent.hasExtra("control")) {
                // Same id rules as in saving: an allocated id is kept in proId, so a later save or
                // send on this screen reuses it.
                pictureLocationBean.pro_id = if (intent.hasExtra("id")) {
                    proId
                } else {
                    //分配节目ID
                    if (proId == 0) {
                        proId = Constant.getShowProId()
                        newProId = true
                    }
                    proId
                }
                pictureLocationBean.background = backgroundColor
                pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                    mCutFile!!.absolutePath
                } else {
                    ""
                }
                pictureLocationBean.paintColor = lastPosition
                val toJson = Gson().toJson(pictureLocationBean)
                //保存到本地
                val saveState = if (intent.hasExtra("id")) {
                    DataSaveUtils.updateShowData(toJson,
                            proId,
                            file)
                } else {
                    if (!newProId && !maxShow) {
                        DataSaveUtils.updateShowData(toJson,
                                proId,
                                file)
                    } else {
                        DataSaveUtils.saveShowData(toJson,
                                5,
                                false,
                                pictureLocationBean.pro_id,
                                file)
                    }
                }
                // Unlike saving, no toast is shown and the screen stays open; of the possible
                // results, only 2 is acted on, by setting maxShow.
                if (saveState == 2) {
                    maxShow = true
                }
                // Cleared unless the save failed, so the next save or send updates the record
                // just inserted instead of inserting it again under the same id.
                if (saveState != 1) newProId = false
                // SendShowActivity is started whatever saveState was. It receives the bean JSON,
                // type 5, the current proId, isGif false and the "control" flag.
                this@GraffitiActivity.startActivity(Intent(this@GraffitiActivity, SendShowActivity::class.java)
                        .putExtra("bean", toJson)
                        .putExtra("type", 5)
                        .putExtra("pro_id", proId)
                        .putExtra("isGif", false)
                        .putExtra("control", true))
            } else {
                if (intent.hasExtra("speech")) {
                    pictureLocationBean.pro_id = intent.getIntExtra("id", 133)
                    pictureLocationBean.background = backgroundColor
                    pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                        mCutFile!!.absolutePath
                    } else {
                        ""
                    }
                    pictureLocationBean.paintColor = lastPosition
                    val toJson = Gson().toJson(pictureLocationBean)
                    // The result of speechShowData is not read here, so sending in speech mode
                    // never changes maxShow or newProId.
                    DataSaveUtils.speechShowData(
                            toJson,
                            5,
                            false,
                            pictureLocationBean.pro_id,
                            file,
                            intent.getStringExtra("name")
                    )
                    // The id sent is the one taken from the intent, not proId. The "speech" flag
                    // and "name" extra are passed along to the send screen.
                    this@GraffitiActivity.startActivity(Intent(this@GraffitiActivity, SendShowActivity::class.java)
                            .putExtra("bean", toJson)
                            .putExtra("type", 5)
                            .putExtra("pro_id", pictureLocationBean.pro_id)
                            .putExtra("isGif", false)
                            .putExtra("speech", true)
                            .putExtra("name", intent.getStringExtra("name"))
                    )
                } else {
                    // New ids in the default path come from getProId, allocated once while proId
                    // is 0, the same as in saving.
                    pictureLocationBean.pro_id = if (intent.hasExtra("id")) {
                        proId
                    } else {
                        //分配节目ID
                        if (proId == 0) {
                            proId = Constant.getProId(this@GraffitiActivity)
                            newProId = true
                        }
                        proId
                    }
                    pictureLocationBean.background = backgroundColor
                    pictureLocationBean.bgPicture = if (mCutFile != null && mCutFile!!.exists()) {
                        mCutFile!!.absolutePath
                    } else {
                        ""
                    }
                    pictureLocationBean.paintColor = lastPosition
                    val toJson = Gson().toJson(pictureLocationBean)
                    //保存到本地
                    val saveState = if (intent.hasExtra("id")) {
                        DataSaveUtils.updateData(toJson,
                                proId,
                                file)
                    } else {
                        if (!newProId && !maxShow) {
                            DataSaveUtils.updateData(toJson,
                                    proId,
                                    file)
                        } else {
                            DataSaveUtils.saveData(toJson,
                                    5,
                                    false,
                                    pictureLocationBean.pro_id,
                                    file)
                        }
                    }
                    if (saveState == 2) {
                        maxShow = true
                    }
                    // Cleared unless the save failed, so the next save or send updates the
                    // record just inserted instead of inserting it again under the same id.
                    if (saveState != 1) newProId = false
                    // The default path starts the send screen with neither the "control" nor the
                    // "speech" extra.
                    this@GraffitiActivity.startActivity(Intent(this@GraffitiActivity, SendShowActivity::class.java)
                            .putExtra("bean", toJson)
                            .putExtra("type", 5)
                            .putExtra("pro_id", proId)
                            .putExtra("isGif", false)
                    )
                }
            }
        }
    }

    override fun initEvent() {
        // The starting pen is size 25, which the pen-size window shows as thin, and colorOranges;
        // this matches index 0, which the color grid marks selected at first.
        findViewById<DrawingView>(R.id.drawing_view).initializePen()
        findViewById<DrawingView>(R.id.drawing_view).penSize = 25f
        findViewById<DrawingView>(R.id.drawing_view).penColor =
                ContextCompat.getColor(this@GraffitiActivity, R.color.colorOranges)
    }

    override fun init() {
        //适配分辨率
        val widthHeight = ScreenUtils.getMaxHeight2(this)
        val layoutParams1 = findViewById<ConstraintLayout>(R.id.cl_graffiti).layoutParams
        layoutParams1.width = widthHeight[0] * 2
        layoutParams1.height = widthHeight[1] * 2
        findViewById<ConstraintLayout>(R.id.cl_graffiti).layoutParams = layoutParams1

        val layoutParams = findViewById<DrawingView>(R.id.drawing_view).layoutParams
        layoutParams.width = widthHeight[0] * 2
        layoutParams.height = widthHeight[1] * 2
        findViewById<DrawingView>(R.id.drawing_view).layoutParams = layoutParams

        val circleParams = findViewById<CircleShape>(R.id.custom_shape).layoutParams
        circleParams.width = widthHeight[0] * 2
        circleParams.height = widthHeight[1] * 2
        findViewById<CircleShape>(R.id.custom_shape).layoutParams = circleParams

        val bgParams = findViewById<ImageView>(R.id.drawing_view_bg).layoutParams
        bgParams.width = widthHeight[0] * 2
        bgParams.height = widthHeight[1] * 2
        findViewById<ImageView>(R.id.drawing_view_bg).layoutParams = bgParams

        //画笔样式
        popView = LayoutInflater.from(this).inflate(R.layout.popwindow_graffiti_paint_layout, null)
        lineWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
        // Each size option first calls cancelEraser and then sets one of the three penSize values
        // that the opening handler checks against.
        popView.findViewById<LinearLayout>(R.id.ll_paint_thin).setOnClickListener {
            findViewById<DrawingView>(R.id.drawing_view).cancelEraser()
            findViewById<DrawingView>(R.id.drawing_view).penSize = 25f
            lineWindow.dissmiss()
        }
        popView.findViewById<LinearLayout>(R.id.ll_paint_middle).setOnClickListener {
            findViewById<DrawingView>(R.id.drawing_view).cancelEraser()
            findViewById<DrawingView>(R.id.drawing_view).penSize = 30f
            lineWindow.dissmiss()
        }
        popView.findViewById<LinearLayout>(R.id.ll_paint_bold).setOnClickListener {
            findViewById<DrawingView>(R.id.drawing_view).cancelEraser()
            findViewById<DrawingView>(R.id.drawing_view).penSize = 35f
            lineWindow.dissmiss()
        }
        //颜色选择
        val colorView = LayoutInflater.from(this)
                .inflate(R.layout.popwindow_graffiti_color_layout, null)
        colorWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(colorView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
        //初始化画笔颜色
        colorList.clear()
        // Ten swatches, indexes 0 to 9, are shown. Only index 0 starts selected, matching
        // lastPosition's initial value of 0; five columns give two rows.
        colorList.add(ColorsBean(R.drawable.font_color_pale_orange, true))
        colorList.add(ColorsBean(R.drawable.font_color_white_border_gray, false))
        colorList.add(ColorsBean(R.drawable.font_color_red, false))
        colorList.add(ColorsBean(R.drawable.font_color_green, false))
        colorList.add(ColorsBean(R.drawable.font_color_blue, false))
        colorList.add(ColorsBean(R.drawable.font_color_purple, false))
        colorList.add(ColorsBean(R.drawable.font_color_cyan, false))
        colorList.add(ColorsBean(R.drawable.font_color_yellow, false))
        colorList.add(ColorsBean(R.drawable.font_color_black, false))
        colorList.add(ColorsBean(R.drawable.font_color_gray, false))
        colorAdapter = FontColorAdapter(this, colorList, R.layout.item_paint_color_layout)
        colorView.findViewById<RecyclerView>(R.id.rc_color_window).apply {
            layoutManager = GridLayoutManager(this@GraffitiActivity, 5, RecyclerView.VERTICAL, false)
            addItemDecoration(SpacesItemDecoration(DensityUtils.dip2px(this@GraffitiActivity, 6f)))
            adapter = colorAdapter
        }
        colorAdapter!!.setOnItemClickListener(object : ItemClickListener {
            // The tapped index goes to setPaintType unchanged, so the order of this list decides
            // which paint type each swatch selects. The selection marks move, and only two items
            // are redrawn, only when the index differs from lastPosition.
            override fun onItemClick(position: Int): Boolean {
                findViewById<DrawingView>(R.id.drawing_view).setPaintType(position)
                colorWindow.dissmiss()
                if (lastPosition != position) {
                    colorList[lastPosition].isSelect = false
                    colorAdapter!!.notifyItemChanged(lastPosition)
                    colorList[position].isSelect = true
                    colorAdapter!!.notifyItemChanged(position)
                    lastPosition = position
                }
                return false
            }

        })
        //画板背景
        backView = LayoutInflater.from(this).inflate(R.layout.popwindow_graffiti_back_layout, null)
        backWindow = CustomPopWindow.PopupWindowBuilder(this)
                .setView(backView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
        //蓝色
        backView.findViewById<View>(R.id.bg_blue).setOnClickListener {
            // Background codes are blue 0, white 1, cyan 2, gray 3 and black 4. backgroundSelect
            // and the restore in init use the same codes. Picking a color does not clear mCutFile,
            // and on restore an existing image file takes precedence over the color.
            backWindow.dissmiss()
            backgroundColor = 0
            findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.borderBlue)
        }
        //白色
        backView.findViewById<View>(R.id.bg_white).setOnClickListener {
            backWindow.dissmiss()
            backgroundColor = 1
            findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorWhite)
        }
        //青色
        backView.findViewById<View>(R.id.bg_cyan).setOnClickListener {
            backWindow.dissmiss()
            backgroundColor = 2
            findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.borderCyan)
        }
        //灰色
        backView.findViewById<View>(R.id.bg_gray).setOnClickListener {
            backWindow.dissmiss()
            backgroundColor = 3
            findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorA9)
        }
        //黑色
        backView.findViewById<View>(R.id.bg_black).setOnClickListener {
            backWindow.dissmiss()
            backgroundColor = 4
            findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorBlack)
        }
        //图片
        backView.findViewById<LinearLayout>(R.id.ll_add_picture).setOnClickListener {
            backWindow.dissmiss()
            // The album picker opens only when requestPermission reports that both storage
            // permissions are granted; otherwise only a toast appears.
            if (requestPermission(
                            getString(R.string.store_permissions),
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
            ) {
                SelectPicUtil.getByAlbum(this)
            } else {
                ToastUtil.showToast(this, getString(R.string.store_permissions))
            }
        }
        if (intent.hasExtra("data")) {
            // Restores a drawing from the JSON in the "data" extra: its id, color index,
            // background and strokes. Without this extra, proId stays 0 and the save and send
            // paths allocate a new one.
            val pictureLocationBean = Gson().fromJson(intent.getStringExtra("data"), PictureLocationBean::class.java)
            proId = pictureLocationBean.pro_id
            //上次选择的颜色
            lastPosition = pictureLocationBean.paintColor
            backgroundColor = pictureLocationBean.background
            // Index 0 is cleared first so that only the restored color stays marked; if the
            // restored index is 0, both lines touch the same item and it ends up selected.
            if (colorList.size > lastPosition) {
                colorList[0].isSelect = false
                colorList[lastPosition].isSelect = true
                colorAdapter?.notifyItemChanged(lastPosition)
            }
            val bgFile = File(pictureLocationBean.bgPicture)
            // A background image that still exists on disk wins over the stored color code. The
            // canvas is made transparent so the image view beneath it shows through.
            if (bgFile.exists()) {
                mCutFile = bgFile
                Glide.with(this)
                        .load(bgFile)
                        .into(findViewById<ImageView>(R.id.drawing_view_bg))
                //重置画板为透明背景
                findViewById<DrawingView>(R.id.drawing_view).cleanBackGround()
            } else {
                // Codes 0 to 3 map to blue, white, cyan and gray; 4 and any other value fall
                // through to black.
                when (pictureLocationBean.background) {
                    0 -> {
                        findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.borderBlue)
                    }
                    1 -> {
                        findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorWhite)
                    }
                    2 -> {
                        findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.borderCyan)
                    }
                    3 -> {
                        findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorA9)
                    }
                    else -> {
                        findViewById<DrawingView>(R.id.drawing_view).setBackGround(R.color.colorBlack)
                    }
                }
            }
            // The stroke restore is queued on the view with post, so it runs after init returns,
            // once the new layout sizes set above have been requested.
            findViewById<DrawingView>(R.id.drawing_view).post {
                findViewById<DrawingView>(R.id.drawing_view).setPaintType(lastPosition)
                findViewById<DrawingView>(R.id.drawing_view).setPointList(pictureLocationBean.pointList)
            }
        }

    }

    /**
     * 画板背景色选中
     */
    private fun backgroundSelect() {
        // Exactly one swatch is marked when backgroundColor is 0 to 4, and none for any other
        // value.
        backView.findViewById<View>(R.id.bg_blue).isSelected = backgroundColor == 0
        backView.findViewById<View>(R.id.bg_white).isSelected = backgroundColor == 1
        backView.findViewById<View>(R.id.bg_cyan).isSelected = backgroundColor == 2
        backView.findViewById<View>(R.id.bg_gray).isSelected = backgroundColor == 3
        backView.findViewById<View>(R.id.bg_black).isSelected = backgroundColor == 4
    }

    /**
     * 是否清空对话框
     */
    private fun cleanDialog(type: Int) {
        // The dialog is built and shown once, then reused: later calls only call show() again on
        // the same instance.
        if (mDialog == null) {
            cleanView = LayoutInflater.from(this)
                    .inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                    .setContentView(cleanView!!)
                    .setWidthAndHeight(
                            DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76f),
                            DensityUtils.dip2px(this, 174f)
                    )
                    .setCancelable(false)
                    .show()
            mDialog!!.window?.apply {
                setGravity(Gravity.CENTER)
                setDimAmount(0.6f)
            }
        } else {
            mDialog!!.show()
        }
        // The text and both listeners are reset on every call, so they act on the type of the
        // latest call rather than the one the dialog was built with.
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_tip).text =
                if (type == 1) {
                    getString(R.string.confirm_clean_graffiti)
                } else {
                    getString(R.string.confirm_close)
                }
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.tip)
        //取消
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        //确定
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mDialog!!.dismiss()
            if (type == 1) {
                // In this file cleanDialog is called only with 1, so confirming always clears
                // every stroke through removeAllPaint.
                findViewById<DrawingView>(R.id.drawing_view).removeAllPaint()
            } else {
                finish()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two results arrive here: the album pick, which starts the crop, and every other request
        // code, including the crop result, which loads the cropped file.
        when (requestCode) {
            // 相册选图返回
            SelectPicUtil.GET_BY_ALBUM -> {
                val format = SimpleDateFormat("yyyyMMddHHmmss")
                // The name carries a timestamp down to the second, in the format yyyyMMddHHmmss,
                // so each pick writes a new file rather than overwriting the last one.
                val cutPath = "photo_${format.format(Date())}"
                val file1 = File(Constant.getCacheDir(this) + "/picture/")
                if (!file1.exists()) {
                    file1.mkdirs()
                }
                mCutFile = File(Constant.getCacheDir(this), "$cutPath.jpeg")
                // The aspect is the screen ratio scaled to a height of 10, using float division.
                // Example: 128 × 64 gives 20:10 and 96 × 64 gives 15:10, whereas integer division
                // would turn 96/64 into 1 and give 10:10.
                Crop.of(data?.data, Uri.fromFile(mCutFile))
                        .withAspect((Constant.screenWidth.toFloat() /
                                Constant.screenHeight * 10).toInt(), 10).start(this)
            }

            else -> {
                // resultCode is not checked; whether the crop target file exists decides whether
                // the image is shown and the canvas background is cleared.
                if (mCutFile!!.exists()) {
                    Glide.with(this)
                            .load(mCutFile)
                            .into(findViewById<ImageView>(R.id.drawing_view_bg))
                    //重置画板为透明背景
                    findViewById<DrawingView>(R.id.drawing_view).cleanBackGround()
                }
            }
        }
    }
}
