/*
 * Shows the progress of sending one or more LED programs and turns each program's stored location
 * JSON into the packet list the display receives. init picks the transport from
 * Constant.connectWay: UDP starts initData at once, while BleService or BleProService start it
 * only after the binding connects. initData either sends one program described by the intent or
 * loads saved records by id and sends them one at a time through sendHistory. Each send builder
 * parses the location JSON with Gson and fills a nested SendTextBean, SendPictureBean, SendGifBean
 * or SendTemplateBean tree, with images packed as zlib-compressed, Base64-encoded bitmaps or GIF
 * bytes. The builder then serialises the tree, splits it into packets and passes them to sendData.
 * The transports report back through bleData and sendFail, which update the row at sendPosition
 * and start the next record until the queue is empty.
 */
package com.yj.led.ui.activity.show

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.clj.fastble.data.BleDevice
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.adapter.SendShowAdapter
import com.yj.led.bean.LedBean
import com.yj.led.bean.LedShowBean
import com.yj.led.bean.LedSpeechBean
import com.yj.led.bean.LedSpeechBean2
import com.yj.led.bean.SendShowBean
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendGifBean
import com.yj.led.bean.send_date.SendPictureBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.PropertyProBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.gifencoder.AnimatedGifEncoder
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.ui.activity.set.SpeechShowActivity
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import org.litepal.LitePal

/**
 * Receives callbacks from both BLE services and from the UDP sender through
 * SendShowActivityUdpCallback. All callbacks switch to the UI thread before they touch mList, the
 * counters or the views.
 */
class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    /**
     * Inflated layout of the stop dialog. closeDialog creates it on the first call and reuses it,
     * so its view lookups always find the same views.
     */
    private var closeView: View? = null
    private var mDialog: CommonDialog? = null
    /**
     * Rows of the progress list. In queue mode, row i belongs to idList[i], so sendPosition
     * indexes both lists. In single-program mode the list holds one row, which bleData and
     * sendFail update at index 0.
     */
    var mList = ArrayList<SendShowBean>()
    var sendAdapter: SendShowAdapter? = null
    /**
     * Saved records waiting to be sent, in the order of the comma-separated "ids" extra. Each
     * entry is normalised to LedBean, whatever table it was read from.
     */
    val idList = ArrayList<LedBean>()
    /**
     * Index of the record being sent. It starts at 0 and changes only in bleData, after a row
     * reaches 100%, or in sendFail. Each time, it is increased before sendHistory starts the next
     * record.
     */
    var sendPosition = 0
    private var sendWait = 0
    /**
     * Counters shown in tv_send_success and tv_send_fail. Each finished or failed record adds one.
     */
    var sendSuccess = 0
    var sendFail = 0
    /**
     * Packet count of the program being sent. Every builder sets it from its packet list just
     * before calling sendData, and bleData uses it as the denominator of the progress percentage.
     */
    var totalPackage = 1
    /**
     * True while a send counts as running: the back and close controls then open the stop dialog
     * instead of leaving. Only bleData or sendFail sets it to false, when no further record is
     * left in idList.
     */
    var isSend = true
    private var bleService: BleService? = null
    private var bleProService: BleProService? = null
    /**
     * Hold the results of bindService, so onDestroy unbinds only a connection that was actually
     * requested.
     */
    private var isBleBound = false
    private var isBleProBound = false

    /**
     * Connection for BleService. The activity registers itself as the service callback before
     * calling initData, so callbacks for the very first packets already reach bleData and
     * sendFail. A disconnect leaves bleService set.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleService = (service as BleService.MyBinder).service
            bleService?.setBleCallBack(this@SendShowActivity)
            initData()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Same sequence as mServiceConnection, used for BleProService when Constant.connectWay is 3.
     */
    private val mProServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleProService = (service as BleProService.MyBinder).service
            bleProService?.setBleCallBack(this@SendShowActivity)
            initData()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    // RGB values without alpha: blue, green, cyan, red, yellow, magenta, white
    private val colorArray = arrayListOf(
        255,
        65280,
        65535,
        16711680,
        16776960,
        16711935,
        16777215
    )

    /**
     * Besides returning the layout, adds FLAG_KEEP_SCREEN_ON to the window, so the screen stays on
     * while this activity is shown and long transfers are not cut off by the display sleeping.
     */
    override fun getLayoutId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_send_show
    }

    /**
     * Wires the two back controls and the close control. While isSend is true, all three open the
     * stop dialog: back passes home = false, which only finishes after confirmation, and close
     * passes home = true, which also navigates after confirmation.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        // Same handling as the back icon, so both back controls behave the same.
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        // When sending has ended, close returns to the screen the send came from:
        // SpeechShowActivity if the intent has a "speech" extra, otherwise MainActivity with its
        // home flag set.
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            if (isSend) {
                closeDialog(true)
            } else {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this, SpeechShowActivity::class.java))
                } else {
                    // The "control" flag passed on is whether the extra exists, not its boolean
                    // value. getTypePro reads the value instead.
                    startActivity(Intent(this, MainActivity::class.java)
                        .putExtra("home", true)
                        .putExtra("control", intent.hasExtra("control")))
                }
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.send_show_detail)
    }

    /**
     * Connects the adapter to mList and then starts the transport. For UDP no binding is needed,
     * so initData runs at once. For the two BLE modes, initData runs later in onServiceConnected.
     * Any other connectWay value binds nothing and sends nothing.
     */
    override fun init() {
        sendAdapter = SendShowAdapter(this, mList, R.layout.item_send_show_detail_layout)
        findViewById<RecyclerView>(R.id.rc_send_detail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_send_detail).adapter = sendAdapter
        // 1: UDP, 2: BLE, 3: BLE pro
        when (Constant.connectWay) {
            1 -> {
                // Routes UDP progress and failure reports to this activity through
                // SendShowActivityUdpCallback. onDestroy clears the callback again.
                UDPBuild.getUdpBuild().setUdpReceiveCallback2(SendShowActivityUdpCallback(this))
                initData()
            }

            2 -> {
                // BIND_AUTO_CREATE creates the service if it is not running. The boolean result is
                // kept for onDestroy.
                isBleBound = bindService(Intent(this, BleService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
            }
            3 -> {
                isBleProBound = bindService(Intent(this, BleProService::class.java), mProServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    /**
     * Has two independent parts. The first sends the single program given by "type" and "bean".
     * The second either queues saved records from "ids" and starts the first one, or adds one
     * progress row for the single program.
     */
    private fun initData() {
        if (intent.hasExtra("type") && intent.hasExtra("bean")) {
            // A missing or unknown type (the default is 0) matches no branch in sendData, so
            // nothing is sent.
            val type = intent.getIntExtra("type", 0)
            val bean = intent.getStringExtra("bean")!!
            val isGif = intent.getBooleanExtra("isGif", false)
            // When "template_type" is absent, the value 1 makes a type-4 program go to
            // sendTemplate with the text on top.
            var template_type = 1
            if (intent.hasExtra("template_type")) {
                template_type = intent.getIntExtra("template_type", 1)
            }
            sendData(type, bean, isGif, template_type)
        }
        if (intent.hasExtra("ids")) {
            // Splits the ids on commas and drops trailing empty entries; for example "3,7," gives
            // ["3","7"]. Each id is later parsed with toLong, so an entry that is not a number
            // throws.
            val ids = intent.getStringExtra("ids")?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()!!
            // Records come from one of three tables: LedShowBean for control launches,
            // LedSpeechBean2 or LedSpeechBean for speech launches depending on
            // Constant.isSecondSpeechShow, and LedBean otherwise. The first two are copied field
            // by field into a LedBean so sendHistory handles one type.
            if (intent.hasExtra("control")) {
                for (i in ids.indices) {
                    // LitePal.find is given the parsed id. The copy below unwraps ledShowBean.id
                    // with !!, so the record must have an id.
                    val ledShowBean = LitePal.find(LedShowBean::class.java, ids[i].toLong())
                    val ledBean = LedBean()
                    ledBean.id = ledShowBean.id!!
                    ledBean.background = ledShowBean.background
                    ledBean.date = ledShowBean.date
                    ledBean.isGif = ledShowBean.isGif
                    ledBean.proId = ledShowBean.proId
                    ledBean.screen = ledShowBean.screen
                    ledBean.type = ledShowBean.type
                    idList.add(ledBean)
                    // The row label is the name string followed by proId. Queued rows start in
                    // state 3, and sendHistory moves a row to 4 when its turn comes.
                    mList.add(SendShowBean(getString(R.string.name) + ledShowBean.proId, 3, 0, ledShowBean.proId))
                }
            } else if (intent.hasExtra("speech")) {
                if (Constant.isSecondSpeechShow) {
                    for (i in ids.indices) {
                        // In the second speech mode records are read from LedSpeechBean2, and the
                        // stored name becomes the row label.
                        val ledShowBean = LitePal.find(LedSpeechBean2::class.java, ids[i].toLong())
                        val ledBean = LedBean()
                        ledBean.id = ledShowBean.id!!
                        ledBean.background = ledShowBean.background
                        ledBean.date = ledShowBean.date
                        ledBean.isGif = ledShowBean.isGif
                        ledBean.proId = ledShowBean.proId
                        ledBean.screen = ledShowBean.screen
                        ledBean.type = ledShowBean.type
                        idList.add(ledBean)
                        mList.add(SendShowBean(ledShowBean.name, 3, 0, ledShowBean.proId))
                    }
                } else {
                    for (i in ids.indices) {
                        // In the first speech mode records are read from LedSpeechBean, again
                        // labelled with the stored name.
                        val ledShowBean = LitePal.find(LedSpeechBean::class.java, ids[i].toLong())
                        val ledBean = LedBean()
                        ledBean.id = ledShowBean.id!!
                        ledBean.background = ledShowBean.background
                        ledBean.date = ledShowBean.date
                        ledBean.isGif = ledShowBean.isGif
                        ledBean.proId = ledShowBean.proId
                        ledBean.screen = ledShowBean.screen
                        ledBean.type = ledShowBean.type
                        idList.add(ledBean)
                        mList.add(SendShowBean(ledShowBean.name, 3, 0, ledShowBean.proId))
                    }
                }
            } else {
                for (i in ids.indices) {
                    // Plain launches already store LedBean, so the record is queued without a
                    // copy.
                    val ledBean = LitePal.find(LedBean::class.java, ids[i].toLong())
                    idList.add(ledBean)
                    mList.add(SendShowBean(getString(R.string.name) + ledBean.proId, 3, 0, ledBean.proId))
                }
            }
            // Refreshes the list once after all rows are added and then starts only the first
            // record. bleData and sendFail chain the others one by one.
            sendAdapter!!.notifyDataSetChanged()
            if (idList.size > 0) {
                // sendPosition is still 0 here, so the queue starts at the first id.
                sendHistory(idList[sendPosition])
            }
        } else {
            // Single-program mode: the row uses "pro_id" (default 1) and the optional "name". It
            // starts in state 4, because the send was already started above.
            val id = intent.getIntExtra("pro_id", 1)
            val name = if (intent.hasExtra("name")) {
                intent.getStringExtra("name")!!
            } else {
                ""
            }
            if (name.isNotEmpty()) {
                mList.add(SendShowBean(name, 4, 0, id))
            } else {
                mList.add(SendShowBean(getString(R.string.name) + id, 4, 0, id))
            }
            sendAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Starts one queued record: marks the transfer as running, builds and sends its packets, marks
     * its row as state 4 and refreshes the waiting count. Example: with 5 records and sendPosition
     * 1, the label shows 5 - 1 - 1 = 3 waiting; for the last record it shows the zero text.
     */
    fun sendHistory(ledBean: LedBean) {
        isSend = true
        if (ledBean.type == 4) {
            // Template records keep their layout variant inside the stored JSON, so the type field
            // is read from it and passed on as template_type. Other types use the default of 1.
            val templateLocationBean = Gson().fromJson(ledBean.date, TemplateLocationBean::class.java)
            sendData(ledBean.type, ledBean.date, ledBean.isGif, templateLocationBean.type)
        } else {
            sendData(ledBean.type, ledBean.date, ledBean.isGif)
        }
        // The row is marked after sendData returns. The builders run synchronously on this thread
        // and only hand the packets to the transport.
        mList[sendPosition].state = 4
        sendAdapter!!.notifyItemChanged(sendPosition)
        findViewById<TextView>(R.id.tv_send_wait).text = if ((idList.size-sendPosition) - 1 > 0)
            getString(R.string.wait_send) + ((idList.size-sendPosition) - 1)
        else
            getString(R.string.wait_send_article_zero)
    }

    /**
     * Dispatches by content type: 1 text, 2 picture, 3 GIF, 4 template, 5 graffiti, 6 animal.
     * Template layouts are chosen by template_type: 3, 4 and 7 are text-only, 5 and 6 mix text
     * with a picture, 8 is a clock above a picture, and any other value goes to the two-region
     * sendTemplate.
     */
    private fun sendData(type: Int, data: String, isGif: Boolean = false, template_type: Int = 1) {
        when (type) {
            1 -> {
                sendText(data)
            }

            2 -> {
                sendPicture(data)
            }

            3 -> {
                sendGIF(data)
            }

            5 -> {
                // Graffiti is always read from a file path, because isAsset is passed as false.
                sendGraffiti(false, data)
            }

            4 -> {
                //模版
                when {

                    template_type == 3 -> {
                        sendTemplateText(data)
                    }

                    template_type == 4 -> {
                        sendTemplateTexts(data)
                    }

                    template_type == 5 -> {
                        sendTemplateFive(data, isGif)
                    }

                    template_type == 6 -> {
                        sendTemplateSix(data, isGif)
                    }

                    template_type == 7 -> {
                        sendTemplateSevenText(data)
                    }

                    template_type == 8 -> {
                        sendTemplateTime(data, isGif)
                    }

                    else -> {
                        // Values 1 and 2 select whether the text strip sits above or below the
                        // image; see sendTemplate.
                        sendTemplate(data, isGif, template_type)
                    }

                }
            }

            6 -> {
                //动物
                if (isGif) {
                    val animalLocationBean = Gson().fromJson(data, AnimalLocationBean::class.java)
                    // An animal record uses the same JSON for both cases: sendGIF reads gif_path
                    // from it, while sendPicture reads picture_path.
                    sendGIF(data)
                } else {
                    sendPicture(data)
                }
            }

        }
    }


    /**
     * 关闭dialog
     */
    private fun closeDialog(home: Boolean) {
        // The dialog is built once and reused, so its title text is set only on the first call;
        // later calls update the tip text and show it again.
        if (mDialog == null) {
            // Inflated with a null parent, so the size comes only from setWidthAndHeight below.
            closeView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            // Width is the screen width minus 76 dp and height is 174 dp. setCancelable(false)
            // makes the dialog close only through its two buttons.
            mDialog = CommonDialog.Builder(this)
                .setContentView(closeView!!)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76f),
                    DensityUtils.dip2px(this, 174f)
                ).setCancelable(false).show()
            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            // The tip text depends on whether confirming will also navigate home.
            closeView?.findViewById<TextView>(R.id.tv_dialog_tip)
                ?.setText(if (home) R.string.stop_send_to_home else R.string.stop_send_show)
            closeView?.findViewById<TextView>(R.id.tv_dialog_title)?.setText(R.string.tip)
        } else {
            closeView?.findViewById<TextView>(R.id.tv_dialog_tip)
                ?.setText(if (home) R.string.stop_send_to_home else R.string.stop_send_show)
            mDialog?.show()
        }

        // Both listeners are set again on every call. The confirm lambda captures this call's home
        // value, so a reused dialog always acts on the latest request.
        closeView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            mDialog?.dismiss()
        }


        // Confirm stops every transport that exists, without checking which one is active, then
        // navigates when home is true, and finishes in both cases.
        closeView?.findViewById<TextView>(R.id.tv_dialog_confirm)?.setOnClickListener {
            mDialog?.dismiss()
            // Only the UDP sender is fetched through its static accessor. The BLE services are
            // stopped only if their bindings delivered an instance.
            if (UDPBuild.getUdpBuild() != null) {
                UDPBuild.getUdpBuild()?.cancelSend()
            }
            if (bleService != null) {
                bleService?.cancelSend()
            }
            if (bleProService != null) {
                bleProService?.cancelSend()
            }

            // Navigation target matches the close button in findView: SpeechShowActivity for
            // speech launches, otherwise MainActivity with the home and control flags.
            if (home) {
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this, SpeechShowActivity::class.java))
                } else {
                    startActivity(
                        Intent(
                            this,
                            com.yj.led.MainActivity::class.java
                        ).putExtra(
                            "home", true
                        ).putExtra("control", intent.hasExtra("control"))
                    )
                }
            }
            finish()
        }
    }
    /**
     * 文字类型的发送
     */
    private fun sendText(data: String) {
        // An empty description returns before building anything. totalPackage keeps its old value
        // and no progress callback arrives for this record.
        if (data.isEmpty()) {
            return
        }
        //转化bean类
        val textBean: TextLocationBean = Gson().fromJson(data, TextLocationBean::class.java)
        //样式-动态效果
        val infoAnimateBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean =
            SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        // Only one animation style is filled in. Left scrolling sets model_continue and
        // size_interval; otherwise the static style sets time_stay and model_normal. The other
        // pair is left at its default.
        infoAnimateBean.speed = textBean.speed
        if (textBean.isLeft) {
            infoAnimateBean.model_continue = "left"
            infoAnimateBean.size_interval = textBean.interval
        } else {
            //滞留时间
            infoAnimateBean.time_stay = textBean.time_stay
            infoAnimateBean.model_normal = textBean.model_normal
        }
        //样式-图框
        val infoBorderBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean =
            SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        //边框样式
        infoBorderBean.fixed_value = textBean.fixed
        //内容区
        val listItemBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean =
            SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // With type_bg 1 the text is sent as white (0xffffff) whatever textColor holds. Other
        // backgrounds keep the chosen colour.
        listItemBean.color = if ((textBean.type_bg == 1)) {
            0xffffff
        } else {
            textBean.textColor
        }
        listItemBean.size = textBean.textSize
        listItemBean.font = textBean.textFont
        //横向对齐方式
        listItemBean.align_horizontal = textBean.a_horizontal

        //纵方向对齐方式
        listItemBean.align_vertical = textBean.a_vertical
        // The item type depends only on whether a font name is set: no font gives "text", any font
        // gives "text_pic".
        listItemBean.type_item = if (textBean.textFont.isNullOrEmpty()) {
            "text"
        } else {
            "text_pic"
        }
        listItemBean.info_animate = infoAnimateBean
        listItemBean.info_border = infoBorderBean
        listItemBean.rotate = textBean.rotate

        // dazzleType 0 sends the text as one string. 3 sends lineText as one coloured entry per
        // line. Any other value cuts text into coloured chunks of dazzleType characters.
        if (textBean.dazzleType != 0) {
            listItemBean.list_text = if (textBean.dazzleType == 3) {
                makeTextListText(textBean.lineText, textBean.color).toMutableList()
            } else {
                makeListText(textBean.text, textBean.dazzleType, textBean.color).toMutableList()
            }
        } else {
            listItemBean.text = textBean.text
        }

        //区域数据包
        val listItems: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean> =
            ArrayList()
        // The text region has exactly one item and covers the whole screen from the default
        // origin.
        listItems.add(listItemBean)

        //区域数据信息
        val infoPosBean: SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean =
            SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        // The region size follows the current screen size kept in Constant.
        infoPosBean.w = Constant.screenWidth
        infoPosBean.h = Constant.screenHeight
        //区域
        val listRegionBean: SendTextBean.PktsProgramBean.ListRegionBean =
            SendTextBean.PktsProgramBean.ListRegionBean()
        listRegionBean.list_item = listItems.toMutableList()
        listRegionBean.info_pos = infoPosBean


        //区域集合
        val listRegions: MutableList<SendTextBean.PktsProgramBean.ListRegionBean> =
            ArrayList()
        listRegions.add(listRegionBean)

        //背景设置
        if (textBean.type_bg != 0) {
            //图片数据
            val listBgItems: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean> =
                ArrayList()
            // Any failure while building the background is printed and swallowed. The background
            // region is still added, with an empty item list, and the text is sent anyway.
            try {
                val listBgItemBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
                //是否为gif
                if (textBean.isGif) {
                    // For "tc" devices without repetition, the original GIF bytes go through
                    // tcGif, which re-encodes only when the frame size differs from the screen.
                    // The result is compressed and stored as zip_gif.
                    if ("tc" == Constant.dev_model && !textBean.isRepeat) {
                        //直接压缩图片
                        val bgData = tcGif(true, true, textBean.path)
                        val zipData = ZLibUtils.compress(bgData)
                        val fileData = (Base64.encodeToString(
                            BitmapUtils.getPictureSize(
                                bgData.size,
                                zipData
                            ), Base64.NO_WRAP
                        ))
                        listBgItemBean.zip_gif = fileData
                    } else {
                        // Other cases decode frame by frame. read must return 0 for any frames to
                        // be used; otherwise every list stays empty and an empty image is
                        // compressed.
                        val decoderUtils = GifDecoderUtils()
                        val read = decoderUtils.read(assets.open(textBean.path))
                        val bmpList = ArrayList<ByteArray>()
                        val listTime = java.util.ArrayList<Int>()
                        val bitmaps = ArrayList<Bitmap>()
                        if (read == 0) {
                            val frames = decoderUtils.frames
                            val size = frames.size
                            for (index in 0 until size) {
                                // Each frame delay is divided by 8 with integer division; for
                                // example, a delay of 100 becomes 12.
                                listTime.add(frames[index].delay / 8)
                                // With isRepeat, each frame goes through PictureUtils.repeatGif
                                // before any further step; otherwise the frame is used as decoded.
                                val bit: Bitmap = if (textBean.isRepeat) {
                                    val gifBitmap = frames[index].image
                                    PictureUtils.repeatGif(gifBitmap)
                                } else {
                                    frames[index].image
                                }
                                //tc 设备直接存bitmap
                                if ("tc" == Constant.dev_model && textBean.isRepeat) {
                                    bitmaps.add(bit)
                                } else {
                                    bmpList.add(
                                        BitmapUtils.save(
                                            PictureUtils.scaleImage(
                                                bit,
                                                Constant.screenWidth,
                                                Constant.screenHeight
                                            )
                                        )
                                    )
                                }
                            }
                        }

                        // createGif multiplies the delays by 8 again, so 100 becomes 12 and then
                        // 96 in the rebuilt GIF.
                        if ("tc" == Constant.dev_model && textBean.isRepeat) {
                            val bgData = createGif(bitmaps, listTime)
                            val zipData = ZLibUtils.compress(bgData)
                            val fileData = (Base64.encodeToString(
                                BitmapUtils.getPictureSize(
                                    bgData.size,
                                    zipData
                                ), Base64.NO_WRAP
                            ))
                            listBgItemBean.zip_gif = fileData
                        } else {
                            // Joins all frames into one buffer in two passes, first summing the
                            // sizes and then copying. Three frames of 1000 bytes become one
                            // 3000-byte array with copies at offsets 0, 1000 and 2000.
                            var index = 0
                            for (i in bmpList) {
                                index += i.size
                            }
                            val bgData = ByteArray(index)
                            index = 0
                            for (i in bmpList) {
                                System.arraycopy(i, 0, bgData, index, i.size)
                                index += i.size
                            }
                            //绑定数据
                            val zipData = ZLibUtils.compress(bgData)
                            val fileData = (Base64.encodeToString(
                                BitmapUtils.getPictureSize(
                                    bgData.size,
                                    zipData
                                ), Base64.NO_WRAP
                            ))
                            listBgItemBean.zip_bmp = fileData
                        }
                        // The per-frame delays are attached in both GIF sub-cases, including the
                        // one that also carries zip_gif.
                        listBgItemBean.delay_frame = listTime
                    }
                    listBgItemBean.isGif = 1
                } else {
                    // A still background is repeated without scaling when isRepeat is set, and
                    // scaled to the screen otherwise. The decode stream is closed by use.
                    val bitmap = if (textBean.isRepeat) {
                        val bgData = PictureUtils.repeatGif(
                            assets.open(textBean.path).use { BitmapFactory.decodeStream(it) }
                        )
                        BitmapUtils.save(bgData)
                    } else {
                        val bgData = PictureUtils.scaleImage(
                            assets.open(textBean.path).use { BitmapFactory.decodeStream(it) },
                            Constant.screenWidth,
                            Constant.screenHeight
                        )
                        BitmapUtils.save(bgData)
                    }
                    //绑定数据
                    val zipData = ZLibUtils.compress(bitmap)
                    val fileData = (Base64.encodeToString(
                        BitmapUtils.getPictureSize(
                            bitmap.size,
                            zipData
                        ), Base64.NO_WRAP
                    ))
                    listBgItemBean.zip_bmp = fileData
                    // data_save 0 is set only for a still background item.
                    listBgItemBean.data_save = 0
                }
                listBgItems.add(listBgItemBean)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            //区域数据信息
            val bgInfoPosBean: SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean =
                SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
            bgInfoPosBean.w = Constant.screenWidth
            bgInfoPosBean.h = Constant.screenHeight
            //区域
            val bgListRegionBean: SendTextBean.PktsProgramBean.ListRegionBean =
                SendTextBean.PktsProgramBean.ListRegionBean()
            // The background region carries the same type_bg value that is written to the program
            // properties below.
            bgListRegionBean.background = textBean.type_bg
            bgListRegionBean.list_item = listBgItems.toMutableList()
            bgListRegionBean.info_pos = bgInfoPosBean
            listRegions.add(bgListRegionBean)
        }

        //区域属性
        val propertyProBean: SendTextBean.PktsProgramBean.PropertyProBean =
            SendTextBean.PktsProgramBean.PropertyProBean()
        //宽
        propertyProBean.width = Constant.screenWidth
        //高
        propertyProBean.height = Constant.screenHeight
        //颜色类型
        propertyProBean.type_color = Constant.typeColor
        //支持背景图片的类型
        propertyProBean.type_bg = textBean.type_bg
        // Every builder in this class sends gray 4. type_pro is 4 for control launches and 0
        // otherwise; see getTypePro.
        propertyProBean.gray = 4
        propertyProBean.type_pro = getTypePro()
        // Only "tc" devices get send_gif_src 1. For other models the field keeps its default.
        if ("tc" == Constant.dev_model) {
            propertyProBean.send_gif_src = 1
        }
        //节目
        val pktsProgramBean: SendTextBean.PktsProgramBean =
            SendTextBean.PktsProgramBean()
        pktsProgramBean.list_region = listRegions
        pktsProgramBean.property_pro = propertyProBean
        // The program id comes from the location JSON, not from the intent.
        pktsProgramBean.id_pro = textBean.pro_id
        //发送数据
        val sendTextBean: SendTextBean = SendTextBean()
        sendTextBean.pkts_program = pktsProgramBean
        val sendData = Gson().toJson(sendTextBean)
        //开始发送
        val sendDatas =
            PacketDateUtils.toPacket(CmdUtils.parseJson(sendData, Constant.snoLength))
        totalPackage = sendDatas.size
        sendData(sendDatas)
    }

    /**
     * Splits text into ListTextBean chunks, each with a colour picked from a comma-separated list
     * of colorArray indices. dazzleType 1 gives one character per chunk; larger values give chunks
     * of that many visible characters, with line breaks attached to the chunk before them.
     */
    private fun makeListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        // The colour list is split like the ids, for example "0,3,4" becomes ["0","3","4"]. Each
        // entry is parsed with toInt, so a non-numeric entry throws.
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        var colorInt = 0
        // One character per chunk. A chunk's colour index advances only after a non-newline
        // character, so a "\n" takes the next character's colour and uses up no entry. Example:
        // "ab\nc" with "1,2,3" colours a, b, \n and c with indices 1, 2, 3 and 3.
        if (dazzleType == 1) {
            var i = 0
            var k = dazzleType
            while (i < text.length) {
                ja =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val sub = text.substring(i, k)
                ja.text = sub
                // An index past the end of the colour list, or a value outside colorArray, falls
                // back to colorArray[0].
                ja.color = if (colorInt >= 0 && colorInt < ss.size) {
                    val parseInt = ss[colorInt].toInt()
                    if (parseInt in colorArray.indices) {
                        colorArray[ss[colorInt].toInt()]
                    } else {
                        colorArray[0]
                    }
                } else {
                    colorArray[0]
                }
                list.add(ja)
                colorInt += if (sub != "\n") 1 else 0
                i = k
                k += dazzleType
            }
        } else {
            // Multi-character mode. A chunk starts with dazzleType characters and then grows until
            // it has dazzleType visible characters (newlines not counted). Newlines right after it
            // are absorbed, and the final character is dropped again if it was not needed.
            var colorIndex = 0
            var i = 0
            var j = dazzleType
            while (i < text.length) {
                ja =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                // When fewer than dazzleType characters remain, the rest of the text becomes the
                // last chunk and the loop ends.
                if (i + dazzleType > text.length) {
                    text2 = text.substring(i, text.length)
                    i = text.length
                } else {
                    text2 = text.substring(i, j)
                    if (j < text.length) {
                        // Keep growing the segment while it is short or the next character is a line break
                        var extend = if (text2.replace("\n", "").length == dazzleType) {
                            val tempStr = text.substring(j, j + 1)
                            tempStr.endsWith("\n")
                        } else {
                            true
                        }
                        while (extend) {
                            if (j < text.length) {
                                j++
                                text2 = text.substring(i, j)
                                // Stops once the chunk has enough visible characters and does not
                                // end in "\n". If dropping the last added character still leaves
                                // exactly dazzleType visible characters, that character is given
                                // back to the next chunk.
                                extend = !(text2.replace("\n", "").length >= dazzleType && !text2.endsWith("\n"))
                                if (!extend) {
                                    val tempText = text.substring(i, j - 1)
                                    if (tempText.replace("\n", "").length == dazzleType) {
                                        j -= 1
                                    }
                                    text2 = text.substring(i, j)
                                }
                            } else {
                                text2 = text.substring(i, text.length)
                                extend = false
                            }
                        }
                    }
                    // Worked example with dazzleType 2 and "ab\ncd": the first chunk grows to
                    // "ab\nc", backs off to "ab\n", and the next one is "cd".
                    i = j
                    j += dazzleType
                }
                ja.text = text2
                // Chunks take colours in list order. Once the last colour is reached it repeats,
                // so three chunks with "1,2" get indices 1, 2 and 2.
                ja.color = colorArray[ss[colorIndex].toInt()]
                list.add(ja)
                if (colorIndex < ss.size - 1) {
                    colorIndex++
                }
            }
        }
        return list
    }

    /**
     * Builds one entry per comma-separated line of text, appending "\n" to each line. An entry
     * that is itself "\n" stays a bare line break coloured colorArray[0] and uses up no colour
     * entry.
     */
    private fun makeTextListText(
        text: String,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        var newLineNum = 0// Line-break entries seen so far; they take no entry from the colour list
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val array1: Array<String> =
            text.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in array1.indices) {
            ja = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            ja.text =
                array1[i] + (if (array1[i] == "\n") "" else "\n")
            // Example: text "Hi,\n,Yo" with colours "1,2" gives "Hi\n" with index 1, "\n" with
            // colorArray[0], and "Yo\n" with ss[2 - 1], which is index 2.
            ja.color = if (array1[i] == "\n") {
                newLineNum++
                colorArray[0]
            } else {
                colorArray[ss[i - newLineNum].toInt()]
            }
            list.add(ja)
        }
        return list
    }

    /**
     * Same chunking and colour order as makeListText, but builds SendTemplateBean's ListTextBean.
     * In one-character mode the colour index is used directly, so the colour list must have an
     * entry for each visible character, and each entry must be a valid colorArray index.
     */
    private fun makeTemplateListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        var ja: SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var colorInt = 0
        if (dazzleType == 1) {
            var i = 0
            var k = dazzleType
            while (i < text.length) {
                ja =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val sub = text.substring(i, k)
                ja.text = sub
                ja.color = colorArray[ss[colorInt].toInt()]
                list.add(ja)
                colorInt += if (sub != "\n") 1 else 0
                i = k
                k += dazzleType
            }
        } else {
            var colorIndex = 0
            var i = 0
            var j = dazzleType
            while (i < text.length) {
                ja =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                if (i + dazzleType > text.length) {
                    text2 = text.substring(i, text.length)
                    i = text.length
                } else {
                    text2 = text.substring(i, j)
                    if (j < text.length) {
                        // Keep growing the segment while it is short or the next character is a line break
                        var extend = if (text2.replace("\n", "").length == dazzleType) {
                            val tempStr = text.substring(j, j + 1)
                            tempStr.endsWith("\n")
                        } else {
                            true
                        }
                        while (extend) {
                            if (j < text.length) {
                                j++
                                text2 = text.substring(i, j)
                                // Same stop-and-back-off step as in makeListText, so both builders
                                // cut text at the same places.
                                extend = !(text2.replace("\n", "").length >= dazzleType && !text2.endsWith("\n"))
                                if (!extend) {
                                    val tempText = text.substring(i, j - 1)
                                    if (tempText.replace("\n", "").length == dazzleType) {
                                        j -= 1
                                    }
                                    text2 = text.substring(i, j)
                                }
                            } else {
                                text2 = text.substring(i, text.length)
                                extend = false
                            }
                        }
                    }
                    i = j
                    j += dazzleType
                }
                ja.text = text2
                // Colours advance once per chunk and stick at the last entry, as in makeListText.
                ja.color = colorArray[ss[colorIndex].toInt()]
                list.add(ja)
                if (colorIndex < ss.size - 1) {
                    colorIndex++
                }
            }
        }
        return list
    }

    /**
     * Template version of makeTextListText: one entry per comma-separated line, with "\n" appended
     * unless the entry is a bare line break.
     */
    private fun makeTemplateListTexts(
        text: String,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        val array: Array<String> = text.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var k = 0 // line-break entries seen so far
        for (i in array.indices) {
            ja =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            ja.text = array[i] + (if (array[i] == "\n") "" else "\n")
            // Line-break entries get colorArray[0], and k shifts later entries back so they use
            // the next unused colour; "A,\n,B" with "1,2" colours A with index 1 and B with index
            // 2.
            ja.color = if (array[i] == "\n") {
                k++
                colorArray[0]
            } else {
                colorArray[ss[i - k].toInt()]
            }
            list.add(ja)
        }
        return list
    }

    /**
     * Sends one still picture filling the whole screen, with the same left-scroll or static
     * animation choice as the text items.
     */
    private fun sendPicture(data: String) {
        if (data.isEmpty()) return
        val pictureBitmapBean = Gson().fromJson(data,PictureLocationBean::class.java)

        // A path starting with "location_res/" is opened from assets. Any other path must exist as
        // a file; if it does not, a toast is shown and the activity finishes without sending.
        val isAsset = pictureBitmapBean.picture_path.startsWith("location_res/")
        if (!isAsset && File(pictureBitmapBean.picture_path).exists().not()){
            ToastUtil.showToast(this, R.string.get_source_fail)
            finish()
            return
        }

        val inputStream = if (isAsset){
            assets.open(pictureBitmapBean.picture_path)
        }else {
            FileInputStream(pictureBitmapBean.picture_path)
        }
        // Scale to the screen size, zlib-compress and Base64-encode together with the size data
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        val bitmap2 =PictureUtils.scaleImage(bitmap, Constant.screenWidth, Constant.screenHeight)
        val bmpBytes = BitmapUtils.save(bitmap2)
        val zLibBytes = ZLibUtils.compress(bmpBytes)
        val sizeBytes = BitmapUtils.getPictureSize(bmpBytes.size, zLibBytes)
        val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)

        val listItem = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
            val infoAnimate = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
            infoAnimate.speed = pictureBitmapBean.speed
            if (pictureBitmapBean.isLeft){
                infoAnimate.model_continue = "left"
                infoAnimate.size_interval = pictureBitmapBean.interval
            }else{
                infoAnimate.time_stay = (pictureBitmapBean.time_stay)
                infoAnimate.model_normal = pictureBitmapBean.model_normal
            }
            val infoBorder = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            infoBorder.fixed_value = pictureBitmapBean.fixed

            listItem.zip_bmp =sBmp
            listItem.info_animate = infoAnimate
            listItem.info_border = infoBorder
        val listItems = ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
            listItems.add(listItem)
        val propertyPro = SendPictureBean.PktsProgramBean.PropertyProBean()
        propertyPro.width =Constant.screenWidth
        propertyPro.height =Constant.screenHeight
        // For pictures type_color is fixed at 3 and play_loop at 1, where text and templates send
        // Constant.typeColor.
        propertyPro.type_color = 3
        propertyPro.play_loop = 1
        propertyPro.gray = 4
        propertyPro.type_pro = getTypePro()
        if ("tc"==Constant.dev_model){
            propertyPro.send_gif_src = 1
        }
        val  infoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
            infoPos.w = (Constant.screenWidth)
            infoPos.h = (Constant.screenHeight)
        val listRegions= ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean>()
        val listRegion =SendPictureBean.PktsProgramBean.ListRegionBean()
            listRegion.list_item = (listItems)
            listRegion.info_pos =(infoPos)

            listRegions.add(listRegion)

        val pktsProgram =SendPictureBean.PktsProgramBean()
            pktsProgram.id_pro = pictureBitmapBean.pro_id
            pktsProgram.property_pro = propertyPro
            pktsProgram.list_region = listRegions

        val sendPictureBean = SendPictureBean()
            sendPictureBean.pkts_program = (pktsProgram)

        val json =Gson().toJson(sendPictureBean)
        val list =PacketDateUtils.toPacket(CmdUtils.parseJson(json,Constant.snoLength))
        totalPackage = list.size
        sendData (list)
    }


    /**
     * Same packet layout as sendPicture, but whether the path is an asset is decided by the
     * caller, and the bitmap is scaled with PictureUtils.scaleImage2.
     */
    private fun sendGraffiti(isAsset: Boolean,data: String) {
        if (data.isEmpty()) return
        val pictureBitmapBean = Gson().fromJson(data,PictureLocationBean::class.java)
        // With isAsset false a missing file ends the activity with a toast before anything is
        // sent. With isAsset true no existence check is made.
        if (!isAsset &&File(pictureBitmapBean.picture_path).exists().not()){
            ToastUtil.showToast(this, R.string.get_source_fail)
            finish()
            return
        }
        val inputStream = if (isAsset){
            assets.open(pictureBitmapBean.picture_path)
        }else {
            FileInputStream(pictureBitmapBean.picture_path)
        }
        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        // The bitmap is fitted to the screen with scaleImage2 instead of scaleImage; the rest of
        // the pipeline matches sendPicture.
        val bitmap2 =PictureUtils.scaleImage2(bitmap, Constant.screenWidth, Constant.screenHeight)
        val bmpBytes = BitmapUtils.save(bitmap2)
        val zLibBytes = ZLibUtils.compress(bmpBytes)
        val sizeBytes = BitmapUtils.getPictureSize(bmpBytes.size, zLibBytes)
        val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)
        val listItem = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
            val infoAnimate = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
            infoAnimate.speed = pictureBitmapBean.speed
            if (pictureBitmapBean.isLeft){
                infoAnimate.model_continue = "left"
                infoAnimate.size_interval = pictureBitmapBean.interval
            }else{
                infoAnimate.time_stay = (pictureBitmapBean.time_stay)
                infoAnimate.model_normal = pictureBitmapBean.model_normal
            }
            val infoBorder = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            infoBorder.fixed_value = pictureBitmapBean.fixed

            listItem.zip_bmp =sBmp
            listItem.info_animate = infoAnimate
            listItem.info_border = infoBorder
        val listItems = ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
            listItems.add(listItem)
        val propertyPro = SendPictureBean.PktsProgramBean.PropertyProBean()
        propertyPro.width =Constant.screenWidth
        propertyPro.height =Constant.screenHeight
        propertyPro.type_color = 3
        propertyPro.play_loop = 1
        propertyPro.gray = 4
        propertyPro.type_pro = getTypePro()
        if ("tc"==Constant.dev_model){
            propertyPro.send_gif_src = 1
        }
        val  infoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
            infoPos.w = (Constant.screenWidth)
            infoPos.h = (Constant.screenHeight)
        val listRegions= ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean>()
        val listRegion =SendPictureBean.PktsProgramBean.ListRegionBean()
            listRegion.list_item = (listItems)
            listRegion.info_pos =(infoPos)
            listRegions.add(listRegion)
        val pktsProgram =SendPictureBean.PktsProgramBean()
            pktsProgram.id_pro = pictureBitmapBean.pro_id
            pktsProgram.property_pro = propertyPro
            pktsProgram.list_region = listRegions

        val sendPictureBean = SendPictureBean()
            sendPictureBean.pkts_program = (pktsProgram)
        val json =Gson().toJson(sendPictureBean)
        val list =PacketDateUtils.toPacket(CmdUtils.parseJson(json,Constant.snoLength))
        totalPackage = list.size
        sendData (list)
    }

    // 读取json数据的gif
    private fun  sendGIF(data:String){
        // Sends a full-screen animation in one of two formats. "tc" devices get the GIF file
        // itself as zip_gif. Other devices get every frame as a saved bitmap joined into one
        // zip_bmp, plus a delay_frame list.
        if (data.isEmpty()) return
        val gifBean = Gson().fromJson(data,AnimalLocationBean::class.java)
        // Asset detection uses the same "location_res/" prefix as sendPicture.
        val isAsset = gifBean.gif_path.startsWith("location_res/")

        if (!isAsset && File(gifBean.gif_path).exists().not()){
            ToastUtil.showToast(this, R.string.get_source_fail)
            finish()
            return
        }
        val gifUtils: GifDecoderUtils
        val inputStream : InputStream

        val listItemList = ArrayList<SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean>()

        if ("tc"==Constant.dev_model){
            // tcGif returns either the original GIF bytes or a re-encoded GIF, depending on
            // whether any frame differed from the screen size. Its length becomes the uncompressed
            // size in the header.
            val zLibBytes  = this.tcGif(isAsset,false, gifBean.gif_path)
            val zLibBytes2 = ZLibUtils.compress(zLibBytes)
            val sizeBytes = BitmapUtils.getPictureSize(zLibBytes.size, zLibBytes2)
            val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)

            val listItem = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem.zip_gif = sBmp
            listItemList.add(listItem)
        } else {
            gifUtils = GifDecoderUtils()

            inputStream = if (isAsset) assets.open(gifBean.gif_path)
                        else FileInputStream(gifBean.gif_path)

            if (isAsset.not() && File(gifBean.gif_path).exists().not()) {
                ToastUtil.showToast(this, R.string.get_source_fail)
                finish()
                return
            }

            // Frames are used only when read returns 0. Any other result leaves byteArrayS empty,
            // so a zero-length image is compressed and sent.
            val stateCode = gifUtils.read(inputStream)
            val byteArrayS = ArrayList<ByteArray>()
            val delay_frameList = ArrayList<Int>()

            if (stateCode == 0) {
                val frames = gifUtils.getFrames()
                for (i in frames.indices) {
                    val delay = frames[i].delay
                    // Delays are divided by 8 with integer division, matching the text background
                    // path; for example, 50 becomes 6.
                    delay_frameList.add(delay / 8)

                    val frameData = frames[i].image
                    // Each frame is placed on a screen-sized bitmap by PictureUtils.gifCenter
                    // before it is saved.
                    val bitmap = PictureUtils.gifCenter(frameData,  Constant.screenWidth, Constant.screenHeight)
                    val bytes = BitmapUtils.save(bitmap)
                    byteArrayS.add(bytes)
                }
            }
        
            // 最终图片的数据byte集合
            var gifTotalBytesLength = 0
            // Two-pass join of all frame buffers into one array, the same as in sendText.
            for (bitmapBytes in byteArrayS) {
                gifTotalBytesLength += bitmapBytes.size
            }
            val bytes = ByteArray(gifTotalBytesLength)
        
            var position = 0
            for (bitmapBytes in byteArrayS) {
                System.arraycopy(bitmapBytes, 0, bytes, position, bitmapBytes.size)
                position += bitmapBytes.size
            }
        
            val zLibBytes = ZLibUtils.compress(bytes)
            val sizeBytes = BitmapUtils.getPictureSize(bytes.size, zLibBytes)
            val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)

        
            val listItem = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem.zip_bmp = sBmp
            listItem.delay_frame = delay_frameList.toMutableList()
            listItemList.add(listItem)
        }

            // The loop count comes from the JSON, and type_bg is 3 for animations.
            val propertyPro = SendGifBean.PktsProgramBean.PropertyProBean()
            propertyPro.width =Constant.screenWidth
            propertyPro.height =Constant.screenHeight
            propertyPro.type_color = 3
            propertyPro.play_loop = gifBean.play_loop
            propertyPro.gray = 4
            propertyPro.type_bg = 3
            propertyPro.type_pro = getTypePro()
            if ("tc"==Constant.dev_model){
                propertyPro.send_gif_src = 1
            }
        val  infoPos = SendGifBean.PktsProgramBean.ListRegionBean.InfoPosBean()
            infoPos.x = 0
            infoPos.y = 0
            infoPos.w = (Constant.screenWidth)
            infoPos.h = (Constant.screenHeight)
        val listRegions= ArrayList<SendGifBean.PktsProgramBean.ListRegionBean>()
            val listRegion =
            SendGifBean.PktsProgramBean.ListRegionBean()
            listRegion.list_item = (listItemList)
            listRegion.info_pos =(infoPos)
            listRegions.add(listRegion)

            val pktsProgram =SendGifBean.PktsProgramBean()
            // The program id is read from the bean's pri_id field.
            pktsProgram.id_pro = gifBean.pri_id
            pktsProgram.property_pro = propertyPro
            pktsProgram.list_region = listRegions

            val sendGifBean = SendGifBean()
            sendGifBean.pkts_program = pktsProgram

        val json =Gson().toJson(sendGifBean )
        val list =PacketDateUtils.toPacket(CmdUtils.parseJson(json,Constant.snoLength))

        totalPackage = list.size
        sendData (list)
    }



    /**
     * Sends two regions: a text strip one quarter of the screen high and an image or GIF three
     * quarters high. With screen height 64, the text gets h 16 and the image h 48. Type 1 puts the
     * image at y 16 below the text; type 2 puts the text at y 48 below the image.
     */
    private fun sendTemplate(
        data: String,
        isGif: Boolean,
        template_type: Int//顺序，1：文字在上，2：文字在下
    ) {
        if (data.isEmpty()) return
        val gson = Gson()
        val templateBean = gson.fromJson(data, TemplateLocationBean::class.java)
        // textList[0] describes the text; textList[1] holds the image path and its animation
        // settings.
        var textLocation = templateBean.textList[0] as TextLocationBean
        val itemBean1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        itemBean1.speed = textLocation.speed
        if (textLocation.isLeft) {
            itemBean1.model_continue = "left"
            itemBean1.size_interval = textLocation.interval
        } else {
            itemBean1.time_stay = textLocation.time_stay
            itemBean1.model_normal = textLocation.model_normal
        }
        val itemBean2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        itemBean2.fixed_value = textLocation.fixed
        val itemBean3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        itemBean3.color = if (textLocation.type_bg == 1) { //透明背景，就把文字颜色改成白色，相当于空出来，才能透出背景
            0xFFFFFF
        } else {
            textLocation.textColor
        }

        itemBean3.size = textLocation.textSize
        itemBean3.font = textLocation.textFont
        itemBean3.align_horizontal = textLocation.a_horizontal
        itemBean3.align_vertical = textLocation.a_vertical
        itemBean3.type_item = if (textLocation.textFont.isNullOrEmpty()) "text" else "text_pic"
        itemBean3.info_animate = itemBean1
        itemBean3.info_border = itemBean2
        itemBean3.rotate = textLocation.rotate

        // Same text mode choice as sendText, using the template list builders.
        if (textLocation.dazzleType != 0) {
            itemBean3.list_text = if(textLocation.dazzleType==3){ //多行文字
                makeTemplateListTexts(textLocation.lineText, textLocation.color)
            } else {
                makeTemplateListText(textLocation.text, textLocation.dazzleType!!, textLocation.color).toMutableList()
            }

        } else {
            itemBean3.text = textLocation.text
        }

        val ss = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        ss.add(itemBean3)
        val typePos = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        typePos.w = Constant.screenWidth
        typePos.h = (Constant.screenHeight * 0.25).toInt()

        // The text region's y is set only for type 2. For every other value it stays at the top.
        if (template_type == 2) {
            typePos.y = (Constant.screenHeight * 0.75).toInt()
        }
        val itemBean = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean.list_item = ss.toMutableList()
        itemBean.info_pos = typePos

        val itemBean111 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val itemBean222 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        val itemBeancs = SendTemplateBean.PktsProgramBean.PropertyProBean()
        itemBeancs.width = Constant.screenWidth
        itemBeancs.height = Constant.screenHeight
        itemBeancs.type_color = Constant.typeColor
        itemBeancs.type_bg = 0
        itemBeancs.gray =4 //默认4发送给设备

        itemBeancs.type_pro = getTypePro() //获得节目
        if ("tc" == Constant.dev_model) {
            itemBeancs.send_gif_src = 1
        }

        // A still image is scaled to the full width and 75% of the height, so it fits its region
        // exactly.
        if (!isGif) {//图片
            textLocation = templateBean.textList[1] as TextLocationBean
            itemBean222.speed = textLocation.speed
            if (textLocation.isLeft) {
                itemBean222.model_continue = "left"
                itemBean222.size_interval = textLocation.interval
            } else {
                itemBean222.time_stay = textLocation.time_stay
                itemBean222.model_normal = textLocation.model_normal
            }
            val itemBeanii = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            itemBeanii.fixed_value = textLocation.fixed

            // An empty path returns here, after the text item is built, so nothing at all is sent
            // for this program.
            val bitmap = if (textLocation.path.isNullOrEmpty()) return else FileInputStream(textLocation.path).use { BitmapFactory.decodeStream(it) }

            val dstBmp = PictureUtils.scaleImage(
                bitmap,
                Constant.screenWidth,
                (Constant.screenHeight * 0.75).toInt()
            )
            val bs = BitmapUtils.save(dstBmp)
            val size = bs.size
            val bb1 = ZLibUtils.compress(bs)

            itemBean111.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(size, bb1), Base64.NO_WRAP)
            itemBean111.info_animate = itemBean222
            itemBean111.info_border = itemBeanii

        } else if (isGif) {
            textLocation = templateBean.textList[1] as TextLocationBean
            // "tc" devices get a re-encoded GIF whose frames partitionGif resized to width × 75%
            // of height. The size in the header is the GIF length before compression.
            if ("tc" == Constant.dev_model) {
                val size: Int
                var bytes: ByteArray?
                bytes = partitionGif(false, textLocation.path)
                size = bytes!!.size

                // 多帧压缩rgb值
                bytes = ZLibUtils.compress(bytes)
                itemBean111.zip_gif = Base64.encodeToString(BitmapUtils.getPictureSize(size, bytes), Base64.NO_WRAP)
            } else {
                val gifDecoder = GifDecoderUtils()
                val listt = ArrayList<ByteArray>()
                val listd = ArrayList<Int>()
                // An empty path ends the method without sending. A read status other than 0 leaves
                // the frame list empty.
                val status = if (textLocation.path.isNullOrEmpty()) return else gifDecoder.read(FileInputStream(File(textLocation.path)))
                if (status == 0) {
                    val list = gifDecoder.frames
                    for (i in list.indices) {
                        listd.add(list[i].delay / 8)
                        // Each frame is fitted to the image region with gifImage2 and saved, then
                        // all frames are joined as in sendGIF.
                        val bb = BitmapUtils.save(
                            PictureUtils.gifImage2(
                                list[i].image, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()
                            )
                        )
                        listt.add(bb)
                    }
                }

                var total = 0
                for (b in listt) total += b.size
                val data = ByteArray(total)
                var mergingPos = 0
                for (b in listt) {
                    System.arraycopy(b, 0, data, mergingPos, b.size)
                    mergingPos += b.size
                }
                val size = data.size
                val bb1 = ZLibUtils.compress(data)
                itemBean111.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(size, bb1), Base64.NO_WRAP)
                itemBean111.delay_frame = listd
            }
            // The GIF flag and loop count are set only for animations. A still image leaves
            // play_loop at its default.
            itemBean111.isGif = 1
            itemBeancs.play_loop = textLocation.play_loop
        }

        val ss2 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        ss2.add(itemBean111)
        val typePos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        typePos2.w = Constant.screenWidth
        typePos2.h = (Constant.screenHeight * 0.75).toInt()

        // The image region moves down only for type 1. For type 2 it stays at y 0 above the text.
        if (template_type == 1) {
            typePos2.y = (Constant.screenHeight * 0.25).toInt()
        }

        val itemBean2222 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean2222.list_item = ss2.toMutableList()
        itemBean2222.info_pos = typePos2

        val ss3 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Region order follows the layout from top to bottom: type 1 lists the text first, any
        // other value lists the image first.
        if (template_type == 1) {
            ss3.add(itemBean)
            ss3.add(itemBean2222)
        } else {
            ss3.add(itemBean2222)
            ss3.add(itemBean)
        }

        val dsa3 = SendTemplateBean.PktsProgramBean()
        dsa3.list_region = ss3
        dsa3.property_pro = itemBeancs
        dsa3.id_pro = templateBean.pro_id

        val dd =
            SendTemplateBean()
        dd.pkts_program = dsa3
        // The serialised tree goes through the same parseJson and toPacket steps as every other
        // builder, and the packet count becomes totalPackage.
        val json = gson.toJson(dd)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet!!.size
        sendData(packet)
    }

    

    /**
     * Builds a clock strip a quarter of the screen high at the top and an image or GIF filling the
     * lower three quarters. Unlike sendTemplate, the picture settings come from textList[0].
     */
    private fun sendTemplateTime(
        data: String,
        isGif: Boolean
    ) {
        if (data.isEmpty()) return
        val gson = Gson()
        val templateBean = gson.fromJson(data, TemplateLocationBean::class.java)
        var textLocation: TextLocationBean
        val itemBean1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // The clock item uses fixed settings, white colour and size 16, rather than values from
        // the location JSON.
        itemBean1.color = 0xFFFFFF //默认白色
        itemBean1.size = 16 //默认16
        itemBean1.type_item = "text_clock" //设置为文字时钟
        // The time placeholders are sent as literal text inside the clock item.
        itemBean1.text = "{hh}:{mm}:{ss}"

        val ss = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        ss.add(itemBean1)
        val typePos = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        typePos.w = Constant.screenWidth
        typePos.h = (Constant.screenHeight * 0.25).toInt()

        val itemBean = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean.list_item = ss.toMutableList()
        itemBean.info_pos = typePos

        val itemBean111 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val itemBean222 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        val itemBeancs = SendTemplateBean.PktsProgramBean.PropertyProBean()
        itemBeancs.width = Constant.screenWidth
        itemBeancs.height = Constant.screenHeight
        itemBeancs.type_color = Constant.typeColor
        itemBeancs.type_bg = 0
        itemBeancs.gray = 4 //默认4发送给设备

        itemBeancs.type_pro = getTypePro() //获得节目
        if ("tc" == Constant.dev_model) {
            itemBeancs.send_gif_src = 1
        }
        if (!isGif) {//图片
            // A still image is scaled to width × 75% of height, the same as in sendTemplate, but
            // its path is not checked for emptiness first.
            textLocation = templateBean.textList[0] as TextLocationBean
            itemBean222.speed = textLocation.speed
            if (textLocation.isLeft) {
                itemBean222.model_continue = "left"
                itemBean222.size_interval = textLocation.interval
            } else {
                itemBean222.time_stay = textLocation.time_stay
                itemBean222.model_normal = textLocation.model_normal
            }
            val itemBeanii = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            itemBeanii.fixed_value = textLocation.fixed

            val dstBmp = PictureUtils.scaleImage(
                FileInputStream(textLocation.path).use { BitmapFactory.decodeStream(it) },
                Constant.screenWidth,
                (Constant.screenHeight * 0.75).toInt()
            )
            val bs = BitmapUtils.save(dstBmp)
            val size = bs.size
            val bb1 = ZLibUtils.compress(bs)

            itemBean111.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(size, bb1), Base64.NO_WRAP)
            itemBean111.info_animate = itemBean222
            itemBean111.info_border = itemBeanii

        } else if (isGif) {
            textLocation = templateBean.textList[0] as TextLocationBean
            // Animated sources use the same two paths as sendTemplate: a re-encoded GIF for "tc",
            // decoded frames with delays otherwise.
            if ("tc" == Constant.dev_model) {
                val size: Int
                var bytes: ByteArray?
                bytes = partitionGif(false, textLocation.path)
                size = bytes!!.size

                // 多帧压缩rgb值
                bytes = ZLibUtils.compress(bytes)

                itemBean111.zip_gif = Base64.encodeToString(BitmapUtils.getPictureSize(size, bytes), Base64.NO_WRAP)
            } else {
                val gifDecoder = GifDecoderUtils()
                val listt = ArrayList<ByteArray>()
                val listd = ArrayList<Int>()
                val status = gifDecoder.read(FileInputStream( File(textLocation.path)))
                if (status == 0) {
                    val list = gifDecoder.frames
                    for (i in list.indices) {
                        listd.add(list[i].delay / 8)
                        val bb = BitmapUtils.save(
                            PictureUtils.gifImage2(
                                list[i].image, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()
                            )
                        )
                        listt.add(bb)
                    }
                }

                var total = 0
                for (b in listt) total += b.size
                val data = ByteArray(total)
                var mergingPos = 0
                for (b in listt) {
                    System.arraycopy(b, 0, data, mergingPos, b.size)
                    mergingPos += b.size
                }
                val size = data.size
                val bb1 = ZLibUtils.compress(data)
                itemBean111.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(size, bb1), Base64.NO_WRAP)
                itemBean111.delay_frame = listd
            }
            itemBean111.isGif = 1
            itemBeancs.play_loop = textLocation.play_loop
        }

        val ss2 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        ss2.add(itemBean111)
        val typePos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        typePos2.w = Constant.screenWidth
        typePos2.h = (Constant.screenHeight * 0.75).toInt()

        // The image region always starts at a quarter of the height, directly below the clock.
        typePos2.y = (Constant.screenHeight * 0.25).toInt()

        val itemBean2222 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean2222.list_item = ss2.toMutableList()
        itemBean2222.info_pos = typePos2

        val ss3 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        ss3.add(itemBean)
        ss3.add(itemBean2222)

        val dsa3 = SendTemplateBean.PktsProgramBean()
        dsa3.list_region = ss3
        dsa3.property_pro = itemBeancs
        dsa3.id_pro = templateBean.pro_id

        val dd =
            SendTemplateBean()
        dd.pkts_program = dsa3
        val json = gson.toJson(dd)
        // Logs the full program JSON, including the Base64 image data, before packing it.
        LogUtils.e("--------数据：$json")
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet!!.size
        sendData(packet)
    }

    //把模板数据拆成上中下三个文字区域并分包发送
    private fun sendTemplateText(data:String){
        if (data.isEmpty()){
            return
        }
        val gson         = Gson()
        val model        = gson.fromJson(data, TemplateLocationBean::class.java)

        //创建区域
        val core1 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            //位移速度
            speed = model.textList[0].speed
            if (model.textList[0].isLeft){
                model_continue  = "left"
                size_interval   = model.textList[0].interval
            }else{
                //停留时间
                time_stay  = model.textList[0].time_stay
                //停留模式
                model_normal = model.textList[0].model_normal
            }
        }
        val core =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value =  model.textList[0].fixed
        }


        val textTem = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()

        // Top strip item. White text replaces textColor when type_bg is 1, and the dazzleType
        // rules match sendText.
        textTem.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
                //文字颜色
                color =    if (model.textList[0].type_bg == 1){
                    0xffffff
                }else{
                    model.textList[0].textColor
                }
                //字体大小
                size = model.textList[0].textSize
                //字体
                font = model.textList[0].textFont
                //水平位置
                align_horizontal = model.textList[0].a_horizontal
                //垂直位置
                align_vertical =  model.textList[0].a_vertical
                type_item = if (model.textList[0].textFont.isNullOrEmpty()){
                    "text"
                }else{
                    "text_pic"
                }
                info_animate = core1
                info_border = core
                rotate      = model.textList[0].rotate
                // dazzleType 0 sends the plain text. Otherwise 3 sends the line list from
                // lineText, and any other value sends coloured chunks of text.
                if (model.textList[0].dazzleType == 0) {
                    text = model.textList[0].text
                }else{
                    list_text =  if (model.textList[0].dazzleType == 3){
                        val content = model.textList[0].lineText
                        val color   = model.textList[0].color
                        makeTemplateListTexts(content,color)
                    }else{
                        val text    = model.textList[0].text
                        val type    =model.textList[0].dazzleType!!
                        val color   = model.textList[0].color
                        makeTemplateListText(text,type,color).toMutableList()
                    }
                }
            }
        )

        //创建区域
        val core4 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            //位移速度
            speed = model.textList[1].speed
            if (model.textList[1].isLeft){
                model_continue  = "left"
                size_interval   = model.textList[1].interval
            }else{
                //停留时间
                time_stay  = model.textList[1].time_stay
                //停留模式
                model_normal = model.textList[1].model_normal
            }
        }
        val core2 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value =  model.textList[1].fixed
        }

        // Position of the top strip: the default x and y of 0, full width, one third of the
        // height.
        val core3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.33).toInt()
        }

        // Middle strip starts one strip height down.
        val core7 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.33).toInt()
            y = (Constant.screenHeight * 0.33).toInt()
        }

        val textTem2 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        // Middle strip item, built with the same rules from textList[1].
        textTem2.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
                //文字颜色
                color =    if (model.textList[1].type_bg ==1){
                    0xffffff
                }else{
                    model.textList[1].textColor
                }
                //字体大小
                size = model.textList[1].textSize
                //字体
                font = model.textList[1].textFont
                //水平位置
                align_horizontal = model.textList[1].a_horizontal
                //垂直位置
                align_vertical =  model.textList[1].a_vertical
                type_item = if (model.textList[1].textFont.isNullOrEmpty()){
                    "text"
                }else{
                    "text_pic"
                }
                info_animate = core4
                info_border = core2
                rotate      = model.textList[1].rotate
                if (model.textList[1].dazzleType == 0) {
                    text = model.textList[1].text
                }else{
                    list_text =  if (model.textList[1].dazzleType == 3){
                        val content = model.textList[1].lineText
                        val color   = model.textList[1].color
                        makeTemplateListTexts(content,color)
                    }else{
                        val text    = model.textList[1].text
                        val type    =model.textList[1].dazzleType!!
                        val color   = model.textList[1].color
                        makeTemplateListText(text,type,color).toMutableList()
                    }
                }
            }
        )

        //创建区域
        val core8 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            //位移速度
            speed = model.textList[2].speed
            if (model.textList[2].isLeft){
                model_continue  = "left"
                size_interval   = model.textList[2].interval
            }else{
                //停留时间
                time_stay  = model.textList[2].time_stay
                //停留模式
                model_normal = model.textList[2].model_normal
            }
        }
        val core5 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value =  model.textList[2].fixed
        }

        // Bottom strip y is the truncated strip height times 2, so rounding cannot make it overlap
        // the middle strip.
        val core6 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.33).toInt()
            y = (Constant.screenHeight * 0.33).toInt() * 2
        }

        val textTem3 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        // Bottom strip item, built with the same rules from textList[2].
        textTem3.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
                //文字颜色
                color =    if (model.textList[2].type_bg ==1){
                    0xffffff
                }else{
                    model.textList[2].textColor
                }
                //字体大小
                size = model.textList[2].textSize
                //字体
                font = model.textList[2].textFont
                //水平位置
                align_horizontal = model.textList[2].a_horizontal
                //垂直位置
                align_vertical =  model.textList[2].a_vertical
                type_item = if (model.textList[2].textFont.isNullOrEmpty()){
                    "text"
                }else{
                    "text_pic"
                }
                info_animate = core8
                info_border = core5
                rotate      = model.textList[2].rotate
                if (model.textList[2].dazzleType == 0) {
                    text = model.textList[2].text
                }else{
                    list_text =  if (model.textList[2].dazzleType == 3){
                        val content = model.textList[2].lineText
                        val color   = model.textList[2].color
                        makeTemplateListTexts(content,color)
                    }else{
                        val text    = model.textList[2].text
                        val type    =model.textList[2].dazzleType!!
                        val color   = model.textList[2].color
                        makeTemplateListText(text,type,color).toMutableList()
                    }
                }
            }
        )


        // Regions are listed from top to bottom.
        val regionTemplate = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        regionTemplate.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
                list_item = textTem.toMutableList()
                info_pos = core3
            }
        )

        regionTemplate.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
                list_item = textTem2.toMutableList()
                info_pos = core7
            }
        )

        regionTemplate.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
                list_item = textTem3.toMutableList()
                info_pos = core6
            }
        )

        // Program properties match the other templates: full screen size, Constant.typeColor, no
        // background, gray 4, and the control-dependent type_pro.
        val property = SendTemplateBean.PktsProgramBean.PropertyProBean().apply {
            //设置屏幕宽
            width = Constant.screenWidth
            //设置屏幕  高
            height = Constant.screenHeight
            //颜色
            type_color = Constant.typeColor
            type_bg = 0
            //灰度
            gray =  4
            type_pro = getTypePro()
            if (Constant.dev_model == "tc"){
                send_gif_src = 1
            }
        }

        val program = SendTemplateBean.PktsProgramBean().apply {
            list_region = regionTemplate
            property_pro = property
            id_pro =  model.pro_id
        }
        val template = SendTemplateBean().apply {
            pkts_program = program
        }

        val dat = Gson().toJson(template)
        val send = PacketDateUtils.toPacket(CmdUtils.parseJson(dat, Constant.snoLength))
        totalPackage = send.size
        sendData(send)
    }

    // Builds four stacked text regions from the template description and sends them as packets.
    private fun sendTemplateTexts(data: String) {
        // Quarter heights use integer division. Height 32 gives h 8 at y 0, 8, 16 and 24; height
        // 30 gives h 7 at y 0, 7, 14 and 21, which leaves 2 rows unused. textList must have at
        // least four entries.
        if (data.isEmpty()) return
        val gson = Gson()
        val bean: TemplateLocationBean = gson.fromJson(data, TemplateLocationBean::class.java)
        val textBean = bean.textList[0]
        // Animation and border for the first text, with the same rules as every other text item.
        val animate1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            speed = textBean.speed
            if (textBean.isLeft) {
                model_continue = "left"
                size_interval = textBean.interval
            } else {
                time_stay = textBean.time_stay
                model_normal = textBean.model_normal
            }
        }
        val border1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value = textBean.fixed
        }
        // First text item. White text replaces textColor when type_bg is 1, and dazzleType picks
        // plain, line-list or chunked coloured text.
        val item1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (textBean.type_bg == 1) 0xFFFFFF else textBean.textColor
            size = textBean.textSize
            font = textBean.textFont
            align_horizontal = textBean.a_horizontal
            align_vertical = textBean.a_vertical
            type_item = if (textBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = animate1
            info_border = border1
            rotate = textBean.rotate
            if (textBean.dazzleType == 0) {
                text = textBean.text
            } else {
                list_text = if (textBean.dazzleType == 3) makeTemplateListTexts(textBean.lineText, textBean.color)
                    else makeTemplateListText(
                    textBean.text,
                    textBean.dazzleType,
                    textBean.color
                ).toMutableList()
            }
        }
        val list1 = mutableListOf(item1)
        // First quarter at the top, with default x and y.
        val info_pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
        }
        val region1 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list1
            info_pos = info_pos1
        }

        val textBean2 = bean.textList[1]
        // Second quarter uses textList[1].
        val animate2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            speed = textBean2.speed
            if (textBean2.isLeft) {
                model_continue = "left"
                size_interval = textBean2.interval
            } else {
                time_stay = textBean2.time_stay
                model_normal = textBean2.model_normal
            }
        }

        val border2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value = textBean2.fixed
        }
        val item2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (textBean2.type_bg == 1) 0xFFFFFF else textBean2.textColor
            size = textBean2.textSize
            font = textBean2.textFont
            align_horizontal = textBean2.a_horizontal
            align_vertical = textBean2.a_vertical
            type_item = if (textBean2.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = animate2
            info_border = border2
            rotate = textBean2.rotate
            if (textBean2.dazzleType == 0) {
                text = textBean2.text
            } else {
                list_text = if (textBean2.dazzleType == 3) makeTemplateListTexts(textBean2.lineText, textBean2.color)
                    else makeTemplateListText(
                    textBean2.text,
                    textBean2.dazzleType,
                    textBean2.color
                ).toMutableList()
            }
        }
        val list2 = mutableListOf(item2)
        val info_pos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
            // Second quarter starts one quarter height down.
            y = Constant.screenHeight / 4
        }
        val region2 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list2
            info_pos = info_pos2
        }

        // Third quarter uses textList[2].
        val textBean3 = bean.textList[2]
        val animate3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            speed = textBean3.speed
            if (textBean3.isLeft) {
                model_continue = "left"
                size_interval = textBean3.interval
            } else {
                time_stay = textBean3.time_stay
                model_normal = textBean3.model_normal
            }
        }
        val border3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value = textBean3.fixed
        }
        val item3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (textBean3.type_bg == 1) 0xFFFFFF else textBean3.textColor
            size = textBean3.textSize
            font = textBean3.textFont
            align_horizontal = textBean3.a_horizontal
            align_vertical = textBean3.a_vertical
            type_item = if (textBean3.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = animate3
            info_border = border3
            rotate = textBean3.rotate
            if (textBean3.dazzleType == 0) {
                text = textBean3.text
            } else {
                list_text = if (textBean3.dazzleType == 3) makeTemplateListTexts(textBean3.lineText, textBean3.color)
                    else makeTemplateListText(
                    textBean3.text,
                    textBean3.dazzleType,
                    textBean3.color
                ).toMutableList()
            }
        }
        val list3 = mutableListOf(item3)
        val info_pos3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
            // Third quarter y is the quarter height times 2, so it lines up exactly with the end
            // of the second strip.
            y = Constant.screenHeight / 4 * 2
        }
        val region3 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list3
            info_pos = info_pos3
        }

        // Fourth quarter uses textList[3].
        val textBean4 = bean.textList[3]
        val animate4 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            speed = textBean4.speed
            if (textBean4.isLeft) {
                model_continue = "left"
                size_interval = textBean4.interval
            } else {
                time_stay = textBean4.time_stay
                model_normal = textBean4.model_normal
            }
        }
        val border4 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean().apply {
            fixed_value = textBean4.fixed
        }
        val item4 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (textBean4.type_bg == 1) 0xFFFFFF else textBean4.textColor
            size = textBean4.textSize
            font = textBean4.textFont
            align_horizontal = textBean4.a_horizontal
            align_vertical = textBean4.a_vertical
            type_item = if (textBean4.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = animate4
            info_border = border4
            rotate = textBean4.rotate
            if (textBean4.dazzleType == 0) {
                text = textBean4.text
            } else {
                list_text = if (textBean4.dazzleType == 3) makeTemplateListTexts(textBean4.lineText, textBean4.color)
                    else makeTemplateListText(
                    textBean4.text,
                    textBean4.dazzleType,
                    textBean4.color
                ).toMutableList()
            }
        }
        val list4 = mutableListOf(item4)
        val info_pos4 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
            // Bottom quarter starts at three quarter heights.
            y = Constant.screenHeight / 4 * 3
        }
        val region4 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list4
            info_pos = info_pos4
        }

        // Regions are listed in order from top to bottom.
        val listRegion = mutableListOf(region1, region2, region3, region4)
        val propertyPro = SendTemplateBean.PktsProgramBean.PropertyProBean().apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            type_pro = getTypePro()
            if ("tc" == Constant.dev_model) send_gif_src = 1
        }

        val pkts = SendTemplateBean.PktsProgramBean().apply {
            list_region = listRegion
            property_pro = propertyPro
            id_pro = bean.pro_id
        }

        val sendBean = SendTemplateBean().apply {
            pkts_program = pkts
        }

        val s = gson.toJson(sendBean)
        val templateBytes = PacketDateUtils.toPacket(CmdUtils.parseJson(s, Constant.snoLength))
        totalPackage = templateBytes.size
        sendData(templateBytes)
    }

    // Builds the template-six program (four text regions and one picture/GIF region)
    // from the location data and sends it as packets.
    private fun sendTemplateSix(data: String, isGif: Boolean) {
        // Uses fixed pixel positions rather than the screen size: four 56×16 text cells at (0,0),
        // (0,16), (104,0) and (104,16), and a 48×32 picture at (56,0), so the layout spans 160×32.
        // textList needs five entries, and the fifth holds the picture.
        if (data.isEmpty())
            return
        val temp = Gson().fromJson(data, TemplateLocationBean::class.java)

        //第一个文本组
        val text1 = temp.textList[0] as TextLocationBean
        // Animation for the first cell, with the same left-scroll or static choice as every text
        // item.
        val animate1 = InfoAnimateBean().apply {
            speed = text1.getSpeed()
            if (text1.isLeft) {
                model_continue = "left"
                size_interval = text1.getInterval()
            } else {
                time_stay = text1.getTime_stay()
                model_normal = text1.getModel_normal()
            }
        }
        val border1 = InfoBorderBean().apply {
            this.fixed_value = text1.getFixed()
        }
        // First cell item. White text replaces textColor when type_bg is 1, and dazzleType picks
        // plain, line-list or chunked coloured text.
        val textItem1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (text1.getType_bg() == 1)
                0xffffff
            else
                text1.getTextColor()
            size = text1.getTextSize()
            font = text1.getTextFont()
            align_horizontal = text1.getA_horizontal()
            align_vertical = text1.getA_vertical()
            type_item = if (text1.getTextFont()
                    .isNullOrEmpty()
            ) "text" else "text_pic"

            info_animate = animate1
            info_border = border1
            rotate = text1.getRotate()
            if (text1.getDazzleType() == 0) {
                text = text1.getText()
            } else {
                list_text = if (text1.getDazzleType() == 3)
                    makeTemplateListTexts(text1.getLineText(), text1.getColor())
                else
                    makeTemplateListText(text1.getText(), text1.getDazzleType(), text1.getColor())
                        .toMutableList()
            }
        }

        val itemList1 = mutableListOf(textItem1)
        // First cell sits at the top left with the default x and y of 0.
        val pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = 56
            h = 16
        }

        val listRegion1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
                list_item = itemList1
                info_pos = pos1
            }

        //第二个文本组 ---------------------
        val text2 = temp.textList[1] as TextLocationBean
        // Second cell uses textList[1].
        val animate2 = InfoAnimateBean().apply {
            speed = text2.getSpeed()
            if (text2.isLeft) {
                model_continue = "left"
                size_interval = text2.getInterval()
            } else {
                time_stay = text2.getTime_stay()
                model_normal = text2.getModel_normal()
            }
        }
        val border2 = InfoBorderBean().apply {
            this.fixed_value = text2.getFixed()
        }
        val textItem2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            color = if (text2.getType_bg() == 1)
                0xffffff
            else
                text2.getTextColor()
            size = text2.getTextSize()
            font = text2.getTextFont()
            align_horizontal = text2.getA_horizontal()
            align_vertical = text2.getA_vertical()
            type_item = if (text2.getTextFont()
                    .isNullOrEmpty()
            ) "text" else "text_pic"

            info_animate = animate2
            info_border = border2
            rotate = text2.getRotate()
            if (text2.getDazzleType() == 0) {
                text = text2.getText()
            } else {
                list_text = if (text2.getDazzleType() == 3)
                    makeTemplateListTexts(text2.getLineText(), text2.getColor())
                else
                    makeTemplateListText(text2.getText(), text2.getDazzleType(), text2.getColor())
                        .toMutableList()
            }
        }

        val itemList2 = mutableListOf(textItem2)
        // Second cell lies directly below the first in the left column.
        val pos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = 56
            h = 16
            y = 16
        }

        val listRegion2 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = itemList2
            info_pos = pos2
        }

        //第三个文本组 ---------------------
        val text3 = temp.textList[2] as TextLocationBean
        // Third cell uses textList[2].
        val animate3 = InfoAnimateBean().apply {
            speed = text3.getSpeed()
            if (text3.isLeft) {
                model_continue = "left"
                size_interval = text3.getInterval()
            } else {
                time_stay = text3.getTime_stay()
                model_normal = text3.getModel_normal()
            }
        }
        val border3 = InfoBorderBean().apply {
            this.fixed_value = text3.getFixed()
        }
        val textItem3 = ListItemBean().apply {
            color = if (text3.getType_bg() == 1)
                0xffffff
            else
                text3.getTextColor()
            size = text3.getTextSize()
            font = text3.getTextFont()
            align_horizontal = text3.getA_horizontal()
            align_vertical = text3.getA_vertical()
            type_item = if (text3.getTextFont()
                    .isNullOrEmpty()
            ) "text" else "text_pic"

            info_animate = animate3
            info_border = border3
            rotate = text3.getRotate()
            if (text3.getDazzleType() == 0) {
                text = text3.getText()
            } else {
                list_text = if (text3.getDazzleType() == 3)
                    makeTemplateListTexts(text3.getLineText(), text3.getColor())
                else
                    makeTemplateListText(text3.getText(), text3.getDazzleType(), text3.getColor())
                        .toMutableList()
            }
        }

        val itemList3 = mutableListOf(textItem3)
        // Third cell starts at x 104, right of the 48-pixel picture that begins at x 56.
        val pos3 = InfoPosBean().apply {
            w = 56
            h = 16
            x = 104
        }

        val listRegion3 = ListRegionBean().apply {
            list_item = itemList3
            info_pos = pos3
        }


        //第四个文本组 ---------------------
        val text5 = temp.textList[3] as TextLocationBean
        // Fourth cell uses textList[3].
        val animate5 = InfoAnimateBean().apply {
            speed = text5.getSpeed()
            if (text5.isLeft) {
                model_continue = "left"
                size_interval = text5.getInterval()
            } else {
                time_stay = text5.getTime_stay()
                model_normal = text5.getModel_normal()
            }
        }
        val border5 = InfoBorderBean().apply {
            this.fixed_value = text5.getFixed()
        }
        val textItem5 = ListItemBean().apply {
            color = if (text5.getType_bg() == 1)
                0xffffff
            else
                text5.getTextColor()
            size = text5.getTextSize()
            font = text5.getTextFont()
            align_horizontal = text5.getA_horizontal()
            align_vertical = text5.getA_vertical()
            type_item = if (text5.getTextFont()
                    .isNullOrEmpty()
            ) "text" else "text_pic"

            info_animate = animate5
            info_border = border5
            rotate = text5.getRotate()
            if (text5.getDazzleType() == 0) {
                text = text5.getText()
            } else {
                list_text = if (text5.getDazzleType() == 3)
                    makeTemplateListTexts(text5.getLineText(), text5.getColor())
                else
                    makeTemplateListText(text5.getText(), text5.getDazzleType(), text5.getColor())
                        .toMutableList()
            }
        }

        val itemList5 = mutableListOf(textItem5)
        // Fourth cell is the lower right cell, at x 104 and y 16.
        val pos5 = InfoPosBean().apply {
            w = 56
            h = 16
            y = 16
            x = 104
        }

        val listRegion5 = ListRegionBean().apply {
            list_item = itemList5
            info_pos = pos5
        }

        //图片
        val pic4 = ListItemBean()
        val animate4 = InfoAnimateBean()
        // Properties still report the full screen size, even though the cells use fixed
        // coordinates.
        val property = PropertyProBean().apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            type_pro = getTypePro()
            if (Constant.dev_model == "tc") {
                send_gif_src = 1
            }
        }
        if (!isGif) {
            // The still picture's animation, border and path come from textList[4].
            val pic = temp.textList[4] as TextLocationBean

            animate4.apply {
                speed = pic.getSpeed()
                if (pic.isLeft) {
                    model_continue = "left"
                    size_interval = pic.getInterval()
                } else {
                    time_stay = pic.getTime_stay()
                    model_normal = pic.getModel_normal()
                }
            }
            val border4 = InfoBorderBean().apply {
                this.fixed_value = pic.getFixed()
            }

            val bitmap1 = FileInputStream(pic.path).use { BitmapFactory.decodeStream(it) }
            // The picture is scaled to exactly the 48×32 cell.
            val bitmapDest = PictureUtils.scaleImage(bitmap1, 48, 32)
            val data = BitmapUtils.save(bitmapDest)
            val dataTemplate2 = ZLibUtils.compress(data)
            pic4.apply {
                zip_bmp =
                    Base64.encodeToString(BitmapUtils.getPictureSize(data.size, dataTemplate2), 2)
                info_animate = animate4
                info_border = border4

            }
        } else if (isGif){
            val pic = temp.textList[4] as TextLocationBean
            if (Constant.dev_model == "tc") {
                // "tc" devices get a GIF re-encoded by partitionGif2 with every frame resized to
                // 48×32.
                val bytes= partitionGif2(false, pic.getPath(), 48, 32)
                val dataTemplate2 = ZLibUtils.compress(bytes)
                pic4.zip_gif =
                    Base64.encodeToString(
                        BitmapUtils.getPictureSize(bytes.size, dataTemplate2),
                        2
                    )
            } else {
                val gifDecoderUtils = GifDecoderUtils()
                val state = gifDecoderUtils.read(
                    FileInputStream(File(pic.getPath()))

                )

                val listData = mutableListOf<ByteArray>()
                val listDelay = mutableListOf<Int>()
                // Frames are used only when read returns 0. Each delay is divided by 8, and each
                // frame is fitted to 48×32 and saved.
                if (state == 0) {
                    val frames = gifDecoderUtils.frames
                    for (i in frames.indices) {
                        listDelay.add(frames[i].delay / 8)
                        val bitmap1 = frames[i].image
                        val bitmapDest = PictureUtils.gifImage2(bitmap1, 48, 32)
                        val data = BitmapUtils.save(bitmapDest)
                        listData.add(data)
                    }
                }
                // Two-pass join of the frame bytes into one array before compression.
                var length = 0
                listData.forEach {
                    length += it.size
                }
                val data = ByteArray(length)
                var index = 0
                listData.forEach {
                    System.arraycopy(it, 0, data, index, it.size)
                    index += it.size
                }

                val dataTemplate2 = ZLibUtils.compress(data)
                pic4.apply {
                    zip_bmp =
                        Base64.encodeToString(
                            BitmapUtils.getPictureSize(data.size, dataTemplate2),
                            2
                        )
                    delay_frame = listDelay
                }

            }
            // The GIF flag and loop count are set only for animations.
            pic4.setIsGif(1)
            property.play_loop = pic.getPlay_loop()
        }
        val itemList4 = mutableListOf(pic4)
        val pos4 = InfoPosBean().apply {
            w = 48
            h = 32
            x = 56
        }

        val listRegion4 =
            ListRegionBean().apply {
                list_item = itemList4
                info_pos = pos4
            }

        // Region order: left column, picture, then right column.
        val list = mutableListOf(
            listRegion1, listRegion2, listRegion4,
            listRegion3, listRegion5
        )

        val pktsProgramBean =
            SendTemplateBean.PktsProgramBean().apply {
                list_region = list
                property_pro = property
                id_pro = temp.getPro_id()
            }
        val sendTemplate = SendTemplateBean().apply {
            pkts_program = pktsProgramBean
        }
        val parseJson = Gson().toJson(sendTemplate)
        val data = CmdUtils.parseJson(parseJson, Constant.snoLength)
        val toPacket = PacketDateUtils.toPacket(data)
        totalPackage = toPacket.size
        sendData(toPacket)
    }

    /**
     * Sends two full-width text rows, each 16 px high, at y 0 and y 16. The screen height is not
     * used for the layout, and textList needs at least two entries.
     */
    private fun sendTemplateSevenText(data: String) {
        if (data.isEmpty()) return
        val temp = Gson().fromJson<TemplateLocationBean>(data, TemplateLocationBean::class.java)
        val text1 = temp.textList[0]
        // Animation for the first row, following the shared left-scroll or static rule.
        val info_animate1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        info_animate1.speed = text1.speed
        if (text1.isLeft) {
            info_animate1.model_continue = "left"
            info_animate1.size_interval = text1.interval
        } else {
            info_animate1.time_stay = text1.time_stay
            info_animate1.model_normal = text1.model_normal

        }

        val info_border = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        info_border.fixed_value = text1.fixed
        // First row item. The colour and type_item rules match the other text builders.
        val listItems1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        //背景 0---灰度  1---黑色
        listItems1.color = if (text1.type_bg == 1) 0xffffff else text1.textColor
        listItems1.size = text1.textSize
        listItems1.font = text1.textFont
        listItems1.align_horizontal = text1.a_horizontal
        listItems1.align_vertical = text1.a_vertical
        val isTextOrBitmap = !(text1.textFont.isNullOrEmpty())
        listItems1.type_item = if (isTextOrBitmap) "text_pic" else "text"
        listItems1.info_animate = info_animate1
        listItems1.info_border = info_border
        listItems1.rotate = text1.rotate
        // dazzleType 0 sends plain text, 3 sends line text, anything else a colored text list
        if (text1.dazzleType == 0) {
            listItems1.text = text1.text
        } else {
            listItems1.list_text = when (text1.dazzleType) {
                3 -> makeTemplateListTexts(text1.lineText, text1.color)
                else -> makeTemplateListText(text1.text, text1.dazzleType, text1.color).toMutableList()
            }
        }

        val listItem1 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItem1.add(listItems1)


        // First row covers the top 16 pixel rows at the default x and y.
        val info_pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        info_pos1.w = Constant.screenWidth
        info_pos1.h = 16

        val listRegion1 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegion1.list_item = listItem1.toMutableList()
        listRegion1.info_pos = info_pos1

        val text2 = temp.textList[1]
        // Second row uses textList[1] with the same rules.
        val info_animate2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        info_animate2.speed = text2.speed
        if (text2.isLeft) {
            info_animate2.model_continue = "left"
            info_animate2.size_interval = text2.interval
        } else {
            info_animate2.time_stay = text2.time_stay
            info_animate2.model_normal = text2.model_normal

        }
        val info_border2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        info_border2.fixed_value = text2.fixed

        // The second row item uses the same white-on-type_bg-1 rule.
        val listItems2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItems2.color =  if (text2.type_bg == 1) 0xffffff else text2.textColor
        listItems2.size = text2.textSize
        listItems2.font = text2.textFont
        listItems2.align_horizontal = text2.a_horizontal
        listItems2.align_vertical = text2.a_vertical
        val isTextOrBitmap2 = !(text2.textFont.isNullOrEmpty())
        listItems2.type_item = if (isTextOrBitmap2) "text_pic" else "text"
        listItems2.info_animate = info_animate2
        listItems2.info_border = info_border2
        listItems2.rotate = text2.rotate
        if (text2.dazzleType == 0) {
            listItems2.text = text2.text
        } else {
            listItems2.list_text = when (text2.dazzleType) {
                3 -> makeTemplateListTexts(text2.lineText, text2.color)
                else -> makeTemplateListText(text2.text, text2.dazzleType, text2.color).toMutableList()
            }
        }

        val listItem2 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItem2.add(listItems2)

        // Second row lies directly below the first.
        val info_pos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        info_pos2.w = Constant.screenWidth
        info_pos2.h = 16
        info_pos2.y = 16

        val listRegion2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegion2.list_item = listItem2.toMutableList()
        listRegion2.info_pos = info_pos2

        val listRegion = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        listRegion.add(listRegion1)
        listRegion.add(listRegion2)
        // Program properties match the other templates.
        val property_pro = SendTemplateBean.PktsProgramBean.PropertyProBean()
        property_pro.width = Constant.screenWidth
        property_pro.height = Constant.screenHeight
        property_pro.type_color = Constant.typeColor
        property_pro.type_bg = 0
        property_pro.gray = 4
        property_pro.type_pro = getTypePro()
        if ("tc" == Constant.dev_model) {
            property_pro.send_gif_src = 1
        }

        val pro = SendTemplateBean.PktsProgramBean()
        pro.list_region = listRegion
        pro.property_pro = property_pro
        pro.id_pro = temp.pro_id
        val pro_ = SendTemplateBean()
        pro_.pkts_program = pro
        val json = Gson().toJson(pro_)
        val parse_json = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(parse_json)
        totalPackage = packet.size
        sendData(packet)
    }

    /**
     * 发送模板五数据：左侧图片/动画 + 右侧上下两行文字
     */
    private fun sendTemplateFive(locationDate: String, isGif: Boolean) {
        // Layout example for a 64×32 screen: the picture region is 12 wide (0.2 × 64 = 12.8,
        // truncated) and full height at x 0; the two text regions start at x 12, are 51 wide (0.8
        // × 64 = 51.2) and 16 high, at y 0 and y 16.
        if (locationDate.isEmpty())
            return


        val locationFive =
            Gson().fromJson(locationDate, TemplateLocationBean::class.java)

        // 文字1
        val textInfoBean1 = locationFive.textList[0]
        // textList[0] is the upper text, textList[1] the lower text, and textList[2] the picture.
        val infoAnimateBean1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimateBean1.speed = textInfoBean1.speed
        if (textInfoBean1.isLeft) {
            infoAnimateBean1.model_continue = "left"
            infoAnimateBean1.size_interval = textInfoBean1.interval
        } else {
            infoAnimateBean1.time_stay = textInfoBean1.time_stay
            infoAnimateBean1.model_normal = textInfoBean1.model_normal
        }

        val infoBorderBean1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorderBean1.fixed_value = textInfoBean1.fixed


        val listItemBean1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // White text replaces textColor when type_bg is 1, as in the other builders.
        listItemBean1.color = if (textInfoBean1.type_bg == 1) {
            0xffffff
        } else {
            textInfoBean1.textColor
        }
        listItemBean1.size = textInfoBean1.textSize
        listItemBean1.font = textInfoBean1.textFont
        listItemBean1.align_horizontal = textInfoBean1.a_horizontal
        listItemBean1.align_vertical = textInfoBean1.a_vertical
        listItemBean1.type_item = if (textInfoBean1.textFont.isNullOrEmpty()) {
            "text"
        } else {
            "text_pic"
        }
        listItemBean1.info_animate = infoAnimateBean1
        listItemBean1.info_border = infoBorderBean1
        listItemBean1.rotate = textInfoBean1.rotate


        // dazzleType picks plain text, a line list from lineText, or chunked coloured text.
        if (textInfoBean1.dazzleType == 0) {
            listItemBean1.text = textInfoBean1.text
        } else {
            listItemBean1.list_text = if (textInfoBean1.dazzleType == 3) {
                makeTemplateListTexts(textInfoBean1.lineText, textInfoBean1.color)
            } else
                makeTemplateListText(
                    textInfoBean1.text,
                    textInfoBean1.dazzleType,
                    textInfoBean1.color
                ).toMutableList()
        }


        val listItems1 =
            arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItems1.add(listItemBean1)

        val infoPosBean1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        // Upper text region: 80% width, half height, shifted right by 20% of the width.
        infoPosBean1.w = (0.8 * Constant.screenWidth).toInt()
        infoPosBean1.h = (0.5 * Constant.screenHeight).toInt()
        infoPosBean1.x = (0.2 * Constant.screenWidth).toInt()

        val listRegionBean1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean1.list_item = listItems1.toMutableList()
        listRegionBean1.info_pos = infoPosBean1

        // 文字2
        val textInfoBean2 = locationFive.textList[1]
        // Lower text uses the same rules with textList[1].
        val infoAnimateBean2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimateBean2.speed = textInfoBean2.speed
        if (textInfoBean2.isLeft) {
            infoAnimateBean2.model_continue = "left"
            infoAnimateBean2.size_interval = textInfoBean2.interval
        } else {
            infoAnimateBean2.time_stay = textInfoBean2.time_stay
            infoAnimateBean2.model_normal = textInfoBean2.model_normal
        }

        val infoBorderBean2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorderBean2.fixed_value = textInfoBean2.fixed


        val listItemBean2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemBean2.color = if (textInfoBean2.type_bg == 1) {
            0xffffff
        } else {
            textInfoBean2.textColor
        }
        listItemBean2.size = textInfoBean2.textSize
        listItemBean2.font = textInfoBean2.textFont
        listItemBean2.align_horizontal = textInfoBean2.a_horizontal
        listItemBean2.align_vertical = textInfoBean2.a_vertical
        listItemBean2.type_item = if (textInfoBean2.textFont.isNullOrEmpty()) {
            "text"
        } else {
            "text_pic"
        }
        listItemBean2.info_animate = infoAnimateBean2
        listItemBean2.info_border = infoBorderBean2
        listItemBean2.rotate = textInfoBean2.rotate



        if (textInfoBean2.dazzleType == 0) {
            listItemBean2.text = textInfoBean2.text
        } else {
            listItemBean2.list_text = if (textInfoBean2.dazzleType == 3) {
                makeTemplateListTexts(textInfoBean2.lineText, textInfoBean2.color)
            } else
                makeTemplateListText(
                    textInfoBean2.text,
                    textInfoBean2.dazzleType,
                    textInfoBean2.color
                ).toMutableList()
        }

        val listItems2 =
            arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItems2.add(listItemBean2)

        val infoPosBean2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosBean2.w = (0.8 * Constant.screenWidth).toInt()
        infoPosBean2.h = (0.5 * Constant.screenHeight).toInt()
        infoPosBean2.x = (0.2 * Constant.screenWidth).toInt()
        // The lower text region starts at half the height.
        infoPosBean2.y = (0.5 * Constant.screenHeight).toInt()

        val listRegionBean2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean2.list_item = listItems2.toMutableList()
        listRegionBean2.info_pos = infoPosBean2


        // 图片、动画
        val listItemBean3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val infoAnimateBean3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()

        // Program properties match the other templates. play_loop is added below only for an
        // animated picture.
        val propertyProBean = SendTemplateBean.PktsProgramBean.PropertyProBean()
        propertyProBean.width = Constant.screenWidth
        propertyProBean.height = Constant.screenHeight
        propertyProBean.type_color = Constant.typeColor
        propertyProBean.type_bg = 0
        propertyProBean.gray = 4
        propertyProBean.type_pro = getTypePro()
        if ("tc" == Constant.dev_model) {
            propertyProBean.send_gif_src = 1
        }

        if (!isGif) {
            val picInfoBean = locationFive.textList[2] as TextLocationBean

            infoAnimateBean3.speed = picInfoBean.speed
            if (picInfoBean.isLeft) {
                infoAnimateBean3.model_continue = "left"
                infoAnimateBean3.size_interval = picInfoBean.interval
            } else {
                infoAnimateBean3.time_stay = picInfoBean.time_stay
                infoAnimateBean3.model_normal = picInfoBean.model_normal
            }

            val infoBorderBean =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            infoBorderBean.fixed_value = picInfoBean.fixed

            // The still picture is scaled to 32 × screen height, independent of the region width
            // computed below.
            val bmpByteArray =
                BitmapUtils.save(
                    PictureUtils.scaleImage(
                        FileInputStream(picInfoBean.path).use { BitmapFactory.decodeStream(it) },
                        32,
                        Constant.screenHeight
                    )
                )
            val compress = ZLibUtils.compress(bmpByteArray)
            val pkt = BitmapUtils.getPictureSize(bmpByteArray.size, compress)
            listItemBean3.zip_bmp = Base64.encodeToString(pkt, Base64.NO_WRAP)

            listItemBean3.info_animate = infoAnimateBean3
            listItemBean3.info_border = infoBorderBean
        } else {
            if (isGif) {
                val picInfoBean = locationFive.textList[2] as TextLocationBean

                if ("tc" == Constant.dev_model) {
                    // "tc" devices get a GIF re-encoded by partitionGif2 at 32 × screen height.
                    val gif = partitionGif2(
                        false,
                        picInfoBean.path,
                        32,
                        Constant.screenHeight
                    )
                    val compress = ZLibUtils.compress(gif)
                    val pkts = BitmapUtils.getPictureSize(gif.size, compress)
                    listItemBean3.zip_gif = Base64.encodeToString(pkts, Base64.NO_WRAP)
                } else {
                    val decoder =
                        GifDecoderUtils()
                    val gifCode = decoder.read(FileInputStream(File(picInfoBean.path)))
                    val bytesList = arrayListOf<ByteArray>()
                    var gif: ByteArray?
                    val delayList: MutableList<Int> = arrayListOf()

                    // Frames are used only when read returns 0. Each frame is fitted to 32 ×
                    // screen height, and each delay is divided by 8.
                    if (gifCode == 0) {
                        val gifFrames = decoder.frames

                        for (gifFrame in gifFrames) {
                            delayList.add(gifFrame.delay / 8)
                            bytesList.add(
                                BitmapUtils.save(
                                    PictureUtils.gifImage2(
                                        gifFrame.image,
                                        32,
                                        Constant.screenHeight
                                    )
                                )
                            )
                        }
                    }

                    // 合并为一个
                    var arrayLength = 0
                    // Two-pass join of all frame buffers into gif before compression.
                    for (bytes in bytesList) {
                        arrayLength += bytes.size
                    }

                    var index = 0
                    gif = ByteArray(arrayLength)
                    for (bytes in bytesList) {
                        System.arraycopy(bytes, 0, gif, index, bytes.size)
                        index += bytes.size
                    }

                    val compress = ZLibUtils.compress(gif)
                    val pkts = BitmapUtils.getPictureSize(gif.size, compress)
                    listItemBean3.zip_bmp = Base64.encodeToString(pkts, Base64.NO_WRAP)
                    listItemBean3.delay_frame = delayList
                }
                listItemBean3.isGif = 1
                propertyProBean.play_loop = picInfoBean.play_loop
            }
        }
        val listItems3 =
            arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItems3.add(listItemBean3)

        val infoPosBean3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        // Picture region is 20% of the width and full height at the default origin.
        infoPosBean3.w = (0.2 * Constant.screenWidth).toInt()
        infoPosBean3.h = Constant.screenHeight

        val listRegionBean3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean3.list_item = listItems3.toMutableList()
        listRegionBean3.info_pos = infoPosBean3


        val listRegions = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // The picture region is listed first, followed by the upper and lower text.
        listRegions.add(listRegionBean3)
        listRegions.add(listRegionBean1)
        listRegions.add(listRegionBean2)
        val programBean = SendTemplateBean.PktsProgramBean()
        programBean.list_region = listRegions
        programBean.property_pro = propertyProBean
        programBean.id_pro = locationFive.pro_id

        val templateBean = SendTemplateBean()
        templateBean.pkts_program = programBean

        val json = Gson().toJson(templateBean)
        val data = PacketDateUtils.toPacket(
            CmdUtils.parseJson(
                json,
                Constant.snoLength
            )
        )
        totalPackage = data.size
        sendData(data)
    }



    /**
     * 根据连接方式进行发送数据
     * 模板使用
     */
    private fun sendData(data: List<ByteArray>) {
        when (Constant.connectWay) {
            1 -> {
                // UDP goes through the shared sender, whose callback was registered in init.
                UDPBuild.getUdpBuild().sendMessage2(data)
            }
            2 -> {
                if (bleService != null) bleService?.sendAllData(data)
            }
            3 -> {
                if (bleProService != null) bleProService?.sendAllData(data)
            }
        }
    }





    /**
     * Cancels any UDP send and clears the UDP callback, so later UDP reports do not reach this
     * activity. Then unbinds only the services that init bound.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (UDPBuild.getUdpBuild() != null) {
            UDPBuild.getUdpBuild().cancelSend()
            UDPBuild.getUdpBuild().setUdpReceiveCallback2(null)
        }

        if (isBleBound) {
            unbindService(mServiceConnection)
        }

        if (isBleProBound) {
            unbindService(mProServiceConnection)
        }

    }


    /**
     * Decodes a GIF frame by frame, fits each frame to the screen with PictureUtils.gifImage and
     * rebuilds it through createGif. Delays are divided by 8 here and multiplied by 8 in
     * createGif, so 100 ends up as 96.
     */
    @Throws(IOException::class)
    private fun createGif4(isAsset: Boolean, picPath: String): ByteArray {
        val decoder =
            GifDecoderUtils()
        val status =
            decoder.read(if (isAsset) this@SendShowActivity.assets.open(picPath) else FileInputStream(picPath))
        val delayList: MutableList<Int> = arrayListOf()
        val bitmapList: MutableList<Bitmap> = arrayListOf()
        // Frames are used only when read returns 0; otherwise createGif receives empty lists and
        // returns a GIF with no frames.
        if (status == 0) {
            val gifFrames = decoder.frames
            for (gifFrame in gifFrames) {
                delayList.add(gifFrame.delay / 8)
                bitmapList.add(PictureUtils.gifImage(gifFrame.image, Constant.screenWidth, Constant.screenHeight))
            }
        }

        return createGif(bitmapList, delayList)
    }
    override fun initEvent() {

    }

    /**
     * Reads the whole GIF into memory and decodes it with Glide's StandardGifDecoder. It
     * re-encodes with AnimatedGifEncoder only if some frame size differs from the screen;
     * otherwise it returns the original bytes. isBackground chooses gifImage for backgrounds and
     * gifCenter for foreground animations.
     */
    private fun tcGif(isAsset: Boolean, isBackground: Boolean, filepath: String): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        // Copies the stream in 1 KB blocks until read returns -1, then closes both streams.
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()
        istr.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        // The decoder takes its bitmaps from Glide's shared bitmap pool, and ARGB_8888 keeps full
        // colour for the re-encoded frames.
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        // The header must be parsed first, because setData needs both the header and the raw
        // bytes.
        val parser = GifHeaderParser()
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        // All delays are read by frame index before decoding starts, so the encoder can reuse them
        // by position.
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        // advance must come before nextFrame for each frame; the first advance moves the decoder
        // onto frame 0.
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                // Only frames whose size differs from the screen are resized. One such frame is
                // enough to make the whole GIF be re-encoded.
                if (Constant.screenWidth != eachBitmap.width || Constant.screenHeight != eachBitmap.height) {
                    eachBitmap = if (isBackground) {
                        PictureUtils.gifImage(eachBitmap, Constant.screenWidth, Constant.screenHeight)
                    } else {
                        PictureUtils.gifCenter(
                            eachBitmap,
                            Constant.screenWidth,
                            Constant.screenHeight
                        )
                    }
                    isCompress = true
                }
            }
            // Frames the decoder returns as null are skipped, so later frames shift down while
            // their delays stay matched by position.
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                // Each frame gets its own stored delay and is recycled right after it is added, so
                // imagePreList cannot be used after this loop.
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    /**
     * Same decoding as tcGif, but every decoded frame is resized with gifImage2 to full width ×
     * 75% of height, so re-encoding happens whenever at least one frame decodes. The original
     * bytes are returned only when no frame decodes.
     */
    private fun partitionGif(isAsset: Boolean, filepath: String): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()
        istr.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        val parser = GifHeaderParser()
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        // Frames are read in order, with advance called before each nextFrame.
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                isCompress = true
                // Resizes to the image region used by sendTemplate and sendTemplateTime.
                eachBitmap = PictureUtils.gifImage2(eachBitmap, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt())
            }
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                // Delays are reused by index, and each frame is recycled once it has been added.
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    /**
     * Same as partitionGif, but resizes frames to the given width and height. Template five passes
     * 32 × screen height and template six passes 48×32.
     */
    private fun partitionGif2(isAsset: Boolean, filepath: String, width: Int, height: Int): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        // Reads the full stream into memory before parsing; this variant closes only the output
        // buffer.
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        val parser = GifHeaderParser()
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        // Every decoded frame is resized to the requested size before encoding.
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                isCompress = true
                eachBitmap = PictureUtils.gifImage2(eachBitmap, width, height)
            }
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                // Each frame keeps its own delay by index and is recycled after being added.
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    /**
     * Encodes the frames as a screen-sized GIF that repeats without end. Each stored delay is
     * multiplied by 8, reversing the earlier division, so 12 becomes 96.
     */
    private fun createGif(bitmapList: List<Bitmap>, frameList: List<Int>): ByteArray {
        val baos = ByteArrayOutputStream()

        val gifEncoder = AnimatedGifEncoder()
        gifEncoder.setSize(Constant.screenWidth, Constant.screenHeight)

        gifEncoder.start(baos)
        gifEncoder.setRepeat(0)
        // An empty bitmap list still produces a finished GIF with no frames. frameList must have
        // at least as many entries as bitmapList.
        if (bitmapList.isNotEmpty()) {
            for (i in bitmapList.indices) {
                gifEncoder.setDelay(frameList[i] * 8)
                gifEncoder.addFrame(bitmapList[i])
            }
        }
        gifEncoder.finish()

        baos.close()
        return baos.toByteArray()
    }

    override fun connectFail() {
        runOnUiThread { }
    }

    override fun connectSuccess() {
        runOnUiThread { }
    }

    /**
     * Marks the Wi-Fi flag as disconnected. In plain BLE mode it reconnects to the device
     * remembered in ScanAllBleActivity.bleDevice2, if there is one; BLE pro mode does not
     * reconnect here.
     */
    override fun disConnected() {
        runOnUiThread{
            Constant.wifiContent = false

            if (Constant.connectWay == 2) {
                if (ScanAllBleActivity.bleDevice2 != null)
                    bleService?.connectBle(ScanAllBleActivity.bleDevice2!!)
            }
        }
    }

    /**
     * packetSize is the number of packets still left, so the percentage is (total − left) / total
     * × 100: with 8 packets and 2 left it is 75. When none are left, total / total is exactly
     * 1.0f, so the equality test for 100 is reliable.
     */
    override fun bleData(data: String, packetSize: Int) {
        runOnUiThread {
            val dd = (totalPackage - packetSize) * 1.0f / totalPackage * 100
            mList[sendPosition].progress = dd.toInt()
            if (dd == 100.0f) {
                mList[sendPosition].state = 1
            }
            sendAdapter!!.notifyDataSetChanged()

            if (dd == 100.0f) {
                // Control launches mark the finished program's record through DataSaveUtils, using
                // the row's proId.
                if (intent.hasExtra("control") && intent.getBooleanExtra("control", false)) {
                    DataSaveUtils.updateShowDataState(mList[sendPosition].proId)
                }

                // Counts the success and then moves on to the next queued record, or clears isSend
                // when the queue is exhausted.
                sendSuccess++
                findViewById<TextView>(R.id.tv_send_success).text = getString(R.string.success) + sendSuccess
                if (sendPosition + 1 < idList.size) {
                    sendPosition++
                    sendHistory(idList[sendPosition])
                } else {
                    //全部发送结束
                    isSend = false
                }
            }
        }
    }

    /**
     * A failure marks the row as state 2 and continues with the next record, so one failed program
     * does not stop the rest of the queue.
     */
    override fun sendFail() {
        runOnUiThread{
            sendFail++
            findViewById<TextView>(R.id.tv_send_fail).text = getString(R.string.fail) + sendFail
            //未发送
            mList[sendPosition].state = 2
            sendAdapter!!.notifyItemChanged(sendPosition)
            if (sendPosition + 1 < idList.size) {
                sendPosition++
                sendHistory(idList[sendPosition])
            } else {
                //全部发送结束
                isSend = false
            }
        }
    }

    /**
     * Returns 4 only when the "control" extra is present and true, otherwise 0. Every builder
     * writes this value into type_pro.
     */
    private fun getTypePro(): Int {
        return if (intent.hasExtra("control") && intent.getBooleanExtra("control", false)) 4 else 0
    }

    /**
     * States 3 and 4 each show a toast; other states are ignored.
     */
    override fun stateToken(state: Int) {
        when (state) {
            3 -> {
                ToastUtil.showToast2(this, this.getString(R.string.illegal_license))
            }
            4 -> {
                ToastUtil.showToast2(this, this.getString(R.string.trial_date))
            }
        }
    }

    /**
     * The empty override makes the system back action do nothing, so this screen is left only
     * through its own controls.
     */
    override fun onBackPressed() {
    }

    /**
     * Scan and connection-start callbacks from both services are not used on this screen.
     */
    override fun onScanning(devices: BluetoothIBridgeDevice, rssi: Int) {
    }

    override fun onScanning(devices: BleDevice, rssi: Int) {
    }

    override fun scanStarted() {
    }

    override fun startConnect() {
    }

}
