package com.yj.led.ui.activity.home

import android.view.View
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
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
import com.yj.led.bean.FontSizeBean
import com.yj.led.bean.SetLanguageBean
import com.yj.led.bean.TextBackgroundBean

/**
 * 添加文字
 */
class TextActivity : BaseActivity() {

    private var fontAdapter: SetLanguageAdapter? = null

    private var animationAdapter: AnimationAdapter? = null

    //静态保存高度
    private var maxSize = 12

    //字符集合
    private var textFont = ""

    //可调整字体大小的集合
    private val sList: Array<Int> = arrayOf(12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64)

    //动画
    private var animation = 0

    //重复模式
    private var isRepeat = false

    //显示位数是否最大
    private var maxShow = false

    //使用最少点阵
    private var minNumber = 0


    private val aroundList = ArrayList<AroundBean>()

    private var aroundAdapter: AroundAdapter? = null

    //显示灯特效对话框
    private var lightView: View? = null

    // 环绕特效图片路径
    private var resPath = ""

    //环绕特效类型
    private var around = 0


    //装载闪烁的view
    private var dazzleView: View? = null

    //闪烁type
    private var dazzleType = 0

    //默认装载light界面
    private var mDialogView: View? = null

    //闪烁type显示界面
    private var dazzleFlag = false

    //header
    private var bgView: View? = null

    private var bgType = 0

    private var bgClassify = 0

    private var backgroundList: ArrayList<TextBackgroundBean> = ArrayList()

    private var bgAdapter: TextBackgroundAdapter? = null


    //默认尺寸
    private var font = 0
    /**
     * 16f is the same number as the second entry of sList.
     */
    private var defaultSize = 16f
    private var scale = 1f

    //移动速度对话框
    private var mSpeedDialog: CommonDialog? = null
    private var speed = 10
    /**
     * Text alignment starts as left and top, kept as strings here, apart from the numeric
     * align_horizontal and align_vertical.
     */
    private var ahorizontal: String = "left"

    private var avertical: String = "top"

    //动画模式标记
    private var modelNormal = 1

    //时间对话框
    private var mTimeDialog: CommonDialog? = null
    private var timeStay = 3

    //背景层对话框
    private var mBgDialog: CommonDialog? = null

    //间隔对话框
    private var intervalDialog: CommonDialog? = null

    private var intervalSize = 0
    private var rotate = 0

    private var mAlignmentDialog: CommonDialog? = null

    private var mDazzledDialog: CommonDialog? = null

    private var mCustomDialog: CommonDialog? = null

    private var isLeft = false

    //当前字体的上一次保存的字号类型
    private var fontSize = 1

    private var mDialog: CommonDialog? = null

    private val sizeList = ArrayList<FontSizeBean>()

    /**
     * Declared lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fontSizeAdapter: FontSizeAdapter

    /**
     * Starts at 255, the first value in textColorArray.
     */
    private var textColor = 255

    private val colorList = ArrayList<ColorsBean>()

    private val colorArray = arrayListOf(
        R.color.borderRed,
        R.color.borderGreen,
        R.color.borderYellow,
        R.color.borderBlue,
        R.color.borderCyan,
        R.color.borderPurple,
        R.color.colorWhite
    )

    private var fontColor = 0

    private var fontColorAdapter: FontColorAdapter? = null

    /**
     * Seven values, the same count as colorArray. The default textColor of 255 is the first of
     * them.
     */
    private val textColorArray = arrayListOf(
        255,
        65280,
        65535,
        16711680,
        16776960,
        16711935,
        16777215
    )


    private val fontList = ArrayList<SetLanguageBean>()

    private val animationList = ArrayList<AnimationBean>()

    private var align_horizontal = 1
    private var align_vertical = 1
    private var tempBgType = 0

    /**
     * Starts at -1, which is not a valid list index.
     */
    private var lastPosition = -1


    //初始化时不刷新现存的字符
    private var isInit = true

    private var typeBg = 0

    private var fixedValue = 0


    //判断当前字符集是否是新增字符集
    private var newProId = false
    private var maxNumber = 7
    /**
     * Starts at -1, which is not a valid list index.
     */
    private var lastNumber = -1
    /**
     * This buffer is a var and can be replaced with a new one, unlike dazzleTextBuffer.
     */
    private var dazzleBuffer = StringBuffer()
    private val dazzleTextBuffer = StringBuffer()
    private var proId = 0

    //判断保存的文字大小是否在显示范围内,超过了最佳尺寸需显示被切的文字
    private var deviceWidth = 64
    /**
     * Both device dimensions start at 64, the largest value in sList, while maxSize starts at 12,
     * the smallest.
     */
    private var deviceHeight = 64

}
