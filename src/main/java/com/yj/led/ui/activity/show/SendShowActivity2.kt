/*
 * Turns one saved LED program, or a queue of them, into device packets and sends them over UDP or
 * BLE while showing progress for each program. Each builder parses the program's location JSON
 * with Gson and fills the matching send bean (text, picture, GIF or template). It then serializes
 * the bean, passes the JSON through CmdUtils.parseJson and PacketDateUtils.toPacket, and stores
 * the packet count in totalPackage before the packets reach sendData. Progress comes back through
 * bleData for both transports, and BLE failures come through sendFail; both advance sendPosition
 * through idList and mList, which are built in the same order. isSend decides whether leaving the
 * screen first asks the user to stop the transfer.
 */
package com.yj.led.ui.activity.show

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.IBinder
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.yj.led.bean.SendShowBean
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendGifBean
import com.yj.led.bean.send_date.SendPictureBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.gifencoder.AnimatedGifEncoder
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.activity.home.ScanBleActivity
import com.yj.led.utils.BitmapUtils.getPictureSize
import com.yj.led.utils.BitmapUtils.save
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.FileWriteUtils
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.PictureUtils.gifCenter
import com.yj.led.utils.PictureUtils.gifImage
import com.yj.led.utils.PictureUtils.gifImage2
import com.yj.led.utils.PictureUtils.repeatGif
import com.yj.led.utils.PictureUtils.scaleImage
import com.yj.led.utils.PictureUtils.scaleImage2
import com.yj.led.utils.ZLibUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

import org.litepal.LitePal

/**
 * The callbacks that change progress state post their work with runOnUiThread, so the counters,
 * mList and the adapter are changed only on the UI thread, the same thread init and the click
 * handlers run on.
 */
class SendShowActivity2 : BaseActivity(), BleService.BleCallBack {
    /**
     * Inflated once by closeDialog and reused; its two buttons get new listeners on every
     * closeDialog call.
     */
    private var closeView: View? = null
    /**
     * Built on the first closeDialog call and only shown again after that.
     */
    private var mDialog: CommonDialog? = null
    /**
     * Set in onServiceConnected. Null means BLE is not bound yet, which sendData, closeDialog and
     * onDestroy all check before using it.
     */
    private var bleService: BleService? = null
    // Packets that sendData got over BLE before the service was bound; onServiceConnected sends them.
    private var pendingData: List<ByteArray>? = null

    private val mServiceConnection = object : ServiceConnection {


        // Nothing is reset here, so bleService keeps its last value after the service goes away.
        override fun onServiceDisconnected(componentName: ComponentName) {}

        // Registers this activity as the service callback, so progress, failure and connection
        // events arrive in bleData, sendFail and disConnected, then sends what sendData kept back.
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast holds because init binds only BleService through this connection.
            bleService = (iBinder as BleService.MyBinder).getService()
            bleService?.setBleCallBack(this@SendShowActivity2)
            pendingData?.let { bleService?.sendAllData(it) }
            // Cleared so that a later onServiceConnected call does not send the same packets a
            // second time.
            pendingData = null
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_send_show
    }

    /**
     * Both back controls and the close control follow one rule: while isSend is true they open the
     * stop dialog instead of leaving at once.
     */
    override fun findView() {
        findViewById<View>(R.id.iv_base_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        findViewById<View>(R.id.tv_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        // Close differs from back by returning to MainActivity with home set to true, both
        // directly and after the dialog is confirmed through closeDialog(true).
        findViewById<View>(R.id.tv_close).setOnClickListener {
            if (isSend) {
                closeDialog(true)
            } else {
                startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.send_show_detail)
    }

    /**
     * Created in init over mList and notified after each row change in sendHistory, bleData and
     * sendFail.
     */
    var sendAdapter: SendShowAdapter? = null

    /**
     * Programs still to go, counting the one being sent; sendHistory shows one less than this.
     */
    private var sendWait = 0
    /**
     * Counts completed programs; bleData raises it only when progress reaches exactly 100.
     */
    var sendSuccess = 0
    /**
     * Counts programs reported as failed by sendFail.
     */
    var sendFail = 0
    /**
     * Index of the program in flight, shared by idList and mList. In the single-program case
     * idList is empty, so it stays 0 and points at the only row.
     */
    var sendPosition = 0

    /**
     * One row per program, added only in init; rows are updated in place and never removed.
     */
    var mList = ArrayList<SendShowBean>()
    /**
     * Programs loaded from LitePal for the ids extra, in the order given; empty when only a single
     * program is sent.
     */
    val idList = ArrayList<LedBean>()
    /**
     * Order matters here. The adapter must exist before rows are added. For BLE, the first packets
     * are built before bindService is called, so they wait in pendingData until the service
     * connects.
     */
    override fun init() {
        sendAdapter = SendShowAdapter(this, mList, R.layout.item_send_show_detail_layout)
        findViewById<RecyclerView>(R.id.rc_send_detail).apply {
            layoutManager = LinearLayoutManager(this@SendShowActivity2)
            adapter = sendAdapter
        }


        // A program passed directly as type plus bean JSON is sent at once, without going through
        // sendHistory, so its row keeps the state it was created with.
        if (intent.hasExtra("type") && intent.hasExtra("bean")) {
            val type = intent.getIntExtra("type", 0)
            // bean is the location JSON that the builders parse; the !! throws if the extra is
            // present but holds no String.
            val bean = intent.getStringExtra("bean")!!
            val isGif = intent.getBooleanExtra("isGif", false)

            // template_type only matters for type 4. The default 1 makes sendData route to
            // sendTemplate with the text band on top.
            var template_type: Int = 1
            if (intent.hasExtra("template_type")) {
                template_type = intent.getIntExtra("template_type", 1)
            }

            sendData(type, bean, isGif, template_type)
        }




        // connectWay 1 is UDP over Wi-Fi and 2 is BLE. UDP receive reports are routed to bleData,
        // so both transports share the same progress handling. For BLE, bleService stays null
        // until onServiceConnected runs, which then sends what sendData kept back.
        when (Constant.connectWay) {
            1 -> {
                //连接wifi
                UDPBuild.getUdpBuild()
                    .setUdpReceiveCallback2(UDPBuild.OnUDPReceiveCallbackBlock2 { data, packetSize ->
                        bleData(data, packetSize)
                    })
            }
            2 -> {
                //连接蓝牙
                bindService(
                    Intent(this@SendShowActivity2, BleService::class.java),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE
                )
            }

        }


        // ids is a comma-separated list of LedBean row ids. A trailing comma is dropped, so "3,7,"
        // gives the ids 3 and 7; any part that is not a number makes toLong throw.
        if (intent.hasExtra("ids")) {
            val ids = intent.getStringExtra("ids")
            val idLs = ids?.split(",")!!.dropLastWhile {
                it.isEmpty()
            }.toTypedArray()

            for (i in idLs.indices) {
                // Each program is loaded by id and gets its row in the same order, which keeps
                // sendPosition valid for both lists.
                val ledBean = LitePal.find<LedBean>(LedBean::class.java, idLs[i].toLong())
                LogUtils.e(ledBean.toString())
                idList.add(ledBean)
                mList.add(
                    SendShowBean(
                        getString(R.string.name) + ledBean.proId,
                        3,
                        0,
                        ledBean.proId
                    )
                )

            }
            // All queued rows are shown before the first one starts.
            sendAdapter!!.notifyDataSetChanged()
            // Only the first program starts here; bleData and sendFail start the rest one at a
            // time.
            if (idList.size > 0) {
                val ledBean = idList[sendPosition]
                sendHistory(ledBean)
            }
        } else {
            // Without ids, one row is shown for pro_id (default 1). Its progress comes from the
            // program sent above from type and bean.
            val proId = intent.getIntExtra("pro_id", 1)
            mList.add(SendShowBean(getString(R.string.name) + proId, 4, 0, proId))
            sendAdapter!!.notifyDataSetChanged()
        }
    }


    override fun initEvent() {

    }

    /**
     * Starts the program at sendPosition: it builds and sends its packets, sets its row to state 4
     * and updates the waiting count. Templates need the inner type from their stored JSON to pick
     * the right builder.
     */
    fun sendHistory(item: LedBean) {
        isSend = true

        if (item.type == 4) {
            // item.date holds the same location JSON the builders parse; only its type field is
            // read here.
            val location_date = Gson().fromJson(
                item.date,
                TemplateLocationBean::class.java
            )
            sendData(item.type, item.date, item.isGif, location_date.type)
        } else {
            sendData(item.type, item.date, item.isGif)
        }

        // The row is changed after sendData returns, so packet building, which can be slow for
        // images and GIFs, runs before the row updates.
        mList[sendPosition].state = 4
        sendAdapter!!.notifyItemChanged(sendPosition)


        // Example: with 5 programs and sendPosition 0, sendWait is 5 and the label shows 4
        // waiting. At sendPosition 4, sendWait is 1 and the zero text is shown.
        sendWait = idList.size - sendPosition
        findViewById<TextView>(R.id.tv_send_wait).text =
            if (sendWait - 1 > 0) getString(R.string.wait_send) + (sendWait - 1) + getString(R.string.article) else getString(
                R.string.wait_send_article_zero
            )
    }

    /**
     * Picks the builder from the program type. type_t is read only for type 4, where 3 picks the
     * three-row text template, 4 the four-row one, and any other value the text-plus-image
     * template. A type outside 1 to 6 sends nothing.
     */
    private fun sendData(type: Int, date: String, isGif: Boolean = false, type_t: Int = 1) {

        when (type) {
            1 -> {
                sendText(date)
            }
            2 -> {
                // Types 2, 3 and 5 always read their picture or GIF from a file path, never from
                // assets.
                sendPicture(false, date)
            }
            3 -> {
                sendGIF(false, date)
            }
            4 -> {
                when (type_t) {
                    3 -> {
                        sendTemplateText(date)
                    }
                    4 -> {
                        sendTemplateTexts(date)
                    }
                    else -> {
                        sendTemplate(date, isGif, type_t)
                    }
                }

            }
            5 -> {
                sendGraffiti(false, date)
            }
            6 -> {
                // files outside the bundled ".res" folder are read as assets
                if (isGif) {
                    val animalLocationBean = Gson().fromJson(date, AnimalLocationBean::class.java)
                    sendGIF(!animalLocationBean.gif_path.contains("/.res/"), date)
                } else {
                    // The picture check looks for ".res/" while the GIF check above looks for
                    // "/.res/".
                    val pictureLocationBean = Gson().fromJson(date, PictureLocationBean::class.java)
                    sendPicture(!pictureLocationBean.picture_path.contains(".res/"), date)
                }
            }
        }

    }


    /**
     * Asks the user to confirm stopping. When is_send is true, confirming also opens MainActivity
     * with home set to true before this screen finishes.
     */
    private fun closeDialog(is_send: Boolean) {

        // The dialog and its view are built only once; later calls only show it again, so the tip
        // text keeps the wording from the first call.
        if (mDialog == null) {
            closeView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(closeView!!)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(
                        this,
                        76f
                    ), DensityUtils.dip2px(this, 174f)
                )
                .setCancelable(false)
                .show()
            // Window settings are applied only on the first build, after show(), once the window
            // exists.
            val dialogWindow = mDialog!!.window
            dialogWindow?.setGravity(Gravity.CENTER)
            dialogWindow?.setDimAmount(0.6f)

            closeView!!.findViewById<TextView>(R.id.tv_dialog_tip).text =
                getString(if (is_send) R.string.stop_send_to_home else R.string.stop_send_show)
            closeView!!.findViewById<TextView>(R.id.tv_dialog_title).text =
                getString(R.string.tip)
        } else {
            mDialog!!.show()
        }

        // Listeners are set on every call, so the confirm action uses the is_send of the current
        // call.
        closeView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        closeView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mDialog!!.dismiss()
            // Both transports are told to cancel, whichever one is in use; bleService is skipped
            // if it was never bound.
            bleService?.cancelSend()
            if (UDPBuild.getUdpBuild() != null) {
                UDPBuild.getUdpBuild().cancelSend()
            }
            if (is_send) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
            }
            finish()
        }


    }


    /**
     * Packet count of the program being sent, set by each builder just before sendData. bleData
     * divides by it, and the default of 1 keeps that division off zero before any program is
     * built.
     */
    private var totalPackage = 1


    /**
     * Builds a text program. It always has one full-screen text region, and when type_bg is not 0
     * it adds a second full-screen background region holding a picture or GIF read from assets.
     */
    private fun sendText(date: String) {
        // An empty date returns before anything is sent, so totalPackage keeps the count of the
        // previous program.
        if (date.isEmpty()) {
            return
        }
        val textLocationBean = Gson().fromJson(
            date,
            TextLocationBean::class.java
        )
        val infoAnimate = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = textLocationBean.speed
        // isLeft selects continuous scrolling, sent as model_continue "left" with size_interval;
        // otherwise time_stay and model_normal are sent. Every builder in this class fills the
        // animation this way.
        if (textLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = textLocationBean.interval
        } else {
            infoAnimate.time_stay = textLocationBean.time_stay
            infoAnimate.model_normal = textLocationBean.model_normal
        }
        val infoBorder = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = textLocationBean.fixed
        val listItem = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // With type_bg 1, the text colour is forced to 0xffffff whatever textColor holds.
        listItem.color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
        listItem.size = textLocationBean.textSize
        listItem.font = textLocationBean.textFont
        listItem.align_horizontal = textLocationBean.a_horizontal
        listItem.align_vertical = textLocationBean.a_vertical
        // Items with a font are sent as "text_pic" and the rest as "text".
        listItem.type_item =
            if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItem.info_animate = infoAnimate
        listItem.info_border = infoBorder
        listItem.rotate = textLocationBean.rotate
        // A dazzleType other than 0 sends coloured pieces in list_text instead of text. Value 3
        // colours whole lines from lineText; other values colour runs of dazzleType characters
        // taken from text.
        if (textLocationBean.dazzleType != 0) {
            listItem.list_text = if (textLocationBean.dazzleType != 3) makeListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTextListText(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                ).toMutableList()
        } else {
            listItem.text = textLocationBean.text
        }
        val listItemList = arrayListOf(listItem)

        val textInfoPos = SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        // Text regions built here always span the whole screen.
        textInfoPos.w = Constant.screenWidth
        textInfoPos.h = Constant.screenHeight

        val listRegion = SendTextBean.PktsProgramBean.ListRegionBean()
        listRegion.list_item = listItemList.toMutableList()
        listRegion.info_pos = textInfoPos
        val listRegionList = arrayListOf(listRegion)

        // The background region is appended after the text region, so it comes second in
        // list_region.
        if (textLocationBean.type_bg != 0) {
            val listItems =
                ArrayList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean>()
            try {
                val listItem2 = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
                listItem2.run {
                    if (textLocationBean.isGif) {
                        // For model tc without repeat, the GIF asset is sent whole as zip_gif,
                        // after tcGif resizes it if its frame size differs from the screen. Every
                        // other case decodes the frames first.
                        if ("tc" == Constant.dev_model && !textLocationBean.isRepeat) {
                            val gif = tcGif(true, true, textLocationBean.path)
                            val zipGif = ZLibUtils.compress(gif)
                            zip_gif =
                                Base64.encodeToString(getPictureSize(gif.size, zipGif), Base64.NO_WRAP)
                        } else {
                            // GifDecoderUtils reads the asset and exposes the frames; read
                            // returning 0 is the only case in which any frame is used, otherwise
                            // the lists stay empty.
                            val gifDecoderUtils = GifDecoderUtils()
                            val read = gifDecoderUtils.read(assets.open(textLocationBean.path))
                            val list = ArrayList<ByteArray>()
                            val frameList = ArrayList<Int>()
                            val imageGifList = ArrayList<Bitmap?>()
                            if (read == 0) {
                                val frames = gifDecoderUtils.frames
                                for (j in frames.indices) {
                                    // Delays are stored divided by 8 with integer division, and
                                    // createGif multiplies them back. For example, a delay of 100
                                    // is stored as 12 and rebuilt as 96.
                                    frameList.add(frames[j].delay / 8)
                                    //重复显示图片
                                    val bitmap =
                                        if (textLocationBean.isRepeat) repeatGif(frames[j].image)
                                        else frames[j].image
                                    // tc with repeat keeps whole bitmaps for createGif; every
                                    // other case scales each frame to the screen and keeps its
                                    // saved bytes.
                                    if ("tc" == Constant.dev_model && textLocationBean.isRepeat) {
                                        imageGifList.add(bitmap)
                                    } else {
                                        list.add(
                                            save(
                                                scaleImage(
                                                    bitmap,
                                                    Constant.screenWidth,
                                                    Constant.screenHeight
                                                )
                                            )
                                        )
                                    }


                                }
                            }

                            // tc with repeat re-encodes the repeated frames as one GIF sent as
                            // zip_gif. The other cases concatenate all frame bytes into one buffer
                            // sent as zip_bmp.
                            if ("tc" == Constant.dev_model && textLocationBean.isRepeat) {
                                val gif = createGif(imageGifList, frameList)
                                val zipGif = ZLibUtils.compress(gif)
                                zip_gif =
                                    Base64.encodeToString(getPictureSize(gif.size, zipGif), Base64.NO_WRAP)
                            } else {

                                // Two passes: the first sums the sizes, the second copies each
                                // frame at a running offset. For example, frames of 300 and 500
                                // bytes give an 800-byte buffer with the second frame starting at
                                // offset 300.
                                var sumLength = 0
                                var bytes: ByteArray
                                for (j in list) {
                                    sumLength += j.size
                                }
                                bytes = ByteArray(sumLength)
                                var offset = 0
                                for (j in list) {
                                    System.arraycopy(j, 0, bytes, offset, j.size)
                                    offset += j.size
                                }

                                // getPictureSize is given the uncompressed length along with the
                                // zlib output. Its result is Base64-encoded with NO_WRAP, so the
                                // JSON string holds no line breaks; all builders follow this
                                // pattern.
                                val zipBmp = ZLibUtils.compress(bytes)
                                zip_bmp =
                                    Base64.encodeToString(getPictureSize(bytes.size, zipBmp), Base64.NO_WRAP)
                            }

                            // delay_frame is set for both decoded paths but not for the tc path
                            // without repeat, which sends a whole GIF instead.
                            delay_frame = frameList
                        }
                        // isGif = 1 marks the background item as animated; the still branch sets
                        // data_save = 0 instead.
                        isGif = 1
                    } else {
                        // A still background is either passed through repeatGif or scaled to the
                        // screen size, never both.
                        if (textLocationBean.isRepeat) {

                            val bytes = save(
                                repeatGif(
                                    BitmapFactory.decodeStream(assets.open(textLocationBean.path))
                                )
                            )
                            val zipBmp = ZLibUtils.compress(bytes)
                            zip_bmp =
                                Base64.encodeToString(getPictureSize(bytes.size, zipBmp), Base64.NO_WRAP)

                        } else {

                            val bytes = save(
                                scaleImage(
                                    BitmapFactory.decodeStream(assets.open(textLocationBean.path)),
                                    Constant.screenWidth,
                                    Constant.screenHeight
                                )
                            )
                            val zipBmp = ZLibUtils.compress(bytes)
                            zip_bmp =
                                Base64.encodeToString(getPictureSize(bytes.size, zipBmp), Base64.NO_WRAP)

                        }

                        data_save = 0
                    }
                }

                listItems.add(listItem2)
            } catch (e: Exception) {
                e.printStackTrace()

            }
            val listRegion = SendTextBean.PktsProgramBean.ListRegionBean()
            listRegion.run {
                background = textLocationBean.type_bg
                list_item = listItems.toMutableList()
                info_pos = SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
                info_pos.w = Constant.screenWidth
                info_pos.h = Constant.screenHeight
            }
            listRegionList.add(listRegion)
        }


        // Program-level properties: screen size, Constant.typeColor, the program's background type
        // and gray 4. send_gif_src = 1 is added only for model tc, and every builder here does the
        // same.
        val textProperty = SendTextBean.PktsProgramBean.PropertyProBean()
        textProperty.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = textLocationBean.type_bg
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }

        // The program id comes from pro_id in the location JSON.
        val textPktsBean = SendTextBean.PktsProgramBean()
        textPktsBean.run {
            id_pro = textLocationBean.pro_id
            property_pro = textProperty
            list_region = listRegionList.toMutableList()
        }

        val sendTextBean = SendTextBean()
        sendTextBean.pkts_program = textPktsBean

        val json = Gson().toJson(sendTextBean)
        // The JSON is handed to CmdUtils.parseJson with Constant.snoLength, and
        // PacketDateUtils.toPacket turns the result into the packet list; every builder here ends
        // with these same steps.
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        // totalPackage must be set before sendData, because progress for this program is computed
        // against it.
        totalPackage = packet.size
        sendData(packet)
    }

    /**
     * Colours text in pieces. colors is a comma list of indexes into colorArray. dazzleType 1
     * gives one piece per character; larger values give pieces of dazzleType characters, not
     * counting line breaks, widened so that a piece does not end in a line break.
     */
    private fun makeListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val listText =
            ArrayList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        var beforeEndIndex = 0
        var endIndex = dazzleType
        val colors = color.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var colorIndex = 0
        // One character per piece. A line break takes the colour of the next character, because
        // colorIndex only advances after characters other than a line break. Example: "AB\nC" with
        // colors "0,3,6" gives A colorArray[0], B colorArray[3], and both the break and C
        // colorArray[6]. colors therefore needs one entry per character other than a line break.
        if (dazzleType == 1) {
            while (beforeEndIndex < text.length) {
                val listTextBean =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val text2 = text.substring(beforeEndIndex, endIndex)
                listTextBean.text = text2
                listTextBean.color = colorArray[colors[colorIndex].toInt()]
                listText.add(listTextBean)
                if (!"\n".equals(text2)) {
                    colorIndex++
                }
                beforeEndIndex = endIndex
                endIndex += dazzleType
            }
        } else {
            // Example with dazzleType 2: "ABCDE" gives AB, CD and E, and "A\nBC" gives "A\nB" and
            // C, because the break is not counted toward the two characters.
            while (beforeEndIndex < text.length) {
                val listTextBean =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                // The last piece, when fewer than dazzleType characters remain, takes the rest of
                // the text as it is.
                if (beforeEndIndex + dazzleType <= text.length) {
                    text2 = text.substring(beforeEndIndex, endIndex)
                    if (endIndex < text.length) {
                        // widen the piece until it holds dazzleType visible characters and does not end in a line break
                        var boolean =
                            text2.replace("\n", "").length == dazzleType && !text.substring(
                                endIndex,
                                endIndex + 1
                            ).endsWith("\n")
                        // Example: "AB\nC" with dazzleType 2 first fails because the next
                        // character is a break. It grows to "AB\nC", then drops back one character
                        // to "AB\n" because that already holds two counted characters, so the
                        // break stays with AB and the next piece is C.
                        while (!boolean) {
                            if (endIndex < text.length) {
                                text2 = text.substring(beforeEndIndex, ++endIndex)
                                boolean = text2.replace(
                                    "\n",
                                    ""
                                ).length >= dazzleType && !text2.endsWith("\n")
                                if (boolean) {
                                    val autoText = text.substring(beforeEndIndex, endIndex - 1)
                                    if (autoText.replace("\n", "").length == dazzleType) {
                                        text2 = text.substring(beforeEndIndex, --endIndex)
                                    }
                                }
                            } else {
                                // Reaching the end of the text takes everything left and stops
                                // widening; beforeEndIndex then becomes the text length, which
                                // ends the outer loop.
                                text2 = text.substring(beforeEndIndex, text.length)
                                break
                            }
                        }
                    }
                    beforeEndIndex = endIndex
                    endIndex += dazzleType
                } else {
                    text2 = text.substring(beforeEndIndex, text.length)
                    beforeEndIndex = text.length
                }
                listTextBean.text = text2
                listTextBean.color = colorArray[colors[colorIndex].toInt()]
                listText.add(listTextBean)
                // Unlike one-character mode, colours stop advancing at the last entry and repeat
                // it, so a short colors list is enough. Example: colors "1,2" on AB, CD, E gives
                // colorArray[1], colorArray[2], colorArray[2].
                if (colorIndex < colors.size - 1) colorIndex++
            }
        }

        return listText
    }

    /**
     * Palette used by every colors string; each index in those strings must be 0 to 6.
     */
    private val colorArray = arrayListOf(0x0000ff, 0x00ff00, 0x00ffff, 0xff0000, 0xffff00, 0xff00ff, 0xffffff)

    /**
     * Used for dazzleType 3: text is a comma list of lines, each sent as its own piece ending in a
     * line break. An entry that is exactly a line break is sent alone in colorArray[0] and skipped
     * in colors, so colors holds one index per real line. Example: "Hi,\n,Yo" with "2,5" gives
     * "Hi\n" colorArray[2], "\n" colorArray[0], "Yo\n" colorArray[5].
     */
    private fun makeTextListText(
        text: String,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val listText =
            ArrayList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val colors = color.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        val texts = text.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var endIndex = 0
        for (i in texts.indices) {
            val listTextBean =
                SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            listTextBean.text = texts[i] + if (texts[i].equals("\n")) "" else "\n"
            listTextBean.color =
                if (texts[i].equals("\n")) {
                    colorArray[0]
                } else {
                    colorArray[colors[i - endIndex].toInt()]
                }
            if (texts[i].equals("\n")) endIndex++
            listText.add(listTextBean)
        }

        return listText
    }

    /**
     * Same splitting and colouring rules as makeListText, producing template list_text beans; a
     * change to one of the two should be made in both.
     */
    private fun makeTemplateListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val listText =
            ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        var beforeEndIndex = 0
        var endIndex = dazzleType
        val colors = color.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var colorIndex = 0
        if (dazzleType == 1) {
            while (beforeEndIndex < text.length) {
                val listTextBean =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val text2 = text.substring(beforeEndIndex, endIndex)
                listTextBean.text = text2
                listTextBean.color = colorArray[colors[colorIndex].toInt()]
                listText.add(listTextBean)
                if (!"\n".equals(text2)) {
                    colorIndex++
                }
                beforeEndIndex = endIndex
                endIndex += dazzleType
            }
        } else {
            while (beforeEndIndex < text.length) {
                val listTextBean =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                if (beforeEndIndex + dazzleType <= text.length) {
                    text2 = text.substring(beforeEndIndex, endIndex)
                    if (endIndex < text.length) {
                        // widen the piece until it holds dazzleType visible characters and does not end in a line break
                        var boolean =
                            text2.replace("\n", "").length == dazzleType && !text.substring(
                                endIndex,
                                endIndex + 1
                            ).endsWith("\n")
                        while (!boolean) {
                            if (endIndex < text.length) {
                                text2 = text.substring(beforeEndIndex, ++endIndex)
                                boolean = text2.replace(
                                    "\n",
                                    ""
                                ).length >= dazzleType && !text2.endsWith("\n")
                                if (boolean) {
                                    val autoText = text.substring(beforeEndIndex, endIndex - 1)
                                    if (autoText.replace("\n", "").length == dazzleType) {
                                        text2 = text.substring(beforeEndIndex, --endIndex)
                                    }
                                }
                            } else {
                                text2 = text.substring(beforeEndIndex, text.length)
                                break
                            }
                        }
                    }
                    beforeEndIndex = endIndex
                    endIndex += dazzleType
                } else {
                    text2 = text.substring(beforeEndIndex, text.length)
                    beforeEndIndex = text.length
                }
                listTextBean.text = text2
                listTextBean.color = colorArray[colors[colorIndex].toInt()]
                listText.add(listTextBean)
                if (colorIndex < colors.size - 1) colorIndex++
            }
        }

        return listText
    }

    /**
     * Same rules as makeTextListText, producing template list_text beans.
     */
    private fun makeTemplateListTexts(
        text: String,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val listText =
            ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val texts = text.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()

        val colors = color.split(",").dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        var endIndex = 0
        for (i in texts.indices) {
            val listTextBean =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            listTextBean.text = texts[i] + if (texts[i].equals("\n")) "" else "\n"
            listTextBean.color =
                if (texts[i].equals("\n")) {
                    colorArray[0]
                } else {
                    colorArray[colors[i - endIndex].toInt()]
                }
            if (texts[i].equals("\n")) endIndex++
            listText.add(listTextBean)
        }


        return listText
    }


    /**
     * Builds one full-screen picture program. The image is scaled to the screen, saved to bytes,
     * zlib-compressed and sent as Base64 zip_bmp, with type_color 3 and play_loop 1 fixed rather
     * than taken from the program.
     */
    private fun sendPicture(isAsset: Boolean, date: String) {
        if (date.isEmpty()) {
            return
        }
        val pictureLocationBean = Gson().fromJson(
            date,
            PictureLocationBean::class.java
        )
        // isAsset chooses whether picture_path is an asset name or a file path.
        val inputStream =
            if (isAsset) assets.open(pictureLocationBean.picture_path) else FileInputStream(
                pictureLocationBean.picture_path
            )
        var bytes = save(
            scaleImage(
                BitmapFactory.decodeStream(inputStream),
                Constant.screenWidth,
                Constant.screenHeight
            )
        )
        var zip_bmp = ZLibUtils.compress(bytes)
        zip_bmp = getPictureSize(bytes.size, zip_bmp)
        val zipBmp = Base64.encodeToString(zip_bmp, Base64.NO_WRAP)
        val listItem =
            ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        val listItem2 = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val infoAnimate =
            SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = pictureLocationBean.speed
        if (pictureLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = pictureLocationBean.interval
        } else {
            infoAnimate.time_stay = pictureLocationBean.time_stay
            infoAnimate.model_normal = pictureLocationBean.model_normal
        }
        // Only fixed_value is copied into the border.
        val infoBorder =
            SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = pictureLocationBean.fixed
        listItem2.run {
            this.zip_bmp = zipBmp
            info_animate = infoAnimate
            info_border = infoBorder
        }
        listItem.add(listItem2)
        val pictureProperty = SendPictureBean.PktsProgramBean.PropertyProBean()
        pictureProperty.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = 3
            play_loop = 1
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }

        // The single region always covers the full screen.
        val pictureInfoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        pictureInfoPos.apply {
            w = Constant.screenWidth
            h = Constant.screenHeight
        }

        val sendPictureBean = SendPictureBean.PktsProgramBean.ListRegionBean()
        sendPictureBean.run {
            list_item = listItem
            info_pos = pictureInfoPos
        }
        val listSendPictureBean = ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean>()
        listSendPictureBean.add(sendPictureBean)

        val sendPicture = SendPictureBean.PktsProgramBean()
        sendPicture.run {
            property_pro = pictureProperty
            list_region = listSendPictureBean
            id_pro = pictureLocationBean.pro_id
        }


        val sendPictureBean2 = SendPictureBean()
        sendPictureBean2.pkts_program = sendPicture

        val json = Gson().toJson(sendPictureBean2)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)

    }

    /**
     * Builds the same program as sendPicture; the only difference is that scaling uses scaleImage2
     * instead of scaleImage.
     */
    private fun sendGraffiti(isAsset: Boolean, date: String) {
        if (date.isEmpty()) {
            return
        }
        val pictureLocationBean = Gson().fromJson(
            date,
            PictureLocationBean::class.java
        )
        val inputStream =
            if (isAsset) assets.open(pictureLocationBean.picture_path) else FileInputStream(
                pictureLocationBean.picture_path
            )
        var bytes = save(
            scaleImage2(
                BitmapFactory.decodeStream(inputStream),
                Constant.screenWidth,
                Constant.screenHeight
            )
        )
        var zip_bmp = ZLibUtils.compress(bytes)
        zip_bmp = getPictureSize(bytes.size, zip_bmp)
        val zipBmp = Base64.encodeToString(zip_bmp, Base64.NO_WRAP)
        val listItem =
            ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        val listItem2 = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val infoAnimate =
            SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = pictureLocationBean.speed
        if (pictureLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = pictureLocationBean.interval
        } else {
            infoAnimate.time_stay = pictureLocationBean.time_stay
            infoAnimate.model_normal = pictureLocationBean.model_normal
        }
        val infoBorder =
            SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = pictureLocationBean.fixed
        listItem2.run {
            this.zip_bmp = zipBmp
            info_animate = infoAnimate
            info_border = infoBorder
        }
        listItem.add(listItem2)
        val pictureProperty = SendPictureBean.PktsProgramBean.PropertyProBean()
        pictureProperty.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = 3
            play_loop = 1
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }

        val pictureInfoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        pictureInfoPos.apply {
            w = Constant.screenWidth
            h = Constant.screenHeight
        }

        val sendPictureBean = SendPictureBean.PktsProgramBean.ListRegionBean()
        sendPictureBean.run {
            list_item = listItem
            info_pos = pictureInfoPos
        }
        val listSendPictureBean = ArrayList<SendPictureBean.PktsProgramBean.ListRegionBean>()
        listSendPictureBean.add(sendPictureBean)

        val sendPicture = SendPictureBean.PktsProgramBean()
        sendPicture.run {
            property_pro = pictureProperty
            list_region = listSendPictureBean
            id_pro = pictureLocationBean.pro_id
        }


        val sendPictureBean2 = SendPictureBean()
        sendPictureBean2.pkts_program = sendPicture

        val json = Gson().toJson(sendPictureBean2)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)

    }

    /**
     * Builds a full-screen animation. Model tc sends the GIF bytes as zip_gif, re-encoded by tcGif
     * only if a frame size differs from the screen. Other models send every frame as saved bitmap
     * bytes, concatenated, with per-frame delays in delay_frame.
     */
    private fun sendGIF(isAsset: Boolean, date: String) {
        if (date.isEmpty()) {
            return
        }
        val animalLocationBean = Gson().fromJson(
            date,
            AnimalLocationBean::class.java
        )

        val listItem =
            ArrayList<SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        if ("tc" == Constant.dev_model) {
            // isBackground false makes tcGif centre resized frames with gifCenter instead of
            // gifImage.
            val zipGif1 = tcGif(isAsset, false, animalLocationBean.gif_path)
            val zipGif = ZLibUtils.compress(zipGif1)
            val zipBmpGif = getPictureSize(zipGif1.size, zipGif)


            val listItem2 = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem2.run {
                zip_gif = Base64.encodeToString(
                    zipBmpGif,
                    Base64.NO_WRAP
                )
            }
            listItem.add(listItem2)

        } else {

            val gifDecoderUtils =
                GifDecoderUtils()
            val inputStream =
                if (isAsset) assets.open(animalLocationBean!!.gif_path) else FileInputStream(
                    animalLocationBean!!.gif_path
                )

            val read = gifDecoderUtils.read(inputStream)
            val imageGifByte = ArrayList<ByteArray>()
            val delayFrames = ArrayList<Int>()
            // If read does not return 0, no frames are collected, and an empty buffer is
            // compressed and sent.
            if (read == 0) {
                val frames = gifDecoderUtils.frames
                //一帧一帧存在集合中
                for (i in frames.indices) {
                    // Delays are divided by 8 here, as in sendText.
                    delayFrames.add(frames[i].delay / 8)
                    imageGifByte.add(
                        save(
                            gifCenter(
                                frames[i].image,
                                Constant.screenWidth,
                                Constant.screenHeight
                            )
                        )
                    )
                }
            }

            var sumLength = 0
            var bytes: ByteArray
            for (i in imageGifByte) {
                sumLength += i.size
            }
            bytes = ByteArray(sumLength)
            var offset = 0
            for (i in imageGifByte) {
                System.arraycopy(i, 0, bytes, offset, i.size)
                offset += i.size
            }

            var zip_bmp = ZLibUtils.compress(bytes)
            zip_bmp = getPictureSize(bytes.size, zip_bmp)
            val zipBmpGif = Base64.encodeToString(zip_bmp, Base64.NO_WRAP)

            val listItem2 = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem2.run {
                this.zip_bmp = zipBmpGif
                delay_frame =
                    delayFrames.toMutableList()
            }
            listItem.add(listItem2)
        }
        val gifProperty = SendGifBean.PktsProgramBean.PropertyProBean()
        gifProperty.run {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = 3
            // play_loop comes from the program, unlike pictures, which always send 1.
            play_loop =
                animalLocationBean!!.play_loop
            gray = 4
            // type_bg is fixed at 3 for animations, whatever the program stores.
            type_bg = 3
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }


        val gifInfoPos = SendGifBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        gifInfoPos.run {
            x = 0
            y = 0
            w = Constant.screenWidth
            h = Constant.screenHeight
        }

        val sendGifBean = SendGifBean.PktsProgramBean.ListRegionBean()
        sendGifBean.run {
            list_item = listItem
            info_pos = gifInfoPos
        }
        val listSendGifBean = ArrayList<SendGifBean.PktsProgramBean.ListRegionBean>()
        listSendGifBean.add(sendGifBean)


        val sendGif = SendGifBean.PktsProgramBean()
        sendGif.run {
            property_pro = gifProperty
            list_region = listSendGifBean
            // The program id comes from pri_id here, while the other builders read pro_id.
            id_pro = animalLocationBean!!.pri_id
        }


        val sendGifBean2 = SendGifBean()
        sendGifBean2.pkts_program = sendGif

        val json = Gson().toJson(sendGifBean2)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)

    }

    /**
     * Builds a two-region template from textList. Entry 0 is a text band a quarter of the screen
     * high, and entry 1 is an image or GIF in the other three quarters. template_type 1 puts the
     * text on top with the image below, and 2 puts the image on top with the text at the bottom;
     * any other value sets neither offset.
     */
    private fun sendTemplate(date: String, isGif: Boolean, template_type: Int) {
        if (date.isEmpty()) {
            return
        }
        val templateLocationBean = Gson().fromJson(
            date,
            TemplateLocationBean::class.java
        )
        // textList must hold at least two entries: index 0 feeds the text band and index 1 the
        // image band.
        var textLocationBean = templateLocationBean.textList[0] as TextLocationBean
        val infoAnimate =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = textLocationBean.interval
        } else {
            infoAnimate.time_stay = textLocationBean.time_stay
            infoAnimate.model_normal = textLocationBean.model_normal
        }
        val infoBorder =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = textLocationBean.fixed
        val listItemText =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate
            info_border = infoBorder
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText.text = textLocationBean.text
        }
        val listText = arrayListOf(listItemText)

        val textInfoPos = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos.run {
            w = Constant.screenWidth
            // Example: a screenHeight of 64 gives a text band 16 high, placed at y 48 for
            // template_type 2. The image band is 48 high, placed at y 16 for template_type 1.
            h = (Constant.screenHeight * 0.25).toInt()

            if (template_type == 2) {
                y = (Constant.screenHeight * 0.75).toInt()
            }
        }

        val textListRegion = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion.run {
            list_item = listText.toMutableList()
            info_pos = textInfoPos
        }

        val listItemFullScreen =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val infoAnimateFullScreen =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        val propertyFullScreen =
            SendTemplateBean.PktsProgramBean.PropertyProBean()
        propertyFullScreen.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            // The template as a whole uses type_bg 0 and Constant.typeColor; play_loop is set only
            // when the second entry is a GIF.
            type_bg = 0
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }
        // For a still image, textList[1] also supplies the image band's animation and border; the
        // GIF path sets neither.
        if (!isGif) {
            textLocationBean =
                templateLocationBean.textList[1] as TextLocationBean
            infoAnimateFullScreen.speed = textLocationBean.speed
            if (textLocationBean.isLeft()) {
                infoAnimateFullScreen.model_continue = "left"
                infoAnimateFullScreen.size_interval = textLocationBean.interval
            } else {
                infoAnimateFullScreen.time_stay = textLocationBean.time_stay
                infoAnimateFullScreen.model_normal = textLocationBean.model_normal
            }
            val infoBorderFullScreen =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            infoBorderFullScreen.fixed_value = textLocationBean.fixed
            // The image is read as a file from textList[1].path and scaled to full width and three
            // quarters of the height.
            var bytes = save(
                scaleImage(
                    BitmapFactory.decodeStream(FileInputStream(textLocationBean.path)),
                    Constant.screenWidth,
                    (Constant.screenHeight * 0.75).toInt()
                )
            )
            var zip_bmp = ZLibUtils.compress(bytes)
            zip_bmp = getPictureSize(bytes.size, zip_bmp)
            listItemFullScreen.run {
                this.zip_bmp = Base64.encodeToString(zip_bmp, Base64.NO_WRAP)
                info_animate = infoAnimateFullScreen
                info_border = infoBorderFullScreen
            }
        } else {
            textLocationBean =
                templateLocationBean.textList[1] as TextLocationBean

            // Model tc sends a rebuilt GIF from partitionGif as zip_gif. Other models send decoded
            // frames as concatenated bitmaps with delay_frame, as sendGIF does, but sized by
            // gifImage2 to the image band.
            if ("tc" == Constant.dev_model) {
                val zipGif1 = partitionGif(false, textLocationBean.path)
                val zipGif = ZLibUtils.compress(zipGif1)
                val zipBmpGif = getPictureSize(zipGif1.size, zipGif)

                listItemFullScreen.run {
                    this.zip_gif = Base64.encodeToString(
                        zipBmpGif,
                        Base64.NO_WRAP
                    )
                }


            } else {
                val gifDecoderUtils = GifDecoderUtils()
                val read = gifDecoderUtils.read(FileInputStream(File(textLocationBean.path)))
                val imageGifByte = ArrayList<ByteArray>()
                val delayFrames = ArrayList<Int>()
                if (read == 0) {
                    val frames = gifDecoderUtils.frames
                    //一帧一帧存在集合中
                    for (i in frames.indices) {
                        // Delays are divided by 8, as in the other decoders here.
                        delayFrames.add(frames[i].delay / 8)
                        var bytes =
                            save(
                                gifImage2(
                                    frames[i].image,
                                    Constant.screenWidth,
                                    (Constant.screenHeight * 0.75).toInt()
                                )
                            )
                        imageGifByte.add(bytes)
                    }
                }
                var sumLength = 0
                var bytes: ByteArray
                for (i in imageGifByte) {
                    sumLength += i.size
                }
                bytes = ByteArray(sumLength)

                var offset = 0
                for (i in imageGifByte) {
                    System.arraycopy(i, 0, bytes, offset, i.size)
                    offset += i.size
                }
                var zip_bmp = ZLibUtils.compress(bytes)
                zip_bmp = getPictureSize(bytes.size, zip_bmp)
                listItemFullScreen.run {
                    this.zip_bmp = Base64.encodeToString(zip_bmp, Base64.NO_WRAP)
                    delay_frame = delayFrames
                }
            }

            listItemFullScreen.isGif = 1

            propertyFullScreen.play_loop = textLocationBean.play_loop
        }

        val listItemFullScreenList = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemFullScreenList.add(listItemFullScreen)

        val gifInfoPos = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        gifInfoPos.run {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.75).toInt()

            if (template_type == 1) {
                y = (Constant.screenHeight * 0.25).toInt()
            }
        }

        val gifListRegion = SendTemplateBean.PktsProgramBean.ListRegionBean()
        gifListRegion.run {
            list_item = listItemFullScreenList.toMutableList()
            info_pos = gifInfoPos
        }



        val listRegion1 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Region order follows the layout: for template_type 1 the text region comes first,
        // otherwise the image region does.
        if (template_type == 1) {
            listRegion1.add(textListRegion)
            listRegion1.add(gifListRegion)
        } else {
            listRegion1.add(gifListRegion)
            listRegion1.add(textListRegion)
        }


        val templatePropertyPro = SendTemplateBean.PktsProgramBean()
        templatePropertyPro.run {
            list_region = listRegion1
            property_pro = propertyFullScreen
            id_pro =
                templateLocationBean.pro_id
        }



        val templateBean = SendTemplateBean()
        templateBean.pkts_program = templatePropertyPro


        val json = Gson().toJson(templateBean)
        // Only this builder also hands its JSON to FileWriteUtils.writeTxtToFile, with the LED
        // folder on external storage and the name v40.txt, before packing.
        FileWriteUtils.writeTxtToFile(
            json,
            Environment.getExternalStorageDirectory().toString() + "/LED/",
            "v40.txt"
        )
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)
    }

    /**
     * Builds three text bands from textList[0] to textList[2], each a quarter of the screen high.
     * Each entry gets the same item setup as the text band of sendTemplate.
     */
    private fun sendTemplateText(date: String) {
        if (date.isEmpty()) {
            return
        }
        val templateLocationBean = Gson().fromJson(
            date,
            TemplateLocationBean::class.java
        )
        // textList must hold at least three entries here.
        var textLocationBean = templateLocationBean.textList[0] as TextLocationBean
        val infoAnimate =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = textLocationBean.interval
        } else {
            infoAnimate.time_stay = textLocationBean.time_stay
            infoAnimate.model_normal = textLocationBean.model_normal
        }
        val infoBorder =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = textLocationBean.fixed
        val listItemText1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText1.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate
            info_border = infoBorder
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText1.list_text =
                if (textLocationBean.dazzleType != 3) makeTemplateListText(
                    textLocationBean.text!!,
                    textLocationBean.dazzleType!!, textLocationBean.color!!
                ).toMutableList() else
                    makeTemplateListTexts(
                        textLocationBean.lineText!!,
                        textLocationBean.color!!
                    )
        } else {
            listItemText1.text = textLocationBean.text
        }
        val listText1 = arrayListOf(listItemText1)
        val textInfoPos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos1.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
        }

        val textListRegion1 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion1.run {
            list_item = listText1.toMutableList()
            info_pos = textInfoPos1
        }

        textLocationBean = templateLocationBean.textList[1] as TextLocationBean
        val infoAnimate2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate2.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate2.model_continue = "left"
            infoAnimate2.size_interval = textLocationBean.interval
        } else {
            infoAnimate2.time_stay = textLocationBean.time_stay
            infoAnimate2.model_normal = textLocationBean.model_normal
        }
        val infoBorder2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder2.fixed_value = textLocationBean.fixed
        val listItemText2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText2.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate2
            info_border = infoBorder2
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText2.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText2.text = textLocationBean.text
        }
        val listText2 = arrayListOf(listItemText2)
        val textInfoPos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos2.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4

            // Example: a screenHeight of 64 puts the three bands at y 0, 24 and 48, each 16 high;
            // the middle band starts 8 below the bottom of the first.
            y = Constant.screenHeight / 4 + 8
        }

        val textListRegion2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion2.run {
            list_item = listText2.toMutableList()
            info_pos = textInfoPos2
        }

        textLocationBean = templateLocationBean.textList[2] as TextLocationBean
        val infoAnimate3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate3.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate3.model_continue = "left"
            infoAnimate3.size_interval = textLocationBean.interval
        } else {
            infoAnimate3.time_stay = textLocationBean.time_stay
            infoAnimate3.model_normal = textLocationBean.model_normal
        }
        val infoBorder3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder3.fixed_value = textLocationBean.fixed
        val listItemText3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText3.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate3
            info_border = infoBorder3
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText3.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText3.text = textLocationBean.text
        }
        val listText3 = arrayListOf(listItemText3)
        val textInfoPos3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos3.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
            // The third band uses screenHeight / 4 * 3 with integer division, so a height of 30
            // gives y 21 and a band 7 high.
            y = Constant.screenHeight / 4 * 3
        }

        val textListRegion3 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion3.run {
            list_item = listText3.toMutableList()
            info_pos = textInfoPos3
        }


        val listRegion2 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        listRegion2.add(textListRegion1)
        listRegion2.add(textListRegion2)
        listRegion2.add(textListRegion3)


        // All text templates use type_bg 0 and Constant.typeColor, whatever the entries store.
        val templatePropertyPro = SendTemplateBean.PktsProgramBean.PropertyProBean()
        templatePropertyPro.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }

        val templatePktsBean2 = SendTemplateBean.PktsProgramBean()
        templatePktsBean2.run {
            property_pro = templatePropertyPro
            list_region = listRegion2
            id_pro =
                templateLocationBean.pro_id
        }



        val templateBean2 = SendTemplateBean()
        templateBean2.pkts_program = templatePktsBean2

        val json = Gson().toJson(templateBean2)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)
    }

    /**
     * Builds four text bands from textList[0] to textList[3], stacked with no gap at y 0, H/4,
     * H/4*2 and H/4*3 using integer division. Example: a screenHeight of 30 gives bands 7 high at
     * y 0, 7, 14 and 21, leaving the bottom 2 rows outside every band.
     */
    private fun sendTemplateTexts(date: String) {
        if (date.isEmpty()) {
            return
        }
        val templateLocationBean = Gson().fromJson(
            date,
            TemplateLocationBean::class.java
        )
        // textList must hold at least four entries here.
        var textLocationBean = templateLocationBean.textList[0] as TextLocationBean
        val infoAnimate =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate.model_continue = "left"
            infoAnimate.size_interval = textLocationBean.interval
        } else {
            infoAnimate.time_stay = textLocationBean.time_stay
            infoAnimate.model_normal = textLocationBean.model_normal
        }
        val infoBorder =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = textLocationBean.fixed
        val listItemText1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText1.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate
            info_border = infoBorder
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText1.list_text =
                if (textLocationBean.dazzleType != 3) makeTemplateListText(
                    textLocationBean.text!!,
                    textLocationBean.dazzleType!!, textLocationBean.color!!
                ).toMutableList() else
                    makeTemplateListTexts(
                        textLocationBean.lineText!!,
                        textLocationBean.color!!
                    )
        } else {
            listItemText1.text = textLocationBean.text
        }
        val listText1 = arrayListOf(listItemText1)
        val textInfoPos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos1.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4
        }

        val textListRegion1 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion1.run {
            list_item = listText1.toMutableList()
            info_pos = textInfoPos1
        }

        textLocationBean = templateLocationBean.textList[1] as TextLocationBean
        val infoAnimate2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate2.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate2.model_continue = "left"
            infoAnimate2.size_interval = textLocationBean.interval
        } else {
            infoAnimate2.time_stay = textLocationBean.time_stay
            infoAnimate2.model_normal = textLocationBean.model_normal
        }
        val infoBorder2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder2.fixed_value = textLocationBean.fixed
        val listItemText2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText2.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate2
            info_border = infoBorder2
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText2.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText2.text = textLocationBean.text
        }
        val listText2 = arrayListOf(listItemText2)
        val textInfoPos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos2.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4

            y = Constant.screenHeight / 4
        }

        val textListRegion2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion2.run {
            list_item = listText2.toMutableList()
            info_pos = textInfoPos2
        }

        textLocationBean = templateLocationBean.textList[2] as TextLocationBean
        val infoAnimate3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate3.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate3.model_continue = "left"
            infoAnimate3.size_interval = textLocationBean.interval
        } else {
            infoAnimate3.time_stay = textLocationBean.time_stay
            infoAnimate3.model_normal = textLocationBean.model_normal
        }
        val infoBorder3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder3.fixed_value = textLocationBean.fixed
        val listItemText3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText3.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate3
            info_border = infoBorder3
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText3.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText3.text = textLocationBean.text
        }
        val listText3 = arrayListOf(listItemText3)
        val textInfoPos3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos3.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4

            y = Constant.screenHeight / 4 * 2
        }

        val textListRegion3 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion3.run {
            list_item = listText3.toMutableList()
            info_pos = textInfoPos3
        }

        textLocationBean = templateLocationBean.textList[3] as TextLocationBean
        val infoAnimate4 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimate4.speed = textLocationBean.speed
        if (textLocationBean.isLeft()) {
            infoAnimate4.model_continue = "left"
            infoAnimate4.size_interval = textLocationBean.interval
        } else {
            infoAnimate4.time_stay = textLocationBean.time_stay
            infoAnimate4.model_normal = textLocationBean.model_normal
        }
        val infoBorder4 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder4.fixed_value = textLocationBean.fixed
        val listItemText4 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText4.run {
            color = if (textLocationBean.type_bg == 1) 0xffffff else textLocationBean.textColor
            size = textLocationBean.textSize
            font = textLocationBean.textFont
            align_horizontal = textLocationBean.a_horizontal
            align_vertical = textLocationBean.a_vertical
            type_item =
                if (textLocationBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = infoAnimate4
            info_border = infoBorder4
            rotate = textLocationBean.rotate
        }
        if (textLocationBean.dazzleType != 0) {
            listItemText4.list_text = if (textLocationBean.dazzleType != 3) makeTemplateListText(
                textLocationBean.text!!,
                textLocationBean.dazzleType!!, textLocationBean.color!!
            ).toMutableList() else
                makeTemplateListTexts(
                    textLocationBean.lineText!!,
                    textLocationBean.color!!
                )
        } else {
            listItemText4.text = textLocationBean.text
        }
        val listText4 = arrayListOf(listItemText4)
        val textInfoPos4 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        textInfoPos4.run {
            w = Constant.screenWidth
            h = Constant.screenHeight / 4

            y = Constant.screenHeight / 4 * 3
        }

        val textListRegion4 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        textListRegion4.run {
            list_item = listText4.toMutableList()
            info_pos = textInfoPos4
        }



        val listRegion2 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        listRegion2.add(textListRegion1)
        listRegion2.add(textListRegion2)
        listRegion2.add(textListRegion3)
        listRegion2.add(textListRegion4)


        val templatePropertyPro = SendTemplateBean.PktsProgramBean.PropertyProBean()
        templatePropertyPro.apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            if ("tc" == Constant.dev_model) {
                send_gif_src = 1
            }
        }

        val templatePktsBean2 = SendTemplateBean.PktsProgramBean()
        templatePktsBean2.run {
            property_pro = templatePropertyPro
            list_region = listRegion2
            id_pro =
                templateLocationBean.pro_id
        }



        val templateBean2 = SendTemplateBean()
        templateBean2.pkts_program = templatePktsBean2

        val json = Gson().toJson(templateBean2)
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet.size
        sendData(packet)
    }

    /**
     * connectWay 1 sends over UDP and 2 over BLE. Any other value sends nothing. While bleService
     * is still null, BLE keeps the packets for onServiceConnected.
     */
    private fun sendData(data: List<ByteArray>) {
        when (Constant.connectWay) {
            1 -> {
                UDPBuild.getUdpBuild().sendMessage2(data)
            }
            2 -> {
                // A second call before binding replaces the kept packets instead of adding to
                // them.
                if (bleService == null) pendingData = data
                bleService?.sendAllData(data)
            }
        }
    }

    /**
     * Unbinds only when the service connected, and asks UDPBuild to cancel any transfer in
     * progress.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bleService != null) {
            unbindService(mServiceConnection)
        }
        if (UDPBuild.getUdpBuild() != null) {
            UDPBuild.getUdpBuild().cancelSend()
        }
    }


    private fun createGif4(isAsset: Boolean, path: String): ByteArray {

        val gifDecoderUtils = GifDecoderUtils()
        val read =
            gifDecoderUtils.read(if (isAsset) assets.open(path) else FileInputStream(path))
        val frameList = ArrayList<Int>()
        val imageGifList = ArrayList<Bitmap>()
        if (read == 0) {
            val frames = gifDecoderUtils.frames
            for (i in frames.indices) {
                frameList.add(frames[i].delay / 8)
                val bitmap = gifImage(
                    frames[i].image,
                    Constant.screenWidth, Constant.screenHeight
                )
                imageGifList.add(bitmap)
            }
        }
        return createGif(imageGifList, frameList)
    }


    /**
     * Returns GIF bytes sized for the screen. The file is read whole; if every decoded frame
     * already matches screenWidth by screenHeight, the original bytes are returned unchanged.
     * Otherwise all frames are re-encoded with the decoder's delays, and each frame that did not
     * match is fitted with gifImage for backgrounds or gifCenter for animations.
     */
    private fun tcGif(isAsset: Boolean, isBackground: Boolean, path: String): ByteArray {
        val inputStream =
            if (isAsset) assets.open(path) else FileInputStream(path)
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        // Copies the stream in 1 KB chunks until read returns -1.
        var len = inputStream.read(buffer)
        while (len != -1) {
            outputStream.write(buffer, 0, len)
            len = inputStream.read(buffer)
        }
        outputStream.flush()
        outputStream.close()

        //创建库对象
        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        // The decoder takes its bitmaps from the shared Glide bitmap pool.
        val bitmapProvider = GifBitmapProvider(bitmapPool)

        val decoder = StandardGifDecoder(bitmapProvider)
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        // 解析GIF数据
        val parser = GifHeaderParser()
        parser.setData(outputStream.toByteArray())
        val header = parser.parseHeader()

        decoder.setData(header, outputStream.toByteArray())

        // 获取帧数和每一帧的延迟时间
        val frameCount = decoder.frameCount
        // Delays for all frames are read before any frame is decoded; later they are paired with
        // the frames by position.
        val delayList = List(frameCount) {
            decoder.getDelay(it)
        }


        // 获取每一帧的图像并生成GIF
        val gifBinaryArrayList = ArrayList<Bitmap>()


        var matchSize = false
        // advance comes before nextFrame on each pass, so the frames are decoded in order starting
        // from the first.
        for (frameIndex in 0 until frameCount) {
            // 设置解析器当前处于的帧
            decoder.advance()

            // 从解析器中获取当前帧的Bitmap对象
            var bitmap = decoder.nextFrame
            if (bitmap != null)
                if (Constant.screenWidth != bitmap.width || Constant.screenHeight != bitmap.height) {
                    // One frame whose size differs from the screen is enough to re-encode the
                    // whole GIF; frames that already match are kept as decoded.
                    matchSize = true
                    bitmap = if (isBackground)
                        gifImage(
                            bitmap,
                            Constant.screenWidth, Constant.screenHeight
                        )
                    else
                        PictureUtils.gifCenter(
                            bitmap,
                            Constant.screenWidth, Constant.screenHeight
                        )

                }
            // Frames that decode to null are skipped, so the bitmap list can be shorter than
            // delayList.
            bitmap?.let { gifBinaryArrayList.add(it) }
        }

        return if (matchSize) {
            //创建 AnimatedGifEncoder 对象来生成新的 GIF 图像
            val encoder = AnimatedGifEncoder()
            val byteArrayOutputStream = ByteArrayOutputStream()
            // 开始编码 GIF 图像
            try {
                encoder.start(byteArrayOutputStream)
                // 设置循环次数
                encoder.setRepeat(0)
                encoder.setQuality(20)

                // zip pairs frames and delays by index and stops at the shorter list; each bitmap
                // is recycled right after it is added.
                gifBinaryArrayList.zip(delayList).forEach { (bitmap, delay) ->
                    encoder.setDelay(delay)
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }

                encoder.finish()

                byteArrayOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            byteArrayOutputStream.toByteArray()
        } else outputStream.toByteArray()
    }

    /**
     * Works like tcGif, but every decoded frame is resized with gifImage2 to full width and three
     * quarters of the screen height. Any GIF with at least one decodable frame is therefore
     * re-encoded; with none, the original bytes come back.
     */
    private fun partitionGif(isAsset: Boolean, path:String): ByteArray {
        val inputStream =
            if (isAsset) assets.open(path) else FileInputStream(path)

        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = inputStream.read(buffer)
        while (len != -1) {
            outputStream.write(buffer, 0, len)
            len = inputStream.read(buffer)
        }
        outputStream.flush()
        outputStream.close()

        //创建库对象
        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val bitmapProvider = GifBitmapProvider(bitmapPool)

        val decoder = StandardGifDecoder(bitmapProvider)
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        // 解析GIF数据
        val parser = GifHeaderParser()
        parser.setData(outputStream.toByteArray())
        val header = parser.parseHeader()

        decoder.setData(header, outputStream.toByteArray())

        // 获取帧数和每一帧的延迟时间
        val frameCount = decoder.frameCount
        val delayList = List(frameCount) {
            decoder.getDelay(it)
        }


        // 获取每一帧的图像并生成GIF
        val gifBinaryArrayList = ArrayList<Bitmap>()


        var matchSize = false
        for (frameIndex in 0 until frameCount) {
            // 设置解析器当前处于的帧
            decoder.advance()

            // 从解析器中获取当前帧的Bitmap对象
            var bitmap = decoder.nextFrame
            if (bitmap != null) {
                matchSize = true
                bitmap =  bitmap?.let {
                        gifImage2(
                            it,
                            Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()
                        )
                    }

            }
            bitmap?.let { gifBinaryArrayList.add(it) }
        }
        return if (matchSize) {
            //创建 AnimatedGifEncoder 对象来生成新的 GIF 图像
            val encoder = AnimatedGifEncoder()
            val byteArrayOutputStream = ByteArrayOutputStream()
            // 开始编码 GIF 图像
            try {
                encoder.start(byteArrayOutputStream)
                // 设置循环次数
                encoder.setRepeat(0)
                encoder.setQuality(20)

                gifBinaryArrayList.zip(delayList).forEach { (bitmap, delay) ->
                    encoder.setDelay(delay)
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }

                encoder.finish()

                byteArrayOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            byteArrayOutputStream.toByteArray()
        } else outputStream.toByteArray()
    }

    /**
     * Encodes bitmaps into one GIF at screen size with setRepeat(0), multiplying each stored delay
     * by 8 to undo the division done while decoding. frameList needs at least as many entries as
     * bitmapList.
     */
    private fun createGif(bitmapList: List<Bitmap?>, frameList: List<Int>): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val encoder = AnimatedGifEncoder()
        encoder.setSize(Constant.screenWidth, Constant.screenHeight)
        encoder.start(byteArrayOutputStream)
        encoder.setRepeat(0)
        if (bitmapList.isNotEmpty()) {
            for (i in bitmapList.indices) {
                // Example: a stored delay of 12 is written as 96.
                encoder.setDelay(frameList[i] * 8)
                encoder.addFrame(bitmapList[i])
            }
        }
        encoder.finish()
        byteArrayOutputStream.close()
        return byteArrayOutputStream.toByteArray()
    }


    override fun onScanning(bleDevice: BleDevice?, msg: Int) {
    }

    override fun scanStarted() {
    }

    override fun connectFail() {
        runOnUiThread { }
    }

    override fun connectSuccess() {
        runOnUiThread { }
    }

    /**
     * On a dropped BLE link, clears Constant.wifiContent and asks the service to reconnect to the
     * device chosen in ScanBleActivity, if there is one; this screen does not restart the
     * transfer.
     */
    override fun disConnected() {
        runOnUiThread {
            Constant.wifiContent = false
            if (ScanBleActivity.bleDevice != null) {
                bleService?.connectBle(ScanBleActivity.bleDevice)
            }

        }
    }

    override fun startConnect() {
    }


    /**
     * length is read as the number of packets still to go. Example: totalPackage 10 and length 3
     * give progress 70. Length 0 gives exactly 100f, which marks the row done, counts a success
     * and starts the next queued program.
     */
    override fun bleData(hex: String, length: Int) {
        runOnUiThread {
            val progress = (totalPackage - length) * 1.0f / totalPackage * 100
            mList[sendPosition].progress = progress.toInt()
            // The exact 100f test works because n * 1.0f / n is exactly 1 in float; any length
            // above 0 stays below 100.
            if (progress == 100f) {
                mList[sendPosition].state = 1
            }
            // The whole list is refreshed, not just the current row.
            sendAdapter!!.notifyDataSetChanged()
            if (progress == 100f) {
                ++sendSuccess
                findViewById<TextView>(R.id.tv_send_success).text =
                    getString(R.string.success) + sendSuccess + getString(R.string.article)
                // In the single-program case idList is empty, so finishing only clears isSend.
                if (sendPosition + 1 < idList.size) {
                    sendPosition++
                    val ledBean = idList[sendPosition]
                    sendHistory(ledBean)
                } else {
                    isSend = false
                }
            }
        }
    }


    /**
     * A failure sets the row to state 2, counts it and moves to the next queued program just as a
     * success does, so one failure does not stop the queue.
     */
    override fun sendFail() {
        runOnUiThread {
            ++sendFail
            findViewById<TextView>(R.id.tv_send_fail).text =
                getString(R.string.fail) + sendFail + getString(R.string.article)
            mList[sendPosition].state = 2
            sendAdapter!!.notifyItemChanged(sendPosition)

            if (sendPosition + 1 < idList.size) {
                sendPosition++
                val ledBean = idList[sendPosition]
                sendHistory(ledBean)
            } else {
                isSend = false
            }
        }
    }

    /**
     * Only states 3 and 4 give feedback, as toasts; other values are ignored.
     */
    override fun stateToken(state: Int) {
        when (state) {
            3 -> {
                ToastUtil.showToast2(this, getString(R.string.illegal_license))
            }
            4 -> {
                ToastUtil.showToast2(this, getString(R.string.trial_date))
            }
        }
    }


    /**
     * Starts true, so back and close ask for confirmation even before any callback arrives.
     * sendHistory sets it again, and it is cleared once the last program finishes or fails.
     */
    private var isSend = true

    /**
     * Left empty, so the system back key does nothing on this screen; the user leaves through the
     * back and close views.
     */
    override fun onBackPressed() {
    }

}
