/*
 * Composes one text program for an LED panel: the user types text and picks size, colour, font,
 * animation, border, alignment, speed, residence time, interval, rotation, multicolour mode and a
 * background, and a scaled preview (tv_show_text over gif_surfaceView) follows most choices. init
 * builds the option lists, sizes the preview from the panel dimensions and, when a "data" extra
 * carries saved JSON, turns each stored code back into a picker index; findView installs the
 * listeners. Each picker keeps a list index (fontSize, fontColor, font, animation, around, bgType)
 * beside the value that is saved, and every dialog is inflated once and shown again on later taps.
 * The save icon and the submit button both translate those indexes into stored codes, fill a
 * TextLocationBean, serialise it with Gson and, depending on the template, control, speech and id
 * extras, hand it back to the caller, store it through DataSaveUtils, or store it and open
 * SendShowActivity.
 */
package com.yj.led.ui.activity.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.AnimationAdapter
import com.yj.led.adapter.AroundAdapter
import com.yj.led.adapter.FontColorAdapter
import com.yj.led.adapter.FontSizeAdapter
import com.yj.led.adapter.SetLanguageAdapter
import com.yj.led.adapter.TextBackgroundAdapter
import com.yj.led.bean.AnimationBean
import com.yj.led.bean.AroundBean
import com.yj.led.bean.ColorsBean
import com.yj.led.bean.DazzleBean
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.RecycleViewDivider
import com.yj.led.utils.RecyclerGridDivider
import com.yj.led.utils.ScreenShotsUtils
import com.yj.led.utils.ScreenUtils
import com.yj.led.utils.TextBgDecoration
import com.yj.led.widget.CircleShape
import com.yj.led.widget.GifSurfaceView
import com.yj.led.widget.MyTextView
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Random
import kotlinx.android.synthetic.main.activity_text.*
import kotlinx.android.synthetic.main.dialog_text_background_layout.view.*

/**
 * 添加文字
 */
class TextActivity : BaseActivity() {

    // Adapter for the font page of the shared picker dialog, created lazily on the first font tap
    // and reused afterwards.
    private var fontAdapter: SetLanguageAdapter? = null

    // Adapter for the animation page; it is given animationList itself, so flipping isSelect on
    // that list and calling notifyItemChanged is enough to redraw the two affected tiles.
    private var animationAdapter: AnimationAdapter? = null

    //静态保存高度
    private var maxSize = 12

    //字符集合
    private var textFont = ""

    // Preset font sizes offered in the size picker; init keeps only those not above maxSize, so a
    // limit of 64 keeps all fourteen while a limit of 32 keeps 12, 16, 20, 24, 28 and 32. Because
    // the list starts 12, 16, the entry 16 sits at index 1, which is where the default fontSize =
    // 1 points.
    private val sList = arrayOf(12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64)

    //动画
    private var animation = 0

    //重复模式
    private var isRepeat = false

    // Becomes true once a save returns 2; while it is true the paths without an id extra insert a
    // new record instead of updating proId.
    private var maxShow: Boolean = false

    // Lower bound used only inside randomColor's modulo; at 0 the divisor is maxNumber - 0 + 1 =
    // 8.
    var minNumber: Int = 0


    // Nine border choices filled in init; a position in this list is the around index that the
    // save handlers turn into fixedValue and that init recovers from bean.fixed.
    private val aroundList = ArrayList<AroundBean>()

    // Adapter for the border page, created on first use and then reused with the same aroundList.
    private var aroundAdapter: AroundAdapter? = null

    //显示灯特效对话框
    private var lightView: View? = null

    // 环绕特效图片路径
    private var resPath = ""

    //环绕特效类型
    private var around = 0


    //装载闪烁的view
    private var dazzleView: View? = null

    /**
     * 每个颜色组包含的字数
     */
    private var dazzleType: Int = 0

    //默认装载light界面
    private var mDialogView: View? = null

    // Mirrors whether dazzleType is 1, 2 or 3; it is written in init and in refreshDazzle next to
    // the tv_dazzle_color label.
    private var dazzleFlag = false //true:开启炫彩模式

    //header
    private var bgView: View? = null

    // Background layer as chosen in the dialog: 0 none, 1 text background, 2 foreground. bgRes
    // picks the asset set from it, while the code actually saved lives in typeBg and tempBgType.
    private var bgType = 0

    // Also selects between the still PNG lists and the GIF lists in bgRes and is saved as
    // bean.isGif (true only for 1).
    private var bgClassify = 0  //0背景--图片，1背景--动画

    // The same list object is handed to TextBackgroundAdapter, so bgRes clears and refills it in
    // place and then calls notifyDataSetChanged rather than creating a new list.
    private var backgroundList = ArrayList<TextBackgroundBean>()      //背景图片的数据

    // Background tile adapter, created the first time bgDialog runs; bgRes calls it
    // unconditionally, so bgRes must only run after that creation.
    private var bgAdapter: TextBackgroundAdapter? = null


    // Index into fontList of the chosen font; readLocationFont sets the default, a saved font path
    // can move it in init, and the font page moves it on tap.
    private var font: Int = 0
    private var defaultSize = 16f
    // Preview pixels per panel pixel, measured once the preview has its width in init's post
    // callback; every size change multiplies the chosen panel size by it before
    // DensityUtils.px2sp, so a panel size of 16 at scale 6 asks for 96 px.
    private var scale=1f

    //移动速度对话框
    private var mSpeedDialog: CommonDialog? = null
    // Stored as seek bar progress + 1, so progress 0 means speed 1 and the default 10 puts the bar
    // at progress 9.
    private var speed: Int = 10 //0-确认后赋值speed
    // Saved alignment words: the dialog writes left, center or right here and top, center or
    // bottom in avertical, and init turns them back into codes 1 to 3, reading any unknown word as
    // 3.
    private var ahorizontal: String = "left"

    private var avertical = "top"

    //动画模式标记
    private var modelNormal = 1

    //时间对话框
    private var mTimeDialog: CommonDialog? = null
    // The dialog's buttons and its watcher keep typed values between 1 and 255, but confirming an
    // empty field stores 0.
    private var timeStay = 3    // 停留时间

    //背景层对话框
    private var mBgDialog: CommonDialog? = null

    //间隔对话框
    private var intervalDialog: CommonDialog? = null

    // Gap used with the continuous-left animation, taken from the interval dialog on confirm and
    // capped at 100 by that dialog's watcher.
    private var intervalSize = 0
    // Either 0 or 270, read from switch_butten at save time; init turns the switch on again when a
    // saved rotate equals 270.
    private var rotate = 0

    // Alignment dialog, built once in alignmentDialog; its selection highlights persist between
    // openings.
    private var mAlignmentDialog: CommonDialog? = null

    // Multicolour dialog, built once in dazzleDialog; dazzleView holds its content.
    private var mDazzledDialog: CommonDialog? = null //炫彩弹出层

    // Custom size dialog, built once; its hint and starting text are only written when it is first
    // created.
    private var mCustomDialog: CommonDialog? = null//自定义字号dialog

    // Only the interval dialog's confirm sets this true. Animation 2 and animation 8 both save
    // model code 10, so on reload this flag is what puts index 2 back, and it also keeps the
    // residence time row hidden.
    private var isLeft = false  //动画方式选择的是否为左

    // Index into sizeList, not a point size: 1 is the 16 entry selected by default, and the last
    // index is the custom slot whose text is whatever size was typed or restored.
    private var fontSize: Int = 1

    // Shared bottom dialog for the five pickers in chooseDialog; one inflated view and one
    // RecyclerView are rebound every time it opens.
    private var mDialog: CommonDialog? = null

    // Preset sizes, then, for a non-template screen whose limiting side exceeds 64, that side as
    // one more preset, and finally an entry with empty text that acts as the custom size slot
    // filled by CustomDialog or by a restored size with no preset.
    private val sizeList =
        arrayListOf<FontSizeBean>()

    // Size page adapter over sizeList; each tile's text is the size and isSelect marks the current
    // one.
    private var fontSizeAdapter: FontSizeAdapter? = null

    // Colour code stored in bean.textColor; a colour tap sets it from textColorArray at the same
    // index, and init copies the saved value. The default 255 is the code at index 0.
    private var textColor = 255

    // Swatches for the colour page, in the same order as colorArray and textColorArray; index 0
    // starts selected.
    private val colorList = ArrayList<ColorsBean>()

    // Preview colours by index. The colour picker, randomColor and the stored multicolour indexes
    // all index this list, so its seven entries bound every such index to 0..6.
    private val colorArray = arrayListOf(
        R.color.borderRed,
        R.color.borderGreen,
        R.color.borderYellow,
        R.color.borderBlue,
        R.color.borderCyan,
        R.color.borderPurple,
        R.color.colorWhite
    )

    // Index shared by colorList, colorArray and textColorArray; init derives it from the saved
    // textColor and treats any code it does not list as 6.
    private var fontColor = 0

    // Colour page adapter over colorList, created on first use.
    private var fontColorAdapter: FontColorAdapter? = null

    // Codes written to bean.textColor and to the multicolour item lists, parallel to colorArray:
    // index i in both lists describes the same choice, so reordering one list needs the other
    // reordered too.
    private val textColorArray = arrayListOf(
        255,
        65280,
        65535,
        16711680,
        16776960,
        16711935,
        16777215
    )


    // Fonts found in the cache .font folder, in the order listFiles returned them; each bean's res
    // is an absolute file path that goes to Typeface.createFromFile and is compared with
    // bean.textFont.
    private val fontList = ArrayList<SetLanguageBean>()

    // Nine animation tiles; a position here is the animation index the save handlers translate
    // into modelNormal.
    private val animationList =
        arrayListOf<AnimationBean>()

    //当前选择的对齐方式下，本来水平方向是1，垂直方向是1，即左上
    private var align_horizontal = 1
    // Vertical code 1 top, 2 center, 3 bottom, kept in step with avertical.
    private var align_vertical = 1
    // Saved layer code for the layer picked in the background dialog: 4 for text background, 1 for
    // foreground, 0 for none. It only reaches typeBg when a tile is picked or confirm picks the
    // first tile.
    private var tempBgType = 0

    // Index of the selected background tile, or -1 for none; bgRes resets it to -1 on every
    // rebuild, and the dialog's dismiss listener reads -1 as no background at all.
    private var lastPosition = -1


    //初始化时不刷新现存的字符
    private var isInit = true

    // Layer code saved as bean.type_bg; init maps 1 to bgType 2 and 4 to bgType 1, anything else
    // to none.
    private var typeBg = 0

    // Border code saved as bean.fixed, recomputed from around in both save handlers.
    private var fixedValue = 0


    // True after this screen allocated proId itself and until a save that does not fail; while
    // true the next save without an id extra inserts instead of updating.
    private var newProId: Boolean = false
    // Exclusive bound of Random.nextInt in randomColor, matching the seven entries of colorArray.
    private var maxNumber = 7
    // Previous randomColor result; it starts at -1, which no draw can equal, so the first draw is
    // taken as it is.
    private var lastNumber = -1
    // Comma separated colour indexes, one per colour group or line, e.g. 3,0,5. The save handlers
    // read the preview view's own dazzleBuffer, not this one.
    private var dazzleBuffer = StringBuffer()
    // Filled by getLineContext in step with dazzleBuffer, so the nth text here belongs with the
    // nth colour index there.
    private val dazzleTextBuffer = StringBuffer()//存取每一行上面的文字
    // Record id of this program, 0 while unassigned. With an id extra it comes from the saved
    // bean; otherwise the first save asks Constant for one, and later saves on this screen reuse
    // it.
    private var proId: Int = 0

    //判断保存的文字大小是否在显示范围内,超过了最佳尺寸需显示被切的文字
    private var deviceWidth = 64
    // Panel size behind the preview. device_width and device_height extras win; otherwise the
    // Constant values are used, and a template without device_height uses a quarter of the screen
    // height, so 64 rows become 16.
    private var deviceHeight = 64

    // Installs the toolbar, row, text and submit listeners. The handlers read the fields at click
    // time, so they save whatever init and the dialogs have left in them.
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tv_base_title)
        title.text = getString(R.string.text)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_save)
        // Save the text show locally (or return it to a template) without sending it
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // The emptiness check trims spaces, while the bean takes the preview text, which the
            // watcher below keeps equal to the untrimmed edit text.
            if (findViewById<EditText>(R.id.et_text).text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.input_text))
                return@setOnClickListener
            }
              // Border picker index to stored code; init holds the inverse table. For example
              // around 1 is stored as 7 and 7 reads back as 1, while index 8 falls to else and is
              // stored as 5, which init maps back to 8.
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
              // Animation index to model code. Indexes 2 and 8 both fall to else and store 10;
              // init maps 10 back to 8 and then isLeft turns it into 2. For example index 3 stores
              // 2 and 2 reads back as 3.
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
            // textFont becomes the font's path when that file still exists and empty text
            // otherwise; init matches bean.textFont against fontList paths, so an empty value
            // leaves the default font chosen on reload.
            val file = File(fontList[font].res!!)
            textFont = if (file.exists()) {
                file.absolutePath
            }else{
                ""
            }
            // The bean copies the current fields; color and lineText come from the MyTextView's
            // own buffers rather than this activity's dazzleBuffer.
            var bean = TextLocationBean()
            bean.text = findViewById<MyTextView>(R.id.tv_show_text).text.toString()
            // textSize is the number shown in the chosen sizeList entry, so fontSize 1 saves 16
            // and the custom slot saves the typed size.
            bean.textSize = sizeList[fontSize].fontSize.toInt()
            bean.textColor = textColor
            bean.textFont = textFont
            bean.dazzleType = dazzleType
            bean.color = findViewById<MyTextView>(R.id.tv_show_text).dazzleBuffer.toString()
            bean.speed = speed
            bean.time_stay = timeStay
            bean.interval = intervalSize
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
            // Template mode returns the bean to the caller with setResult and finishes, without a
            // screenshot or any store call.
            if (intent.hasExtra("template")) {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", bean as Serializable))
                finish()
            }else if (intent.hasExtra("control")) {
                // With an id extra, proId was loaded from the saved bean in init, so the existing
                // record is updated in place.
                if (intent.hasExtra("id")){
                    bean.pro_id = proId
                }else{
                    // An id is allocated only while proId is 0, so repeated saves on this screen
                    // keep the same id.
                    if (proId == 0) {
                        proId = Constant.getShowProId()
                        newProId = true
                    }
                    bean.pro_id = proId
                }
                // ScreenShotsUtils.viewTextSave receives the background path, the preview view and
                // the repeat and GIF flags; the path it returns is stored together with the JSON.
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                // Inserts when the id is new or a previous save hit the limit, otherwise updates.
                // The return code picks the toast below: 0 success, 1 failure, 2 more_than_max.
                var save = if (intent.hasExtra("id")){
                    DataSaveUtils.updateShowData(json, proId, filePath)
                }else{
                    if (newProId || maxShow){
                        DataSaveUtils.saveShowData(json, 1, false, bean.pro_id, filePath)
                    }else{
                        DataSaveUtils.updateShowData(json, proId, filePath)
                    }
                }
                // Cleared unless the save failed, so saving again updates the same record unless
                // maxShow forces an insert.
                if (save != 1) newProId = false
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
                // The control branch finishes whatever the result, unlike the plain branch below,
                // which stays open unless the save succeeded.
                finish()
            }else if (intent.hasExtra("speech")) {
                // Speech mode takes the id from the extra with 130 as default and always stores
                // through speechShowData with the name extra; it never updates and leaves newProId
                // untouched.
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
                // Plain mode follows the control branch but takes its id from Constant.getProId
                // and uses the saveData and updateData store.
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
                if (save != 1) newProId = false
                // Only success closes the screen here; after a failure or a full store the user
                // can retry, and maxShow turns that retry into an insert.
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
        // These rows all open the same dialog; the number passed decides which list, title and
        // listener are bound into it.
        findViewById<LinearLayout>(R.id.ll_text_size).setOnClickListener { chooseDialog(1) }
        findViewById<LinearLayout>(R.id.ll_font_color).setOnClickListener { chooseDialog(2) }
        findViewById<LinearLayout>(R.id.ll_text_font).setOnClickListener { chooseDialog(3) }
        findViewById<LinearLayout>(R.id.ll_animation_way).setOnClickListener { chooseDialog(4) }
        findViewById<LinearLayout>(R.id.ll_around_the_border).setOnClickListener { chooseDialog(5) }
        findViewById<LinearLayout>(R.id.ll_residence_time).setOnClickListener { timeDialog() }
        findViewById<LinearLayout>(R.id.ll_alignment).setOnClickListener { alignmentDialog() }
        findViewById<LinearLayout>(R.id.ll_text_background).setOnClickListener { bgDialog() }
        // Every edit copies the plain text to the preview, replacing any spans that dazzleText,
        // setDazzleText or getLineContext had set on it.
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                findViewById<MyTextView>(R.id.tv_show_text).text = s.toString()
            }

        })
        // Let the edit box scroll itself instead of its parent while it has content to scroll
        findViewById<EditText>(R.id.et_text).setOnTouchListener { v, event ->
            if (findViewById<EditText>(R.id.et_text).canScrollVertically(1) || findViewById<EditText>(R.id.et_text).canScrollVertically(-1)) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText still handle the touch itself.
            return@setOnTouchListener false
        }
        findViewById<LinearLayout>(R.id.ll_speed).setOnClickListener {
            speedDialog()
        }
        // Save the text show and open the send screen
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Sending requires Constant.wifiContent to be true; saving through the toolbar icon
            // does not check it.
            if (!Constant.wifiContent){
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_text).text.toString().trim().isEmpty()) {
                ToastUtil.showToast(this, getString(R.string.input_text))
                return@setOnClickListener
            }
            // Same index-to-code tables as the save icon handler; the two copies have to change
            // together.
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
            bean.interval = intervalSize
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
            // No template branch exists here because init hides tv_submit when the template extra
            // is present.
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
                if (save != 1) newProId = false
                // The send screen opens whatever the save result; a full store only sets maxShow
                // so the next save inserts.
                if (save == 2){
                    maxShow = true
                }
                // SendShowActivity receives the JSON, the id, type 1 and a control flag set to
                // true.
                startActivity(Intent(this, SendShowActivity::class.java)
                    .putExtra("bean", json)
                    .putExtra("pro_id", proId)
                    .putExtra("type",1)
                    .putExtra("control",true))
            }else if (intent.hasExtra("speech")) {
                // Speech mode ignores the speechShowData result and always opens the send screen,
                // passing the speech flag and the name extra along.
                bean.pro_id = intent.getIntExtra("id",130)
                var filePath = ScreenShotsUtils.viewTextSave(resPath,findViewById<MyTextView>(R.id.tv_show_text),isRepeat,bgClassify == 1,this)
                val json = Gson().toJson(bean)
                DataSaveUtils.speechShowData(json, 1, false, bean.pro_id, filePath,intent.getStringExtra("name"))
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
                if (save != 1) newProId = false
                if (save == 2){
                    maxShow = true
                }
                // Plain mode opens the send screen with the JSON, proId and type 1 only.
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

    // Sizes the preview layers from the panel dimensions, builds the size, animation, border and
    // colour lists, then either restores a saved program from the data extra or applies the 32 by
    // 32 round panel defaults. The text itself and the final preview size are set in a post
    // callback once the preview has been measured.
    override fun init() {
        // Extras win over the Constant values; a template without a device_height extra previews a
        // quarter of the screen height, so 64 rows give 16.
        deviceWidth = if (intent.hasExtra("device_width")) intent.getIntExtra("device_width", 64) else Constant.screenWidth
        deviceHeight = if (intent.hasExtra("device_height")) intent.getIntExtra("device_height", 64) else {
            if (intent.hasExtra("template")) (Constant.screenHeight*0.25).toInt() else Constant.screenHeight
        }
        // ScreenUtils.getWidthAndHeight2 returns a width and height pair; the second argument
        // depends on the device_height extra, and the three results size the container (height
        // only), the background and text layers, and the border frame.
        val size_32 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 48 else 154, 1F, deviceWidth, deviceHeight)
        val size_24 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 36 else 140, 1F, deviceWidth, deviceHeight)
        val size_20 = ScreenUtils.getWidthAndHeight2(this, if (intent.hasExtra("device_height")) 32 else 137, 1F, deviceWidth, deviceHeight)
        findViewById<ConstraintLayout>(R.id.cl_text).run {
            val params = layoutParams
            params.height = size_32[1]
            layoutParams = params
        }
        findViewById<GifSurfaceView>(R.id.gif_surfaceView).run {
            val params = layoutParams
            params.width = size_24[0]
            params.height = size_24[1]
            layoutParams = params
        }
        findViewById<MyTextView>(R.id.tv_show_text).run {
            val params = layoutParams
            params.width = size_24[0]
            params.height = size_24[1]
            layoutParams = params
        }
        // The round mask view is shown and sized like the text layer only on round panels;
        // elsewhere it is removed from layout.
        if (Constant.isCircleDevice) {
            findViewById<CircleShape>(R.id.custom_shape).run {
                visibility = View.VISIBLE
                val params = layoutParams
                params.width = size_24[0]
                params.height = size_24[1]
                layoutParams = params
            }
        } else {
            findViewById<CircleShape>(R.id.custom_shape).visibility = View.GONE
        }
        findViewById<View>(R.id.view_around).run {
            val params = layoutParams
            params.width = size_20[0]
            params.height = size_20[1]
            layoutParams = params
        }
        // fontSize = 1 lands on 16 because sList starts 12, 16, provided maxSize is at least 16.
        sizeList.clear()
        // Template height share: template_type above 4 gives 0.5, any other template_type 0.33, no
        // template_type 0.25. A 64-row screen with template_type 2 gives maxSize 21, keeping 12,
        // 16 and 20.
        val templateFactor = if (intent.hasExtra("template_type") && intent.getIntExtra("template_type", 0) > 4) 0.5 else if (intent.hasExtra("template_type")) 0.33 else 0.25
        // Outside templates the limit is the panel's shorter side: width in portrait, height
        // otherwise. When that side exceeds 64 it is also offered as a preset, so a 96 by 128
        // panel gets all fourteen presets plus 96.
        if (Constant.screenHeight > Constant.screenWidth) {
            if (intent.hasExtra("template")) {
                maxSize = (Constant.screenHeight * templateFactor).toInt()
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
            } else {
                maxSize = Constant.screenWidth
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
                if (Constant.screenWidth > 64) {
                    sizeList.add(FontSizeBean(Constant.screenWidth.toString(), false))
                }
            }
        } else {
            if (intent.hasExtra("template")) {
                maxSize = (Constant.screenHeight * templateFactor).toInt()
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
            } else {
                maxSize = Constant.screenHeight
                sList.forEach {
                    if (it <= maxSize) {
                        sizeList.add(FontSizeBean(it.toString(), it == 16))
                    }
                }
                if (Constant.screenHeight > 64) {
                    sizeList.add(FontSizeBean(Constant.screenHeight.toString(), false))
                }
            }
        }
        // The final empty entry is the custom slot, which the size page detects as position
        // sizeList.size - 1.
        sizeList.add(FontSizeBean("", false))
        // Fonts must be read before the saved font path is matched further down.
        readLocationFont()
        animationList.add(AnimationBean(R.drawable.icon_animation_immediately_show, R.string.immediately_show, true))
        animationList.add(AnimationBean(R.drawable.icon_animation_up, R.string.up, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lefts, R.string.continuous_left, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_lef, R.string.animation_lef, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_down, R.string.down, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_right, R.string.animation_right, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_laser, R.string.laser, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_snow, R.string.snow, false))
        animationList.add(AnimationBean(R.drawable.icon_animation_bubbling, R.string.bubbling, false))
        // Index 0 means no border; wherever the border is applied, index 0 clears view_around's
        // background instead of loading this drawable.
        aroundList.add(AroundBean(R.drawable.border_gray, R.string.none, true))
        aroundList.add(AroundBean(R.drawable.border_red, R.string.red_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_green, R.string.green_flashing, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_yellow, R.string.yellow_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_red, R.string.red_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_green, R.string.green_four_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_yellow, R.string.yellow_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_red, R.string.red_one_point, false))
        aroundList.add(AroundBean(R.drawable.border_dotted_one_green, R.string.green_one_point, false))
        colorList.clear()
        colorList.add(ColorsBean(R.drawable.font_color_red, true))
        colorList.add(ColorsBean(R.drawable.font_color_green, false))
        colorList.add(ColorsBean(R.drawable.font_color_yellow, false))
        colorList.add(ColorsBean(R.drawable.font_color_blue, false))
        colorList.add(ColorsBean(R.drawable.font_color_cyan, false))
        colorList.add(ColorsBean(R.drawable.font_color_purple, false))
        colorList.add(ColorsBean(R.drawable.font_color_white, false))
        var dataText = ""
        // Restoring turns each saved code back into a picker index, selects the matching list
        // entry and refreshes its row label and the preview.
        if (intent.hasExtra("data")) {
            val jsonString = intent.getStringExtra("data")
            val bean = Gson().fromJson(jsonString, TextLocationBean::class.java)
            if (bean != null && bean.text != null) {
                if (intent.hasExtra("id")) {
                    proId = bean.pro_id
                }
                dataText = bean.text
                var isFlag = false
                try {
                    // Looks for a preset equal to the saved size, skipping the empty custom entry;
                    // a saved 40 on a list limited to 32 finds nothing and is put into the custom
                    // slot below.
                    for (i in 0 until sizeList.size) {
                        if (sizeList[i].fontSize.isNotEmpty() && bean.textSize == sizeList[i].fontSize.toInt()) {
                            fontSize = i
                            isFlag = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Clears the default selection on the 16 entry before the restored entry is
                // selected.
                sizeList[1].isSelect = false
                if (!isFlag) {
                    sizeList[sizeList.size - 1].fontSize = bean.textSize.toString()
                    sizeList[sizeList.size - 1].isSelect = true
                    fontSize = sizeList.size - 1
                } else {
                    sizeList[fontSize].isSelect = true
                }
                findViewById<TextView>(R.id.tv_text_size).run {
                    text = sizeList[fontSize].fontSize
                }
                // Saved colour code to colour index, also setting the row label; codes not listed
                // fall back to index 6, white.
                fontColor = when (bean.textColor) {
                    255 -> { //红
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.red) }
                        0
                    }
                    65280 -> { //绿
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.green) }
                        1
                    }
                    65535 -> { //黄
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.yellow) }
                        2
                    }
                    16711680 -> { //蓝
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.blue) }
                        3
                    }
                    16776960 -> { //青
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.cyan) }
                        4
                    }
                    16711935 -> { //紫
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.purple) }
                        5
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_font_color).run { text = getString(R.string.white) }
                        6
                    }
                }
                findViewById<MyTextView>(R.id.tv_show_text).setTextColor(ContextCompat.getColorStateList(this, colorArray[fontColor]))
                textColor = bean.textColor
                // Index 0 was the default selection, so it is cleared before the restored colour
                // is marked.
                colorList[0].setSelect(false)
                colorList[fontColor].setSelect(true)
                // The default from readLocationFont is deselected, then the saved path, when
                // found, moves the choice; when it is not found the default is selected again.
                if (font < fontList.size) {
                    fontList[font].choose = false
                }
                for (i in 0 until fontList.size) {
                    if (bean.textFont.equals(fontList[i].res)) {
                        font = i
                        break
                    }
                }
                if (font < fontList.size) {
                    fontList[font].choose = true
                }
                findViewById<TextView>(R.id.tv_text_font).run { text = fontList[font].language }
                val typeface = Typeface.createFromFile(fontList[font].res)
                findViewById<MyTextView>(R.id.tv_show_text).typeface = typeface
                setBlack(fontList[font].res!!)
                isLeft = bean.isLeft
                dazzleType = bean.dazzleType
                // Loads the saved colour indexes; for dazzleType other than 0 they are also handed
                // to the preview through setDazzleBuffer.
                dazzleBuffer.delete(0, dazzleBuffer.toString().length)
                dazzleBuffer.append(bean.color)
                speed = bean.speed
                timeStay = bean.time_stay
                intervalSize = bean.interval
                ahorizontal = bean.a_horizontal
                avertical = bean.a_vertical
                modelNormal = bean.model_normal
                fixedValue = bean.fixed
                rotate = bean.rotate
                typeBg = bean.type_bg
                tempBgType = bean.type_bg
                resPath = bean.path
                bgClassify = if (bean.isGif) 1 else 0
                // Unknown words fall to 3, so anything other than left or center is read as right
                // and anything other than top or center as bottom.
                align_horizontal = when (ahorizontal) {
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
                align_vertical = when (avertical) {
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
                findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, false)
                findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, false)
                if(dazzleType!=0){
                    findViewById<MyTextView>(R.id.tv_show_text).setDazzleBuffer(bean.color, true)
                }
                findViewById<MyTextView>(R.id.tv_show_text).dazzleType = dazzleType
                findViewById<TextView>(R.id.tv_dazzle_color).text = when (dazzleType) {
                    1 -> {
                        dazzleFlag = true
                        getString(R.string.a_text_a_color)
                    }
                    2 -> {
                        dazzleFlag = true
                        getString(R.string.two_word_a_color)
                    }
                    3 -> {
                        dazzleFlag = true
                        getString(R.string.a_line_a_color)
                    }
                    else -> {
                        dazzleFlag = false
                        ""
                    }
                }
                // Inverse of the save table; 10 and unknown codes become 8, and isLeft below
                // replaces that with 2 for continuous left.
                animation = when (modelNormal) {
                    1 -> {
                        0
                    }
                    2 -> {
                        3
                    }
                    3 -> {
                        5
                    }
                    4 -> {
                        1
                    }
                    5 -> {
                        4
                    }
                    13 -> {
                        6
                    }
                    9 -> {
                        7
                    }
                    else -> {
                        8
                    }
                }
                // Continuous left hides the residence time row, as the interval dialog's confirm
                // does; other modes show the saved seconds.
                if (isLeft) {
                    isLeft = true
                    animation = 2
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE
                } else {
                    isLeft = false
                    findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_residence_time).run { text = timeStay.toString() + "s" }
                }
                findViewById<TextView>(R.id.tv_animation_way).run {
                    text = getString(animationList[this@TextActivity.animation].text)
                }
                // Index 0 was marked selected when the list was built, so it is cleared before the
                // restored animation is marked.
                animationList[0].isSelect = false
                animationList[animation].isSelect = true
                hiddenSpeed()
                findViewById<TextView>(R.id.tv_speed).run { text = speed.toString() }
                // Inverse of the save table; 5 and unknown codes become 8, the last border tile.
                around = when (fixedValue) {
                    0 -> {
                        0
                    }
                    1 -> {
                        4
                    }
                    2 -> {
                        5
                    }
                    3 -> {
                        3
                    }
                    4 -> {
                        7
                    }
                    6 -> {
                        6
                    }
                    7 -> {
                        1
                    }
                    8 -> {
                        2
                    }
                    else -> {
                        8
                    }
                }
                findViewById<TextView>(R.id.tv_around_the_border).run {
                    text = getString(aroundList[around].text)
                }
                aroundList[0].setSelect(false)
                aroundList[around].setSelect(true)
                // Index 0 leaves the frame empty; other indexes load that tile's drawable.
                findViewById<View>(R.id.view_around).run { background = if (around == 0) null else ContextCompat.getDrawable(this@TextActivity, aroundList[around].res) }
                when (align_horizontal) {
                    1 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_up)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_left_with_down)
                                }
                            }
                        }
                    }
                    2 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_top)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_center_with_down)
                                }
                            }
                        }
                    }
                    3 -> {
                        when (align_vertical) {
                            1 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_top)
                                }
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_center)
                                }
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_align).run {
                                    text = getString(R.string.align_right_with_down)
                                }
                            }
                        }
                    }
                }
                findViewById<Switch>(R.id.switch_butten).run {
                    isChecked = rotate == 270
                }
                // Saved layer code to dialog layer: 1 becomes foreground (bgType 2), 4 text
                // background (bgType 1), anything else none.
                bgType = when (typeBg) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.prospects)
                        }
                        2
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.text_background)
                        }
                        1
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_bg_type).run {
                            text = getString(R.string.no_style)
                        }
                        0
                    }
                }
                // Repeat mode is only restored when a layer is set. A GIF background reaches the
                // surface through setPath 300 ms later, while a still image is decoded from assets
                // and set at once.
                if (bgType > 0) {
                    isRepeat=bean.isRepeat
                    if (bgClassify == 1) {
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).postDelayed({
                            findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                            findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                        }, 300L)
                    } else {
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                        val bitmap = assets.open(resPath).use { BitmapFactory.decodeStream(it) }
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                    }
                }
            }
        } else if (Constant.screenWidth == 32 && Constant.screenHeight == 32 && Constant.isCircleDevice) {
            fontSize = 5
            sizeList[1].isSelect = false
            sizeList[fontSize].isSelect = true
            findViewById<TextView>(R.id.tv_text_size).run {
                text = sizeList[fontSize].fontSize
            }
            align_horizontal = 2
            align_vertical = 2
            ahorizontal = "center"
            avertical = "center"
            findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, false)
            findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, false)
            findViewById<TextView>(R.id.tv_align).run {
                text = getString(R.string.align_center_with_center)
            }
        }
        // Templates cannot be sent from this screen and get no background row.
        if (intent.hasExtra("template")) {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_text_background).visibility = View.GONE
        }
        // Runs after layout so the preview has a width. scale = preview width / panel width, minus
        // 0.5 with a device_height extra or 0.1 without; 400 px over 64 gives 6.25 - 0.1 = 6.15,
        // so size 16 asks for 98.4 px before px2sp. setText then reaches the preview through the
        // watcher.
        findViewById<EditText>(R.id.et_text).post {
            scale = if (intent.hasExtra("device_height")) (findViewById<MyTextView>(R.id.tv_show_text).width.toFloat() / deviceWidth) else (findViewById<MyTextView>(R.id.tv_show_text).width.toFloat() / Constant.screenWidth)
            scale -= if (intent.hasExtra("device_height")) 0.5f else 0.1f
            findViewById<MyTextView>(R.id.tv_show_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, scale * sizeList[fontSize].fontSize.toFloat()))
            findViewById<EditText>(R.id.et_text).run {
                setText(dataText)
                setSelection(dataText.length)
            }
        }
        // Shows the panel size the preview was scaled for, quartering the height for templates as
        // deviceHeight does.
        findViewById<TextView>(R.id.tv_device_screen).run {
            text = if (intent.hasExtra("device_width")) {
                deviceWidth.toString() + "*" + deviceHeight
            } else {
                if (intent.hasExtra("template")) {
                    Constant.screenWidth.toString() + "*" + (Constant.screenHeight * 0.25).toInt()
                } else {
                    Constant.screenWidth.toString() + "*" + Constant.screenHeight
                }
            }
        }
    }

    private fun scale() {
        val scaleX: Int = findViewById<MyTextView>(R.id.tv_show_text).width / Constant.screenWidth
        val scaleY: Int = findViewById<MyTextView>(R.id.tv_show_text).height / Constant.screenHeight
        Math.min(scaleX, scaleY)
    }


    // Bottom settings dialog; type: 1 text size, 2 text colour, 3 font, 4 animation, 5 border.
    private fun chooseDialog(type: Int) {
        // The first call inflates and shows the dialog, later calls only show it again. Because
        // view and RecyclerView are shared, every page sets its own title, layout manager, adapter
        // and item listener on each opening.
        if (mDialog == null) {
            mDialogView =
                LayoutInflater.from(this).inflate(R.layout.text_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(mDialogView)
                .setWidthAndHeight(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .setCancelable(true).show()
            mDialog!!.window?.run {
                setGravity(Gravity.BOTTOM)
                setDimAmount(0.6f)
            }
        } else {
            mDialog!!.show()
        }
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_cancel).setOnClickListener {
            InputUtils.hideSoftKeyboard(this, mDialogView!!)
            mDialog!!.dismiss()
        }
        when (type) {
            1 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.text_size))
                // Adapters are created once and reused; the divider decoration is added in the
                // same step.
                if (fontSizeAdapter == null) {
                    fontSizeAdapter = FontSizeAdapter(
                        this, sizeList,
                        R.layout.item_font_size_layout
                    )
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecyclerGridDivider(this, 2, ContextCompat.getColor(this,R.color.colorLine)))

                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .adapter = fontSizeAdapter
                fontSizeAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // The last entry is the custom slot: it opens CustomDialog with that
                        // entry's current text, which stays empty until a custom size has been
                        // set.
                        if (position == sizeList.size - 1) {
                            CustomDialog(sizeList[position].fontSize)
                        }else{
                            // Swaps the selection flags, redraws only the two affected tiles, and
                            // sets the preview size as panel size times scale.
                            if (fontSize != position) {
                                sizeList[position].isSelect = true
                                sizeList[fontSize].isSelect = false
                                fontSizeAdapter?.notifyItemChanged(fontSize)
                                fontSizeAdapter?.notifyItemChanged(position)
                                fontSize = position
                                // With a dazzle type set, the preview is also given
                                // setUpdate(true) before its size changes.
                                if (dazzleType != 0) {
                                    findViewById<MyTextView>(R.id.tv_show_text).setUpdate(true)
                                }
                                findViewById<TextView>(R.id.tv_text_size).text =
                                    sizeList[fontSize].fontSize
                                findViewById<MyTextView>(R.id.tv_show_text).setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    DensityUtils.px2sp(
                                        this@TextActivity,
                                        this@TextActivity.sizeList[fontSize].fontSize.toFloat() * scale
                                    )
                                );
                            }
                        }
                        mDialog?.dismiss()
                        return false
                    }

                })

            }
            2 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.text_color))
                if (fontColorAdapter == null) {
                    fontColorAdapter = FontColorAdapter(
                        this,
                        colorList,
                        R.layout.item_font_color_layout
                    )
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecyclerGridDivider(this, 2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                    .adapter = fontColorAdapter
                fontColorAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // A solid colour turns multicolour off: dazzleType goes to 0 in both the
                        // activity and the preview, the mode label is cleared, and textColor takes
                        // the code at the same index.
                        if (fontColor != position) {
                            colorList[fontColor].isSelect = false
                            colorList[position].isSelect = true
                            fontColorAdapter!!.notifyItemChanged(fontColor)
                            fontColorAdapter!!.notifyItemChanged(position)
                            fontColor = position
                            when (fontColor) {
                                0 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.red)
                                }
                                1 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.green)
                                }
                                2 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.yellow)
                                }
                                3 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.blue)
                                }
                                4 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.cyan)
                                }
                                5 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.purple)
                                }
                                6 -> {
                                    findViewById<TextView>(R.id.tv_font_color).text =
                                        getString(R.string.white)
                                }
                            }
                            findViewById<MyTextView>(R.id.tv_show_text).setTextColor(
                                ContextCompat.getColorStateList(this@TextActivity,colorArray[fontColor])
                            )
                            dazzleType=0
                            findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(0)
                            findViewById<TextView>(R.id.tv_dazzle_color).text=""
                            textColor=textColorArray[fontColor]
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })

            }
            3 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.font))
                // The adapter gets a new list, but it holds the same SetLanguageBean objects, so
                // choose changes made through fontList still show in the adapter.
                if (fontAdapter == null) {
                    fontAdapter = SetLanguageAdapter(
                        this,
                        fontList.toMutableList(),
                        R.layout.item_text_font_layout
                    )
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog)
                        .addItemDecoration(RecycleViewDivider(this, 1, 2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager =
                    LinearLayoutManager(this)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter =
                    fontAdapter

                fontAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // Only a different font changes anything; the new file is loaded with
                        // Typeface.createFromFile and setBlack reports whether it is the one
                        // special cache font.
                        if (font != position) {
                            fontList[position].choose = true
                            fontList[font].choose = false
                            fontAdapter!!.notifyItemChanged(position)
                            fontAdapter!!.notifyItemChanged(font)
                            font = position
                            findViewById<TextView>(R.id.tv_text_font).text = fontList[font].language
                            LogUtils.e("----face"+ fontList[font].res)


                            val tf = Typeface.createFromFile(fontList[font].res)
                            findViewById<MyTextView>(R.id.tv_show_text).typeface = tf
                            setBlack(fontList[font].res!!)
                        }
                        mDialog?.dismiss()
                        return false
                    }

                })
            }
            4 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title)
                    .setText(getString(R.string.animation_way))
                if (animationAdapter == null) {
                    animationAdapter = AnimationAdapter(this, animationList, R.layout.item_animation_way_layout)
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).addItemDecoration(RecyclerGridDivider(this,2, ContextCompat.getColor(this,R.color.colorLine)))
                }
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager = GridLayoutManager(this,3, RecyclerView.VERTICAL, false)
                mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = animationAdapter
                animationAdapter!!.setOnItemClickListener(object : ItemClickListener{
                    override fun onItemClick(position: Int): Boolean {
                        // Position 2 opens the interval dialog instead of switching at once; the
                        // selection moves to 2 only when that dialog is confirmed.
                        if (position==2){
                            intervalSizeDialog()
                        } else if (animation != position) {
                            animationList[animation].isSelect = false
                            animationList[position].isSelect = true
                            animationAdapter!!.notifyItemChanged(animation)
                            animationAdapter!!.notifyItemChanged(position)
                            animation = position
                            // Any other animation ends continuous-left mode and shows the
                            // residence row again; the speed row is hidden only for index 0.
                            isLeft=false
                            findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                            findViewById<LinearLayout>(R.id.ll_speed).visibility = if (position == 0) View.GONE else View.VISIBLE
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })
            }

            5 -> {
                mDialogView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.around_the_border))
                if (aroundAdapter == null) {
                    aroundAdapter = AroundAdapter(this, aroundList, R.layout.item_around_layout)
                    mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).addItemDecoration(RecyclerGridDivider(this,2, ContextCompat.getColor(this,R.color.colorLine)))

                }
                            mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).layoutManager = GridLayoutManager(this,3, RecyclerView.VERTICAL, false)
                            mDialogView!!.findViewById<RecyclerView>(R.id.rc_text_dialog).adapter = aroundAdapter
                aroundAdapter!!.setOnItemClickListener(object : ItemClickListener {
                    override fun onItemClick(position: Int): Boolean {
                        // Moves the border selection and applies it to view_around straight away.
                        if (around != position) {
                            aroundList[around].isSelect = false
                            aroundList[position].isSelect = true
                            aroundAdapter!!.notifyItemChanged(around)
                            aroundAdapter!!.notifyItemChanged(position)
                            around = position
                            findViewById<TextView>(R.id.tv_around_the_border).text = getString(aroundList[around].text)
                            findViewById<View>(R.id.view_around).background=if(around==0)null else  ContextCompat.getDrawable(this@TextActivity, aroundList[around].res)
                        }
                        mDialog?.dismiss()
                        return false
                    }
                })
            }

        }
        // Confirm reapplies the current selection for this dialog type.
        mDialogView!!.findViewById<ImageView>(R.id.tv_text_confirm).setOnClickListener {
            InputUtils.hideSoftKeyboard(this, mDialogView!!)
            mDialog!!.dismiss()
            // Confirm acts on the page this call opened, using whatever index is current.
            when (type) {
                1 -> {
                    findViewById<TextView>(R.id.tv_text_size).text = sizeList[fontSize].fontSize
                    findViewById<MyTextView>(R.id.tv_show_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        DensityUtils.px2sp(
                            this@TextActivity,
                            this@TextActivity.sizeList[fontSize].fontSize.toFloat() * scale
                        )
                    );
                }
                2 -> {
                    when (fontColor) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.red)
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.green)
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.yellow)
                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.blue)
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.cyan)
                        }
                        5 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.purple)
                        }
                        6 -> {
                            findViewById<TextView>(R.id.tv_font_color).text =
                                getString(R.string.white)
                        }
                    }
                    findViewById<MyTextView>(R.id.tv_show_text).setTextColor(
                        ContextCompat.getColorStateList(this@TextActivity,colorArray[fontColor])
                    )
                    // Confirming the colour page drops multicolour too, exactly as a swatch tap
                    // does.
                    dazzleType=0
                    findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(0)
                    findViewById<TextView>(R.id.tv_dazzle_color).text=""
                    textColor=textColorArray[fontColor]
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_text_font).text = fontList[font].language
                    val tf = Typeface.createFromFile(fontList[font].res)
                    findViewById<MyTextView>(R.id.tv_show_text).typeface = tf
                    setBlack(fontList[font].res!!)
                }
                4 -> {
                    // Confirming the animation page while continuous left is selected reopens the
                    // interval dialog.
                    if(animation==2) intervalSizeDialog() else{
                        isLeft=false
                        findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                    }
                    hiddenSpeed()
                }
                5 -> {
                    findViewById<TextView>(R.id.tv_around_the_border).text = getString(aroundList[around].text)
                    findViewById<View>(R.id.view_around).background=if(around==0)null else ContextCompat.getDrawable(this@TextActivity, aroundList[around].res)
                }
            }
        }
    }

    // Built once, and the edit box receives timeStay only at creation; later openings show
    // whatever it last held. Only confirm writes timeStay and the row label.
    private fun timeDialog() {
        if (mTimeDialog == null) {
            val dialogView = LayoutInflater.from(this@TextActivity).inflate(R.layout.stop_time_dialog_layout, null)
            mTimeDialog = CommonDialog.Builder(this@TextActivity)
                    .setContentView(dialogView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            mTimeDialog!!.window?.setGravity(Gravity.BOTTOM)
            dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${timeStay}")
            dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
            //取消
            dialogView.findViewById<ImageView>(R.id.tv_residence_cancel).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                mTimeDialog!!.dismiss()
            }
            //确定
            dialogView.findViewById<ImageView>(R.id.tv_residence_confirm).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                mTimeDialog!!.dismiss()
                // An empty field stores 0 rather than keeping the previous value.
                if (dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().isNotEmpty()) {
                    timeStay = dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toInt()
                    findViewById<TextView>(R.id.tv_residence_time).text = "${timeStay}s"
                } else {
                    timeStay = 0
                    findViewById<TextView>(R.id.tv_residence_time).text = "${timeStay}s"
                }
            }
            //减按钮监听器
            dialogView.findViewById<ImageView>(R.id.iv_residence_reduction).setOnClickListener {
                // The buttons start from the typed value, or timeStay if the text does not parse;
                // minus stops at 1 and plus stops at 255.
                val current = dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: timeStay
                if (current > 1) {
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${current - 1}")
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                }

            }
            //加按钮监听器
            dialogView.findViewById<ImageView>(R.id.iv_residence_add).setOnClickListener {
                val current = dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().trim().toIntOrNull() ?: timeStay
                if (current + 1 <= 255) {
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setText("${current + 1}")
                    dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                }
            }
            //输入框监听器
            dialogView.findViewById<EditText>(R.id.et_residence_time).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Clamps while typing: above 255 becomes 255 and 0 becomes 1, so typing 300 leaves
                // 255. Rewriting the text calls this watcher again, but the new value is in range,
                // so it stops there.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.isNotEmpty()) {
                        //如果输入框输入的数值超过255立即修改为255，为0时修改为1
                        if (p0.toString().replace("s", "").trim().isNotEmpty()) {
                            val progress = p0.toString().replace("s", "").trim().toInt()
                            if (progress > 255) {
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setText("255")
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                            } else if (progress == 0) {
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setText("1")
                                dialogView.findViewById<EditText>(R.id.et_residence_time).setSelection(dialogView.findViewById<EditText>(R.id.et_residence_time).text.toString().length)
                            }
                        }
                    }
                }

            })
        } else {
            mTimeDialog!!.show()
        }
    }

    /**
     * 间隔大小dialog
     *
     */
    private fun intervalSizeDialog() {
        // Built once and reached from the animation page when continuous left is tapped or
        // confirmed; its confirm is what actually selects animation 2.
        if (intervalDialog == null) {
            val dialogView = LayoutInflater.from(this@TextActivity).inflate(R.layout.interval_size_dialog_layout, null)
            intervalDialog = CommonDialog.Builder(this@TextActivity)
                    .setContentView(dialogView)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            intervalDialog!!.window?.setGravity(Gravity.BOTTOM)
            //取消
            dialogView.findViewById<ImageView>(R.id.tv_interval_cancel).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                intervalDialog!!.dismiss()
                //跳出dialog后显示停留时间
                findViewById<LinearLayout>(R.id.ll_residence_time).visibility = if (animation == 2) View.GONE else View.VISIBLE
                // Cancelling keeps the current animation; the residence time row shows unless
                // continuous left stays selected.
                isLeft = animation == 2
            }
            //确定
            dialogView.findViewById<ImageView>(R.id.tv_interval_confirm).setOnClickListener {
                InputUtils.hideSoftKeyboard(this@TextActivity, dialogView)
                intervalDialog!!.dismiss()
                findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                // An empty field keeps the previous intervalSize.
                if (dialogView.findViewById<EditText>(R.id.et_interval_time).text.trim().isNotEmpty()) {
                    intervalSize = dialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().toInt()
                }
                isLeft = true

                // animationAdapter exists here because this dialog is only opened from the
                // animation page, which creates it first.
                animationList[animation].isSelect = false
                animationList[2].isSelect = true
                animationAdapter!!.notifyItemChanged(animation)
                animationAdapter!!.notifyItemChanged(2)
                animation = 2
                findViewById<LinearLayout>(R.id.ll_residence_time).visibility = View.GONE

                findViewById<TextView>(R.id.tv_animation_way).text = getString(animationList[animation].text)
                findViewById<LinearLayout>(R.id.ll_speed).visibility = View.VISIBLE
            }
            //输入框监听器
            dialogView.findViewById<EditText>(R.id.et_interval_time).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Values above 100 are rewritten to 100 and stored in intervalSize immediately,
                // before confirm; other values wait for confirm.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.isNotEmpty()) {
                        //如果输入框输入的数值超过100立即修改为100
                        if (p0.toString().trim().isNotEmpty()) {
                            if (p0.toString().trim().toInt() > 100) {
                                intervalSize = 100
                                dialogView.findViewById<EditText>(R.id.et_interval_time).setText("100")
                                dialogView.findViewById<EditText>(R.id.et_interval_time).setSelection(dialogView.findViewById<EditText>(R.id.et_interval_time).text.toString().length)

                            }
                        }
                    }
                }

            })

        } else {
            intervalDialog!!.show()
        }
    }

    /**
     * 设置对齐方式 dialog
     */
    private fun alignmentDialog() {
        // Built once; the initial row highlights and the tv_align label come from align_horizontal
        // and align_vertical at that moment, and later openings keep the highlights the last taps
        // left.
        if (mAlignmentDialog == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.text_alignment_dialog_layout, null)
            mAlignmentDialog = CommonDialog.Builder(this).setContentView(contentView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setCancelable(true).show()
            mAlignmentDialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
            contentView.findViewById<ImageView>(R.id.tv_alignment_cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Cancel and confirm only close; each row tap has already applied its choice.
                    mAlignmentDialog!!.dismiss()
                }
            })
            contentView.findViewById<ImageView>(R.id.tv_alignment_confirm).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    mAlignmentDialog!!.dismiss()
                }

            })


            when (align_horizontal) {
                1 -> when (align_vertical) {
                    //左上
                    1 -> {

                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_up))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //左中
                    2 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_center))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //左下
                    3 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_left_with_down))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                    }
                }
                2 ->
                    when (align_vertical) {
                        //中上
                        1 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_top))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                        }
                        //中中
                        2 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_center))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                        }
                        //中下
                        3 -> {
                            findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_center_with_down))

                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                        }
                    }
                3 -> when (align_vertical) {
                    //右上
                    1 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_top))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)
                    }
                    //右中
                    2 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_center))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    }
                    //右下
                    3 -> {
                        findViewById<TextView>(R.id.tv_align).setText(getString(R.string.align_right_with_down))

                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                        contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)
                    }
                }
            }

            /////左
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setOnClickListener(object : View.OnClickListener {

                // Each tap updates one axis, both its code and its saved word, highlights its row
                // and closes the dialog through alignWay, so changing both axes takes two
                // openings.
                override fun onClick(view: View?) {
                    align_horizontal = 1
                    ahorizontal = "left"
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                    alignWay()
                }

            })

            ////中
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_horizontal = 2
                    ahorizontal = "center"
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(false)

                    alignWay()
                }

            })

            ///右
            contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_horizontal = 3
                    ahorizontal = "right"
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_left).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_horizontal_right).setSelected(true)

                    alignWay()
                }

            })

            ///上
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 1
                    avertical = "top"
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    alignWay()
                }

            })

            ///中
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 2
                    avertical = "center"
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(true)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(false)

                    alignWay()
                }

            })

            ///下
            contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View?) {
                    align_vertical = 3
                    avertical = "bottom"
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_up).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_center).setSelected(false)
                    contentView.findViewById<LinearLayout>(R.id.ll_vertical_down).setSelected(true)

                    alignWay()
                }

            })


        } else {
            mAlignmentDialog!!.show()
        }

    }

    // Closes the alignment dialog, passes both axis codes to the preview with true as the flag
    // (init restores with false), and rewrites tv_align from the nine combinations.
    private fun alignWay() {
        mAlignmentDialog!!.dismiss()
        /**设置对齐方式*/
        findViewById<MyTextView>(R.id.tv_show_text).setHorizontal(align_horizontal, true)
        findViewById<MyTextView>(R.id.tv_show_text).setVertical(align_vertical, true)
        /**设置对齐说明*/
        when (align_horizontal) {
            1//水平对齐-左对齐
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_up)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_left_with_down)
            }
            2//水平对齐-居中
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_top)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_center_with_down)
            }
            3//水平对齐-右对齐
            -> when (align_vertical) {
                1// 垂直对齐-顶端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_top)
                2//垂直对齐-居中
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_center)
                3//垂直对齐-底端对齐
                -> findViewById<TextView>(R.id.tv_align).text = getString(R.string.align_right_with_down)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun speedDialog() {
        // Built once, with the bar placed at speed - 1 only then. Dragging updates the dialog
        // label as progress + 1, and only confirm copies it to speed and the row label, so
        // progress 14 saves speed 15.
        if (mSpeedDialog == null) {
            lightView =
                LayoutInflater.from(this).inflate(R.layout.dialog_speed_layout, null)
            mSpeedDialog = CommonDialog.Builder(this)
                .setContentView(lightView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()

            val window = mSpeedDialog!!.window
            /* 设置窗口显示在底部 */
            window?.setGravity(Gravity.BOTTOM)
            /* 设置窗口背景透明度,1为不透明,0为透明. */
            window?.setDimAmount(0.6f)

            lightView!!.findViewById<TextView>(R.id.tv_speed).text = speed.toString()

            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress = speed - 1

            lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                    (lightView?.findViewById<TextView>(R.id.tv_speed)
                        ?: throw NullPointerException()).text = ((
                            seekBar?.progress
                                ?: throw NullPointerException()) + 1)
                        .toString()
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }
            })

            lightView!!.findViewById<ImageView>(R.id.tv_speed_cancel).setOnClickListener {
                mSpeedDialog!!.dismiss()
            }

            lightView!!.findViewById<ImageView>(R.id.tv_speed_confirm).setOnClickListener {
                mSpeedDialog!!.dismiss()
                speed = lightView!!.findViewById<SeekBar>(R.id.seekbar_speed).progress + 1
                findViewById<TextView>(R.id.tv_speed).text = speed.toString()
            }

        } else {
            mSpeedDialog!!.show()
        }
    }
    // Inflates the background dialog once. Every call then resyncs the repeat and layer highlights
    // from the fields, rebinds all listeners and rebuilds the tiles through bgRes, which resets
    // lastPosition, so a reopened dialog starts without a selected tile except for the edited
    // record's saved path on the first build.
    private fun bgDialog() {
        if (mBgDialog == null) {

            bgView = LayoutInflater.from(this).inflate(R.layout.dialog_text_background_layout, null)
            mBgDialog = CommonDialog.Builder(this).setContentView(bgView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()
            mBgDialog!!.window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setDimAmount(0.6f)
            }
            bgView!!.ll_none.isSelected = true//默认值
            bgView!!.tv_background_fix.isSelected = true//默认值
            bgView!!.tv_background_picture.isSelected = true//默认值
        } else {
            mBgDialog!!.show()
        }
        // Highlights follow isRepeat on each opening, whatever the defaults set above.
        if (isRepeat) {
            bgView!!.tv_background_fix.isSelected = false
            bgView!!.tv_background_repeat.isSelected = true
        } else {
            bgView!!.tv_background_fix.isSelected = true
            bgView!!.tv_background_repeat.isSelected = false
        }
        if (mBgDialog != null) {
            //设置回调
            mBgDialog!!.setOnDismissListener {
                // When the dialog closes while lastPosition is still -1, the background is reset
                // to none: label, bgType, bgClassify, resPath and the saved layer code typeBg all
                // go back to 0 or empty.
                if (lastPosition == -1) {
                    findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                    bgType = 0
                    tempBgType = 0
                    bgClassify = 0
                    resPath = ""
                    typeBg = tempBgType
                }
            }
        }
        // None hides the scale and type rows, clears the surface and empties the tile list through
        // bgRes; typeBg itself only changes when the dialog closes with no tile selected.
        bgView!!.ll_none.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.GONE
            bgView!!.ll_bg_type.visibility = View.GONE
            bgView!!.ll_none.isSelected = true
            bgView!!.ll_background.isSelected = false
            bgView!!.ll_before_background.isSelected = false
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            resPath = ""
            bgType = 0
            bgClassify = 0
            tempBgType = 0
            bgRes()
        }

        // Text background is dialog layer 1 and saved code 4; the surface is cleared and the tiles
        // reload, and typeBg changes only once a tile is picked.
        bgView!!.ll_background.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
            bgView!!.ll_bg_type.visibility = View.VISIBLE
            bgView!!.ll_none.isSelected = false
            bgView!!.ll_background.isSelected = true
            bgView!!.ll_before_background.isSelected = false
            bgType = 1
            tempBgType = 4
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }

        // Foreground is dialog layer 2 and saved code 1, handled like the text background.
        bgView!!.ll_before_background.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
            bgView!!.ll_bg_type.visibility = View.VISIBLE
            bgView!!.ll_none.isSelected = false
            bgView!!.ll_background.isSelected = false
            bgView!!.ll_before_background.isSelected = true
            bgType = 2
            tempBgType = 1
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }

        // Switches between the still set (0) and the GIF set (1) and reloads the tiles for the
        // current layer.
        bgView!!.tv_background_picture.setOnClickListener {
            bgView!!.tv_background_picture.isSelected = true
            bgView!!.tv_background_animal.isSelected = false
            bgClassify = 0
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }
        bgView!!.tv_background_animal.setOnClickListener {
            bgView!!.tv_background_picture.isSelected = false
            bgView!!.tv_background_animal.isSelected = true
            bgClassify = 1
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }
        bgView!!.tv_background_cancel.setOnClickListener {
            mBgDialog!!.dismiss()
        }
        bgView!!.tv_background_confirm.setOnClickListener {
            mBgDialog!!.dismiss()
            // Confirm with no tile picked takes the first tile and applies it as a tap would; with
            // an empty list, as for layer none, nothing is applied.
            if (lastPosition == -1 && backgroundList.size > 0) {
                lastPosition = 0
                backgroundList.get(lastPosition).setSelect(true)
                bgAdapter!!.notifyItemChanged(lastPosition)
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                resPath = backgroundList.get(lastPosition).getRes()
                // Paths ending in .gif go to setPath; anything else is decoded from assets and set
                // as a bitmap.
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                } else {
                    val bitmap = assets.open(resPath).use { BitmapFactory.decodeStream(it) }
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
                typeBg = tempBgType
                when (typeBg) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.prospects)
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.text_background)
                    }
                }
            }

        }
        // Adapter, grid and spacing decoration are set up once, on the first opening.
        if (bgAdapter == null) {
            bgAdapter =
                TextBackgroundAdapter(this, backgroundList, R.layout.item_background_layout)

            bgView!!.rc_background.layoutManager =
                GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            bgView!!.rc_background.addItemDecoration(
                TextBgDecoration(
                    DensityUtils.dip2px(
                        this,
                        16f
                    ),
                    DensityUtils.dip2px(
                        this,
                        10f
                    )
                )
            )
            bgView!!.rc_background.adapter = bgAdapter
        }
        // Layer highlights and the visibility of the scale and type rows follow bgType on every
        // opening.
        when (bgType) {
            0 -> {
                bgView!!.ll_none.isSelected = true
                bgView!!.ll_background.isSelected = false
                bgView!!.ll_before_background.isSelected = false
                bgView!!.ll_scale_or_repeat.visibility = View.GONE
                bgView!!.ll_bg_type.visibility = View.GONE
            }
            1 -> {
                bgView!!.ll_none.isSelected = false
                bgView!!.ll_background.isSelected = true
                bgView!!.ll_before_background.isSelected = false
                bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
                bgView!!.ll_bg_type.visibility = View.VISIBLE

            }
            2 -> {
                bgView!!.ll_none.isSelected = false
                bgView!!.ll_background.isSelected = false
                bgView!!.ll_before_background.isSelected = true
                bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
                bgView!!.ll_bg_type.visibility = View.VISIBLE
            }

        }
        if (bgClassify == 1) {
            bgView!!.tv_background_picture.isSelected = false
            bgView!!.tv_background_animal.isSelected = true
        } else if (bgClassify == 0) {
            bgView!!.tv_background_picture.isSelected = true
            bgView!!.tv_background_animal.isSelected = false
        }
        // The tile list is rebuilt on every opening; this needs bgAdapter, which exists by now.
        bgRes()


        bgAdapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // Picking a tile applies it at once with the current repeat flag, clears the
                // previous tile, and commits tempBgType to typeBg along with the matching label.
                if (lastPosition != position) {
                    backgroundList.get(position).setSelect(true)
                    if (lastPosition != -1) {
                        backgroundList.get(lastPosition).setSelect(false)
                        bgAdapter!!.notifyItemChanged(lastPosition)
                    }
                    bgAdapter!!.notifyItemChanged(position)
                    lastPosition = position
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                    resPath = backgroundList.get(lastPosition).getRes()
                    if (resPath.endsWith(".gif")) {
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                    } else {
                        val bitmap = assets.open(resPath).use { BitmapFactory.decodeStream(it) }
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                    }
                    typeBg = tempBgType
                    when (typeBg) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.prospects)
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.text_background)
                        }

                    }
                }
                return false
            }
        })

        // Fixed and repeat reapply the selected tile with the new flag; with no tile selected only
        // isRepeat and the highlights change.
        bgView!!.tv_background_fix.setOnClickListener {
            if (lastPosition != -1) {
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(false)
                resPath = backgroundList.get(lastPosition).getRes()
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                }else{
                    val bitmap = assets.open(resPath).use { BitmapFactory.decodeStream(it) }
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
            }
            isRepeat = false
            bgView!!.tv_background_fix.isSelected = true
            bgView!!.tv_background_repeat.isSelected = false
        }
        bgView!!.tv_background_repeat.setOnClickListener {
            if (lastPosition != -1) {
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(true)
                resPath = backgroundList.get(lastPosition).getRes()
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                } else {
                    val bitmap = assets.open(resPath).use { BitmapFactory.decodeStream(it) }
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
            }
            isRepeat = true
            bgView!!.tv_background_fix.isSelected = false
            bgView!!.tv_background_repeat.isSelected = true
        }
    }
    // Refills backgroundList for the current bgClassify and bgType with asset paths. Still
    // backgrounds give 92 tiles (55 numbered, 31 img_ files, 6 more), still foregrounds 10, GIF
    // backgrounds 71 (22, 6, 40 ani_ files, 3 neon) and GIF foregrounds 14; layer 0 leaves the
    // list empty.
    private fun bgRes() {
        backgroundList.clear()
        // Any previous index refers to the old list, so the selection starts again at -1.
        lastPosition = -1
        if (bgClassify == 0) {
            when (bgType) {
                0 -> {
                    backgroundList.clear()
                }
                1 -> {
                    for (i in 1..55) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_bg/$i.png"
                            )
                        )
                    }
                    for (i in 1..31) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_bg/img_$i.png"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/63.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/101.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/102.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/103.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/104.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/1231.png"
                        )
                    )
                }

                2 -> {
                    for (i in 1..10) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_before/f$i.png"
                            )
                        )
                    }
                }
                else -> {
                }
            }
        } else if (bgClassify == 1) {
            when (bgType) {
                0 -> {
                    backgroundList.clear()
                }
                1 -> {
                    for (i in 1..22) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, true, "animal_bg/$i.gif"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/25.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/35.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/38.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/42.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/46.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/47.gif"
                        )
                    )


                    for (i in 1..40) {
                        // Numbers below 10 get a leading zero: 7 gives ani_07.gif, 12 gives
                        // ani_12.gif.
                        if (i < 10) {
                            backgroundList.add(
                                TextBackgroundBean(
                                    false, true, "animal_bg/ani_0$i.gif"
                                )
                            )
                        } else {
                            backgroundList.add(
                                TextBackgroundBean(
                                    false, true, "animal_bg/ani_$i.gif"
                                )
                            )
                        }
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_8.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_15.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_18.gif"
                        )
                    )
                }

                2 -> {
                    for (i in 1..11) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, true, "animal_before/f$i.gif"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f15.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f16.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f17.gif"
                        )
                    )
                }
                else -> {
                }
            }
        }

        // Only the first build for an edited record reselects the saved resPath; isInit then stays
        // false, so later rebuilds start with nothing selected.
        if (intent.hasExtra("id") && isInit) {
            for (i in 0 until backgroundList.size) {
                if (resPath == backgroundList[i].res) {
                    backgroundList[i].isSelect = true
                    lastPosition = i
                    break
                }
            }
            isInit = false
        }
        // The adapter holds this same list, so one full refresh shows the new contents.
        bgAdapter!!.notifyDataSetChanged()

    }
    // Returns a colour index in 0..6 that differs from the previous result. nextInt(7) gives 0..6
    // and, with minNumber 0, the modulo by 8 leaves it unchanged; on a repeat, 6 steps down to 5
    // and 0..5 step up by one, so last 3 with a draw of 3 gives 4 and last 6 with a draw of 6
    // gives 5.
    private fun randomColor(): Int {
        //按照数组长度随机生成一个数
        var random = Random().nextInt(maxNumber)
        random %= maxNumber - minNumber + 1
        if (lastNumber == random) {
            lastNumber = if (random < 0 || 5 < random) {
                lastNumber - 1
            } else {
                lastNumber + 1
            }
        } else {
            lastNumber = random
        }
        return lastNumber
    }

    // Colours the text in groups of dazzleType characters with fresh random indexes, records each
    // index in dazzleBuffer and puts the spanned text in the preview. Five characters in groups of
    // 2 get spans 0-2 and 2-4 plus a tail span 4-5, so the buffer holds three indexes, such as
    // 1,4,2.
    private fun dazzleText(text: String) {
        dazzleBuffer.delete(0, dazzleBuffer.toString().length)
        val textDazzle = SpannableString(text)
        val forCount = text.length / dazzleType   //完整颜色组个数
        LogUtils.e("========循环次数：${forCount}")
        for (i in 0 until forCount) {
            val position: Int = randomColor()
            LogUtils.e("下标：${i * dazzleType}-${i * dazzleType + dazzleType}")
            textDazzle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorArray[position])),
                i * dazzleType,
                i * dazzleType + dazzleType,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            if (i != 0) dazzleBuffer.append(",")
            dazzleBuffer.append(position.toString())
        }
        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val position: Int = randomColor()
            dazzleBuffer.append(",").append(position.toString())
            LogUtils.e("-----这里${position}-${forCount + dazzleType}-${text.length}")
            textDazzle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorArray[position])),
                forCount * dazzleType,
                text.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        findViewById<MyTextView>(R.id.tv_show_text).text = textDazzle
        LogUtils.e("----颜色：${dazzleBuffer}")
    }

    // Redraws the text from the indexes already in dazzleBuffer instead of drawing new ones: full
    // group n uses entry n and a trailing partial group uses the last entry, which is how
    // dazzleText appended it. With an empty buffer the preview is left unchanged.
    private fun setDazzleText(text: String) {
        //将颜色下标组转成数组,再遍历为color赋值
        val textDazzle = SpannableString(text)
        if (dazzleBuffer.isNotEmpty()) {
            val forCount = text.length / dazzleType   //完整颜色组个数
            val colorArrayString = dazzleBuffer.toString().split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in 0 until forCount) {
                textDazzle.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, colorArray[Integer.parseInt(colorArrayString[i])])),
                    i * dazzleType,
                    i * dazzleType + dazzleType,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
                textDazzle.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, colorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])])),
                    forCount * dazzleType,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            findViewById<MyTextView>(R.id.tv_show_text).text = textDazzle
        }
    }

    /**
     * 创建炫彩文字列表
     */
    private fun makeListText(): MutableList<DazzleBean> {
        // Pairs each group of the trimmed edit text with the colour code at the stored index,
        // grouping as dazzleText does. For ABCDE, type 2 and buffer 0,3,6 the items are AB with
        // 255, CD with 16711680 and E with 16777215.
        val textItem = mutableListOf<DazzleBean>()
        val etText = findViewById<EditText>(R.id.et_text)
        val text = etText.text.toString().trim()
        val forCount = text.length / dazzleType   //完整颜色组个数
        val colorArrayString = dazzleBuffer.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        LogUtils.e("========循环次数：${forCount}")
        for (i in 0 until forCount) {
            LogUtils.e("下标：${i * dazzleType}-${i * dazzleType + dazzleType}")
            val textItemBean = DazzleBean(
                text.substring(i * dazzleType, i * dazzleType + dazzleType),
                textColorArray[Integer.parseInt(colorArrayString[i])]
            )
            textItem.add(textItemBean)
        }

        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val textItemBean = DazzleBean(
                text.substring(forCount * dazzleType, text.length),
                textColorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])]
            )
            textItem.add(textItemBean)
        }
        return textItem
    }

    /**
     * 创建发送用的炫彩文字列表
     */
    private fun makeListText2(): MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        // Same grouping and colour lookup as makeListText, but fills the text and color fields of
        // the sending bean.
        val textItem = mutableListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val etText = findViewById<EditText>(R.id.et_text)
        val text = etText.text.toString().trim()
        val forCount = text.length / dazzleType   //完整颜色组个数
        val colorArrayString = dazzleBuffer.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0 until forCount) {
            val textItemBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textItemBean.text = text.substring(i * dazzleType, i * dazzleType + dazzleType)
            textItemBean.color = textColorArray[Integer.parseInt(colorArrayString[i])]
            textItem.add(textItemBean)
        }

        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val textItemBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textItemBean.text = text.substring(forCount * dazzleType, text.length)
            textItemBean.color = textColorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])]
            textItem.add(textItemBean)
        }
        return textItem
    }

    /**
     * 炫彩弹出层
     */
    private fun dazzleDialog() {
        // Built once; each opening highlights the option for the current dazzleType and rebinds
        // the listeners. Tapping an option sets the type, closes the dialog and applies it through
        // refreshDazzle.
        if (mDazzledDialog == null) {
            dazzleView = LayoutInflater.from(this).inflate(R.layout.dazzle_color_dialog_layout, null)
            mDazzledDialog = CommonDialog.Builder(this)
                    .setContentView(dazzleView)
                    .setWidthAndHeight(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    .setCancelable(true)
                    .show()
            val window = mDazzledDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
        } else {
            mDazzledDialog?.show()
        }
        // Types 1 to 3 each light one option; any other value lights none and is normalised to 0.
        when (dazzleType) {
            1 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                dazzleType = 1
            }
            2 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            }
            3 -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
            }
            else -> {
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                dazzleType = 0
            }
        }
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_confirm).setOnClickListener {
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).setOnClickListener {
            dazzleType = 1
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).setOnClickListener {
            dazzleType = 2
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<TextView>(R.id.tv_line_color).setOnClickListener {
            dazzleType = 3
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
            dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
            dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
            mDazzledDialog!!.dismiss()
            refreshDazzle()
        }
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_cancel).setOnClickListener {
            mDazzledDialog!!.dismiss()
        }
        // This later listener replaces the one set above, so confirm only closes; choices take
        // effect when an option is tapped.
        dazzleView!!.findViewById<ImageView>(R.id.tv_dazzle_confirm).setOnClickListener {
            mDazzledDialog!!.dismiss()
        }
    }

    /**
     * 刷新炫彩
     */
    private fun refreshDazzle() {
        // Passes dazzleType to the preview view and resyncs the mode label and option highlights:
        // 1 to 3 show their mode names, anything else an empty label. dazzleView has to be
        // inflated already, which only dazzleDialog does.
        findViewById<MyTextView>(R.id.tv_show_text).setDazzleType(dazzleType)
        findViewById<TextView>(R.id.tv_dazzle_color).text = when (dazzleType) {
            1 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                getString(R.string.a_text_a_color)
            }
            2 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = true
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = false
                getString(R.string.two_word_a_color)
            }
            3 -> {
                dazzleFlag = true
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_one_color).isSelected = false
                dazzleView!!.findViewById<LinearLayout>(R.id.ll_two_color).isSelected = false
                dazzleView!!.findViewById<TextView>(R.id.tv_line_color).isSelected = true
                getString(R.string.a_line_a_color)
            }
            else -> {
                dazzleFlag = false
                ""
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    // Colours each laid-out line of the preview with its own random index, using the view's Layout
    // line ends as span bounds, and records index and line text in step in dazzleBuffer and
    // dazzleTextBuffer. Two lines ending at offsets 6 and 11 give spans 0-6 and 6-11, buffers such
    // as 2,5 and the two substrings.
    private fun getLineContext() {
        dazzleBuffer.delete(0, dazzleBuffer.toString().length)
        dazzleTextBuffer.delete(0, dazzleTextBuffer.toString().length)
        LogUtils.e("-----输入内容：" + et_text.text.toString())
        val str = tv_show_text.text.toString()
        val s = SpannableString(str)
        // The Layout exists only after the view has been laid out.
        val layout = tv_show_text.layout
        val line = tv_show_text.text.toString()
        LogUtils.e("-----" + tv_show_text.lineCount)
        // 逐行获取TextView内容
        var min = 0
        for (index in 0 until tv_show_text.lineCount) {
            //   max      该行的最后一个字符在TextView中的偏移量
            val max = layout.getLineEnd(index)
            val textRandomColor = randomColor()
            // 为该行设置随机颜色
            s.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this,
                        colorArray[textRandomColor]
                    )
                ),
                min,
                max,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            if (index != 0) {
                dazzleBuffer.append(",")
                dazzleTextBuffer.append(",")
            }
            dazzleTextBuffer.append(line.substring(min, max))
            dazzleBuffer.append(textRandomColor.toString())
            min = max
        }
        tv_show_text.text = s
    }

    // 从缓存目录读取所有的字体
    private fun readLocationFont() {
        // Adds every file in the cache .font folder to fontList, labelling known file names with
        // localised strings and keeping other names as they are. The default index goes to the
        // file labelled R.string.blackbody unless the language setting is 2, where the file named
        // (한글)중고딕 is used; if the chosen file is missing the default stays 0.
        val fontPath = Constant.getCacheDir(this) + "/.font"
        val file = File(fontPath)
        LogUtils.e("文件是否存在：" + file.exists())
        val cons = file.listFiles()
        font = 0
        val ownLanguage = SharedPreferenceUtil.getInstance().get(this, "language", 0) as Int

        if (file.exists() && cons != null) {
            var zh = ""
            for (i in cons.indices) {
                // The label key is the file name up to its first dot, so a file named X.ttf is
                // looked up as X.
                val str = cons[i].name.substring(0, cons[i].name.indexOf("."))
                LogUtils.e(str)
                //按当前语言选择默认字体
                zh = when (str) {
                    "宋体" -> {
                        getString(R.string.song_typeface)
                    }
                    "楷体" -> {
                        getString(R.string.regular_script)
                    }
                    "黑体" -> {
                        if (ownLanguage != 2) {
                            font = i
                        }
                        getString(R.string.blackbody)
                    }
                    "(한글)중고딕" -> {
                        if (ownLanguage == 2) {
                            font = i
                        }
                        "(한글)중고딕"
                    }
                    "仿宋体" -> {
                        getString(R.string.italics)
                    }
                    "华文琥珀" -> {
                        getString(R.string.chinese_amber)
                    }
                    "微软雅黑" -> {
                        getString(R.string.microsoft_jas_black)
                    }
                    "隶书" -> {
                        getString(R.string.official_script)
                    }
                    "幼圆" -> {
                        getString(R.string.end)
                    }
                    else -> {
                        str
                    }
                }
                //加入字体列表
                fontList.add(SetLanguageBean(zh, false, cons[i].absolutePath))
            }
            // Marks the default font chosen and applies it to the preview and the font row;
            // setBlack is called with the same path before and after the typeface is set.
            if (fontList.size > font) {
                fontList[font].choose = true
                setBlack(fontList[font].res!!)
                val typeface = Typeface.createFromFile(fontList[font].res)
                tv_show_text.typeface = typeface

                setBlack(fontList[font].res!!)
                tv_text_font.text = fontList[font].language//选择字体显示
            }
        }
    }

    // The speed row is hidden only for animation 0, immediate display.
    private fun hiddenSpeed() {
        ll_speed.visibility = if (animation == 0) View.GONE else View.VISIBLE
    }

    /**
     * 自定义字号弹框
     */

    private fun CustomDialog(fSize: String) {
        // Built once, so fSize and the maxSize hint are written only at the first opening. Confirm
        // rejects sizes below 12 with a toast, the watcher rewrites anything above maxSize to
        // maxSize, and an accepted size becomes the text of the last sizeList entry, is selected
        // and resizes the preview as size times scale, so 40 at scale 3 asks for 120 px before
        // px2sp.
        if (mCustomDialog == null) {
            val customView =
                LayoutInflater.from(this).inflate(R.layout.dialog_custom_font_size_layout, null)
            mCustomDialog = CommonDialog.Builder(this)
                .setContentView(customView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()
            val window = mCustomDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            customView.findViewById<EditText>(R.id.tv_custom_size).setText(fSize)
            customView.findViewById<EditText>(R.id.tv_custom_size).setSelection(customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().length)
            customView.findViewById<TextView>(R.id.tv_input_font_size).text =
                getString(R.string.input_font_size) + maxSize
            customView.findViewById<ImageView>(R.id.tv_custom_cancel)
                .setOnClickListener {
                    InputUtils.hideSoftKeyboard(this, customView)
                    mCustomDialog!!.dismiss()
                }
            customView.findViewById<ImageView>(R.id.tv_custom_confirm)
                .setOnClickListener {
                    if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().trim().isNotEmpty()) {
                        if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().toInt() < 12) {//限制最小字号为12
                            run {
                                ToastUtil.showToast(this, getString(R.string.min_font_size))
                                return@setOnClickListener
                            }
                        }
                    }
                    if (customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().trim().isNotEmpty()) {
                        InputUtils.hideSoftKeyboard(this, customView)
                        mCustomDialog!!.dismiss()
                        // The custom slot is the last entry, the one the size page treats as
                        // custom.
                        if (sizeList.size > 0) {
                            val s = customView.findViewById<EditText>(R.id.tv_custom_size).text.toString()
                            sizeList[sizeList.size - 1].fontSize = s
                            sizeList[sizeList.size - 1].isSelect = true
                            // Moves the selection to the custom slot only when it was elsewhere,
                            // so a second custom size simply overwrites the slot's text.
                            if (sizeList.size - 1 != fontSize) {
                                sizeList[fontSize].isSelect = false
                                fontSize = sizeList.size - 1
                            }
                            if (dazzleType != 0) {
                                tv_show_text.setUpdate(true)
                            }
                            tv_text_size.text = s
                            tv_show_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.px2sp(this, s.toFloat() * scale))
                        }
                    }
                }
            customView.findViewById<EditText>(R.id.tv_custom_size).addTextChangedListener(
                object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (s.isNotEmpty() && s.toString().trim().isNotEmpty()) {
                            // With maxSize 32, typing 50 is rewritten to 32 straight away.
                            if (s.toString().trim().toInt() > maxSize) {
                                customView.findViewById<EditText>(R.id.tv_custom_size).setText(maxSize.toString())
                                customView.findViewById<EditText>(R.id.tv_custom_size).setSelection(customView.findViewById<EditText>(R.id.tv_custom_size).text.toString().length)
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {

                    }
                }
            )

        } else {
            mCustomDialog!!.show()
        }
    }
    // Passes true only when the font path equals the file 微软雅黑.ttf in the cache .font folder, the
    // file readLocationFont labels with R.string.microsoft_jas_black.
    private fun setBlack(faceType: String) {
        tv_show_text.setBlack(Constant.getCacheDir(this) + "/.font/微软雅黑.ttf" == faceType)
    }

    // Asks the preview for screen height divided by text size lines, so 64 rows at size 16 give 4.
    private fun toLine(textSize: Int) {
        tv_show_text.setLines(Constant.screenHeight.toFloat() / textSize)
    }

    override fun initEvent() {

    }

}
