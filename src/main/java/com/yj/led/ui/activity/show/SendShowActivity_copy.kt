/*
 * Pushes display programs to an LED controller over UDP and lists their progress. Each stored
 * layout bean is parsed with Gson and rebuilt as a SendTextBean, SendPictureBean, SendGifBean or
 * SendTemplateBean tree. That tree is serialized, split by CmdUtils and PacketDateUtils and passed
 * to the UDPBuild singleton, and totalPackage keeps the packet count. init either sends one bean
 * from the intent or loads LedBean rows from LitePal and sends the one at sendPosition through
 * sendHistory; sendData picks the builder by content code. On "tc" devices animations travel as
 * whole GIF files, elsewhere as joined frame bitmaps.
 */
package com.yj.led.ui.activity.show

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.GifHeader
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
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
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.FileWriteUtils
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils
import org.litepal.LitePal
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Progress screen and sender in one activity: it owns the list rows, the queue of stored programs
 * and the exit confirmation dialog, and every send method ends by handing packets to the shared
 * UDPBuild instance.
 */
class SendShowActivity_copy : BaseActivity() {
    /**
     * Adapter for rc_send_detail; it is created in init and must exist before rows are added and
     * notifications are sent.
     */
    var sendAdapter: SendShowAdapter? = null
    /**
     * One row per program. The state given at creation is 3 for rows loaded by id and 4 for the
     * single pro_id row, and sendHistory switches a row to 4 when its program starts sending.
     */
    var mList = arrayListOf<SendShowBean>()
    /**
     * LedBean rows loaded from LitePal in the order of the ids extra; index i here matches row i
     * in mList.
     */
    val idList = arrayListOf<LedBean>()
    /**
     * Index shared by idList and mList for the program being sent; sendHistory reads it both to
     * pick the program and to count how many are still waiting.
     */
    var sendPosition = 0
    var sendFail = 0
    var sendSuccess = 0
    private var sendWait = 0
    private var mDialog: CommonDialog? = null
    private var closeView: View? = null
    /**
     * Number of packets in the most recent program; every send method overwrites it right before
     * calling sendMessage2.
     */
    var totalPackage = 1

    /**
     * Palette for colored text entries: the comma-separated color string of a text bean holds
     * indexes into this list, so each index must be between 0 and 6.
     */
    private val colorArray = arrayListOf(
        0x0000FF,
        0x00FF00,
        0x00FFFF,
        0xFF0000,
        0xFFFF00,
        0xFF00FF,
        0xFFFFFF
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_send_show
    }

    /**
     * Overridden without calling super, so the system back key does nothing here and leaving only
     * goes through the title bar buttons set up in findView.
     */
    override fun onBackPressed() {

    }

    override fun initEvent() {

    }

    /**
     * Controls how the back and close buttons leave: while true they open the confirmation dialog,
     * otherwise they leave at once. sendHistory sets it to true.
     */
    var isSend = true
    override fun findView() {
        // The back arrow and the back text share the same rule: confirm first while sending,
        // otherwise just finish.
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        // Close returns to MainActivity with the "home" extra set; while sending, the dialog asks
        // first and performs the same navigation on confirm.
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            if (isSend) {
                closeDialog(true)
            } else {
                startActivity(
                    Intent(
                        this,
                        MainActivity::class.java
                    ).putExtra("home", true)
                )
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.send_show_detail)
    }

    /**
     * Order matters here: the adapter is attached before rows are added, and idList is filled
     * completely before sendHistory reads idList[sendPosition].
     */
    override fun init() {
        sendAdapter = SendShowAdapter(this, mList, R.layout.item_send_show_detail_layout)
        findViewById<RecyclerView>(R.id.rc_send_detail).layoutManager =
            LinearLayoutManager(this@SendShowActivity_copy)
        findViewById<RecyclerView>(R.id.rc_send_detail).adapter = sendAdapter
        // A layout bean passed straight in the intent is sent immediately. template_type falls
        // back to 1 when absent, which sendTemplate treats as the text strip above the picture
        // area.
        if (intent.hasExtra("type") && intent.hasExtra("bean")) {
            val type = intent.getIntExtra("type", 0)
            sendData(
                type,
                intent.getStringExtra("bean")!!,
                intent.getBooleanExtra("isGif", false),
                if (intent.hasExtra("template_type")) {
                    intent.getIntExtra("template_type", 1)
                } else {
                    1
                }
            )
        }
        // Registers a receive callback built with this activity on the UDPBuild singleton;
        // onDestroy removes it again.
        UDPBuild.getUdpBuild().setUdpReceiveCallback2(InitUdpReceiveCallback(this))
        if (intent.hasExtra("ids")) {
            val ids = intent.getStringExtra("ids")!!
            // ids is a comma-separated list of LitePal row ids. For example "3,7," yields "3" and
            // "7" because trailing empty pieces are dropped, and each piece must parse as a Long.
            val temp = ids.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in temp.indices) {
                val led = LitePal.find(LedBean::class.java, temp[i].toLong())
                LogUtils.e(led.toString())
                idList.add(led)
                // The row label is the name string followed by the program's proId, and it starts
                // in state 3 until its turn comes.
                mList.add(
                    SendShowBean(
                        "${getString(R.string.name)}${led.proId}",
                        3,
                        0,
                        led.proId
                    )
                )
            }
            sendAdapter!!.notifyDataSetChanged()
            // Only the first queued program is started here, at sendPosition 0.
            if (idList.size > 0) {
                sendHistory(idList[sendPosition])
            }
        } else {
            // Without ids a single row is shown for pro_id, which defaults to 1, already in state
            // 4.
            val proId = intent.getIntExtra("pro_id", 1)
            mList.add(
                SendShowBean(
                    "${getString(R.string.name)}${proId}",
                    4,
                    0,
                    proId
                )
            )
            sendAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Sends one stored program and updates its row. Template programs (type 4) keep their layout
     * variant inside the stored JSON, so it is parsed out first to choose the template builder;
     * other types pass 1, which sendData ignores for them. The wait label counts programs after
     * sendPosition: with 5 ids and sendPosition 0 it shows 4, and at sendPosition 4 it shows the
     * zero text.
     */
    fun sendHistory(led: LedBean) {
        isSend = true
        if (led.type == 4) {
            sendData(
                led.type,
                led.date,
                led.isGif,
                Gson().fromJson(led.date, TemplateLocationBean::class.java).type
            )
        } else {
            sendData(led.type, led.date, led.isGif, 1)
        }
        // Marks the current row as sending and refreshes only that item instead of the whole list.
        mList[sendPosition].state = 4
        sendAdapter!!.notifyItemChanged(sendPosition)
        val waitCount = idList.size - sendPosition - 1
        findViewById<TextView>(R.id.tv_send_wait).text =
            if (waitCount > 0) getString(R.string.wait_send) + waitCount + getString(R.string.article)
            else getString(R.string.wait_send_article_zero)
    }

    /**
     * Routes a layout JSON by content code. Code 1 is text, 2 a picture file, 3 a GIF file, 4 a
     * template, 5 graffiti, and 6 a picture or GIF that may come from assets. For code 4,
     * templateType 3 builds three text rows, 4 builds four, and any other value builds a text
     * strip plus a picture or GIF area. Unknown codes send nothing.
     */
    private fun sendData(code: Int, json: String, isGif: Boolean = false, templateType: Int = 1) {
        when (code) {
            1 -> sendText(json)
            2 -> sendPicture(false, json)
            3 -> sendGIF(false, json)
            4 -> {
                if (templateType == 3) {
                    sendTemplateText(json)
                } else if (templateType == 4) {
                    sendTemplateTexts(json)
                } else {
                    sendTemplate(json, isGif, templateType)
                }
            }
            5 -> sendGraffiti(false, json)
            6 -> {
                // Paths outside the bundled ".res" folder are read as assets
                if (isGif) {
                    // The GIF check looks for "/.res/" while the picture check below looks for
                    // ".res/" without the leading slash.
                    sendGIF(!Gson().fromJson(json, AnimalLocationBean::class.java).gif_path.contains("/.res/"), json)
                } else {
                    sendPicture(!Gson().fromJson(json, PictureLocationBean::class.java).picture_path.contains(".res/"), json)
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog once and reuses it; later calls only replace the tip text.
     * Both click listeners are set again on every call, so confirm always acts on the isHome of
     * the latest call. Confirm cancels the UDP send, opens MainActivity with the "home" extra when
     * isHome is true, and finishes.
     */
    private fun closeDialog(isHome: Boolean) {
        if (mDialog == null) {
            closeView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            // The dialog is the screen width minus 76dp wide and a fixed 174dp high.
            mDialog = CommonDialog.Builder(this).setContentView(closeView!!)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76f),
                    DensityUtils.dip2px(this, 174f)
                )
                .setCancelable(false)
                .show().apply {
                    // Centers the dialog and dims the screen behind it to 0.6.
                    window?.apply {
                        setGravity(Gravity.CENTER)
                        setDimAmount(0.6f)
                    }
                }
            closeView!!.findViewById<TextView>(R.id.tv_dialog_tip).text =
                if (isHome) getString(R.string.stop_send_to_home) else getString(R.string.stop_send_show)
            closeView!!.findViewById<TextView>(R.id.tv_dialog_title).text =
                getString(R.string.tip)
        } else {
            closeView!!.findViewById<TextView>(R.id.tv_dialog_tip).text =
                if (isHome) getString(R.string.stop_send_to_home) else getString(R.string.stop_send_show)
            mDialog!!.show()
        }
        // Cancel only hides the dialog; the send keeps running and the dialog object is kept for
        // the next call.
        closeView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            mDialog!!.dismiss()
        }
        closeView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mDialog!!.dismiss()
            UDPBuild.getUdpBuild().cancelSend()
            if (isHome) {
                startActivity(Intent(this@SendShowActivity_copy, MainActivity::class.java).putExtra("home", true))
            }
            finish()
        }
    }

    /**
     * Builds a SendTextBean program from a TextLocationBean. It has one full-screen text region,
     * plus a second full-screen background region when type_bg is non-zero. An empty JSON string
     * sends nothing.
     */
    private fun sendText(textLocationStr: String) {
        if (textLocationStr.isEmpty()) return
        val textLocation = Gson().fromJson(textLocationStr, TextLocationBean::class.java)
        val animation = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        animation.speed = textLocation.speed
        // Left scrolling sends model_continue with an interval; otherwise the stay time and normal
        // mode are sent, so only one of the two field pairs is ever filled.
        if (textLocation.isLeft) {
            animation.model_continue = "left"
            animation.size_interval = textLocation.interval
        } else {
            animation.time_stay = textLocation.time_stay
            animation.model_normal = textLocation.model_normal
        }
        val infoBorder = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = textLocation.fixed
        val listItem = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // When type_bg is 1 the text color is forced to 0xffffff whatever textColor holds.
        listItem.color = if (textLocation.type_bg == 1) 0xffffff else textLocation.textColor
        listItem.size = textLocation.textSize
        listItem.font = textLocation.textFont
        listItem.align_horizontal = textLocation.a_horizontal
        listItem.align_vertical = textLocation.a_vertical
        // Items with a font name are sent as "text_pic", and items without one as plain "text".
        listItem.type_item =
            if (textLocation.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItem.info_animate = animation
        listItem.info_border = infoBorder
        listItem.rotate = textLocation.rotate

        // dazzleType 0 sends the text as one string, and 3 sends one colored entry per
        // comma-separated line of lineText. Any other value is used as the chunk length for
        // makeListText; 2, for instance, splits "abcd" into "ab" and "cd" with successive palette
        // colors.
        if (textLocation.dazzleType == 0) {
            listItem.text = textLocation.text
        } else {
            val list = if (textLocation.dazzleType == 3) {
                makeTextListText(textLocation.lineText, textLocation.color)
            } else {
                makeListText(textLocation.text, textLocation.dazzleType, textLocation.color)
            }
            listItem.list_text = list.toMutableList()
        }

        val listItemList = arrayListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemList.add(listItem)

        val infoPos = SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPos.w = Constant.screenWidth
        infoPos.h = Constant.screenHeight

        val listRegion = SendTextBean.PktsProgramBean.ListRegionBean()
        listRegion.list_item = listItemList.toMutableList()
        listRegion.info_pos = infoPos

        val listRegionList = arrayListOf<SendTextBean.PktsProgramBean.ListRegionBean>()
        listRegionList.add(listRegion)

        // The background is read from an asset path and is either a GIF or a still image. When
        // isRepeat is set, it is first passed through PictureUtils.repeatGif.
        if (textLocation.type_bg != 0) {
            val picItems = arrayListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean>()
            try {
                val listItemPic =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
                if (textLocation.isGif) {
                    // On "tc" devices without repeat, the asset GIF is sent whole as zip_gif;
                    // tcGif re-encodes it only if its frames do not match the screen.
                    if (Constant.dev_model == "tc" && !textLocation.isRepeat) {
                        val gifPath = tcGif(true, true, textLocation.path)
                        val zlibPath = ZLibUtils.compress(gifPath)
                        listItemPic.zip_gif = Base64.encodeToString(
                            BitmapUtils.getPictureSize(
                                gifPath.size,
                                zlibPath
                            ), Base64.NO_WRAP
                        )
                    } else {
                        // All other GIF cases decode the asset frame by frame. A non-zero read
                        // result leaves every list empty.
                        val gifDecoder = GifDecoderUtils()
                        val gifCode = assets.open(textLocation.path).use { gifDecoder.read(it) }
                        val gifImagePathList = arrayListOf<ByteArray>()
                        val frameList = arrayListOf<Int>()
                        val bitmapList = arrayListOf<Bitmap>()
                        if (gifCode == 0) {
                            for (frame in (gifDecoder.frames)) {
                                // Delays are stored divided by 8 with integer division, so a delay
                                // of 100 becomes 12.
                                frameList.add(frame.delay / 8)
                                val bitmap = if (textLocation.isRepeat) {
                                    PictureUtils.repeatGif(frame.image)
                                } else {
                                    frame.image
                                }
                                // "tc" with repeat keeps the processed bitmaps for one re-encoded
                                // GIF. Every other case scales each frame to the screen and saves
                                // it as its own byte array.
                                if (Constant.dev_model == "tc" && textLocation.isRepeat) {
                                    bitmapList.add(bitmap)
                                } else {
                                    val zlibBytes = BitmapUtils.save(PictureUtils.scaleImage(bitmap, Constant.screenWidth, Constant.screenHeight))
                                    gifImagePathList.add(zlibBytes)
                                }
                            }
                        }
                        if (Constant.dev_model == "tc" && textLocation.isRepeat) {
                            // createGif multiplies the stored delays by 8 again, so they come out
                            // rounded down to a multiple of 8.
                            val gifPath = createGif(bitmapList, frameList)
                            val zlibPath = ZLibUtils.compress(gifPath)
                            listItemPic.zip_gif = Base64.encodeToString(
                                BitmapUtils.getPictureSize(
                                    gifPath.size,
                                    zlibPath
                                ), Base64.NO_WRAP
                            )
                        } else {
                            // Frame bytes are joined in frame order into one array sized by a
                            // first pass over the lengths. Frames of 10 and 6 bytes, for example,
                            // give 16 bytes with the second frame at offset 10. The uncompressed
                            // total is what gets passed to getPictureSize.
                            var gifImageLength: Int = 0
                            for (bs in gifImagePathList) {
                                gifImageLength += bs.size
                            }
                            val gifImageBytes = ByteArray(gifImageLength)
                            var index = 0
                            for (bs in gifImagePathList) {
                                System.arraycopy(bs, 0, gifImageBytes, index, bs.size)
                                index += bs.size
                            }
                            val zlibGifImage = ZLibUtils.compress(gifImageBytes)
                            listItemPic.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(gifImageBytes.size, zlibGifImage), Base64.NO_WRAP)
                        }
                        listItemPic.delay_frame = frameList
                    }
                    listItemPic.isGif = 1
                } else {
                    // Still backgrounds are saved unscaled after repeatGif when isRepeat is set
                    // and scaled to the screen otherwise; data_save is set to 0 only for stills.
                    if (textLocation.isRepeat) {
                        val bmp = PictureUtils.repeatGif(
                            BitmapFactory.decodeStream(
                                assets.open(textLocation.path)
                            )
                        )
                        val gif = BitmapUtils.save(bmp)
                        val zlibGif = ZLibUtils.compress(gif)
                        listItemPic.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(gif.size, zlibGif), Base64.NO_WRAP)
                    } else {
                        val bs = BitmapUtils.save(
                            PictureUtils.scaleImage(
                                BitmapFactory.decodeStream(
                                    assets.open(textLocation.path)
                                ), Constant.screenWidth, Constant.screenHeight
                            )
                        )
                        val zlibBs = ZLibUtils.compress(bs)
                        listItemPic.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(bs.size, zlibBs), Base64.NO_WRAP)
                    }
                    listItemPic.data_save = 0
                }
                picItems.add(listItemPic)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val infoPosPic = SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
            infoPosPic.w = Constant.screenWidth
            infoPosPic.h = Constant.screenHeight

            // The background region carries the same type_bg as the program property and sits
            // after the text region in the list.
            val listRegion1 = SendTextBean.PktsProgramBean.ListRegionBean()
            listRegion1.background = textLocation.type_bg
            listRegion1.list_item = picItems.toMutableList()
            listRegion1.info_pos = infoPosPic

            listRegionList.add(listRegion1)
        }

        // Program-wide settings are the full screen size, the global color type, the text's
        // background type and gray level 4, and "tc" devices also get send_gif_src 1.
        val property = SendTextBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = Constant.typeColor
        property.type_bg = textLocation.type_bg
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }

        val program = SendTextBean.PktsProgramBean()
        program.list_region = listRegionList.toMutableList()
        program.property_pro = property
        program.id_pro = textLocation.pro_id

        val sendFile = SendTextBean()
        sendFile.pkts_program = program

        // Same tail as every sender: Gson serialization, CmdUtils.parseJson with
        // Constant.snoLength, PacketDateUtils.toPacket, then the packet count is recorded and the
        // packets are queued on UDPBuild.
        val json = Gson().toJson(sendFile)
        val byteList = CmdUtils.parseJson(json, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    // Splits the text into colored chunks of "divisor" characters; line breaks do not count toward a chunk
    private fun makeListText(text: String, divisor: Int, colors: String): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val textList = arrayListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val split = colors.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var start = 0
        var end: Int = divisor
        var signIndex: Int = 0
        // With divisor 1 each character becomes its own entry. The color index advances only after
        // non-newline characters, so a newline takes the color of the character after it: "ab\nc"
        // with colors "1,2,3" gives a→1, b→2, newline→3, c→3. The color string therefore needs one
        // index for every non-newline character.
        if (divisor == 1) {
            for (i in text.indices) {
                val textBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val substring = text.substring(start, end)
                textBean.text = substring
                textBean.color = colorArray[split[signIndex].toInt()]
                textList.add(textBean)
                if ("\n" != substring) signIndex++
                start = end
                end += divisor
            }
        } else {
            // For larger divisors each chunk holds divisor non-newline characters plus any
            // newlines inside or right after them. The last pass takes whatever is left, even if
            // it is shorter.
            while (start < text.length) {
                val textBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var substring: String
                if (start + divisor > text.length) {
                    substring = text.substring(start, text.length)
                    start = text.length
                } else {
                    substring = text.substring(start, end)
                    if (end < text.length) {
                        // isEnter means the cut has to grow. That happens either when newlines
                        // inside the window leave fewer than divisor visible characters, or when
                        // the window is full but the next character is a newline.
                        var isEnter = if (substring.replace("\n", "").length == divisor) {
                            val endStr = text.substring(end, end + 1)
                            endStr.endsWith("\n")
                        } else {
                            true
                        }
                        // Grows one character at a time until the piece has divisor visible
                        // characters and does not end in a newline. If the piece without its last
                        // character already had divisor visible characters, it steps back one so
                        // that character starts the next chunk. With divisor 2, "a\nbc" cuts into
                        // "a\nb" and "c", and "ab\ncd" into "ab\n" and "cd".
                        while (isEnter) {
                            if (end < text.length) {
                                substring = text.substring(start, ++end)
                                isEnter = !(substring.replace("\n", "").length >= divisor && !substring.endsWith("\n"))
                                if (!isEnter) {
                                    var beforeStr = text.substring(start, end - 1)
                                    if (beforeStr.replace("\n", "").length == divisor) {
                                        end -= 1
                                    }
                                    substring = text.substring(start, end)
                                }
                            } else {
                                substring = text.substring(start, text.length)
                                isEnter = false
                            }
                        }
                    }
                    start = end
                    end += divisor
                }
                textBean.text = substring
                textBean.color = colorArray[split[signIndex].toInt()]
                textList.add(textBean)
                // Colors advance once per chunk and stop at the last index, so surplus chunks
                // reuse the last color: "abcde" with divisor 2 and colors "0,1" gives "ab"→0,
                // "cd"→1 and "e"→1.
                if (signIndex < split.size - 1) signIndex++
            }
        }
        return textList
    }

    /**
     * Builds one entry per comma-separated line, each ending with a newline. A piece that is
     * exactly a newline stays a bare newline in palette color 0 and uses no color index, so colors
     * map to real lines only: "A,\n,B" with "2,5" gives "A\n"→2, "\n"→0, "B\n"→5.
     */
    private fun makeTextListText(text: String, colors: String): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val textList = arrayListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val split = colors.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        val split2 = text.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var signIndex = 0
        for (i in split2.indices) {
            val textBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textBean.text = split2[i] + (if (split2[i] == "\n") "" else "\n")
            textBean.color = if (split2[i] == "\n") colorArray[0] else colorArray[split[i - signIndex].toInt()]
            textList.add(textBean)
            if (split2[i] == "\n") signIndex += 1
        }
        return textList
    }

    /**
     * Applies the chunking and coloring rules of makeListText but produces SendTemplateBean
     * entries; a change to the cutting rules has to be made in both methods to keep text and
     * template output alike.
     */
    private fun makeTemplateListText(text: String, divisor: Int, colors: String): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val textList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val split = colors.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var start = 0
        var end: Int = divisor
        var signIndex: Int = 0
        if (divisor == 1) {
            for (i in text.indices) {
                val textBean = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val substring = text.substring(start, end)
                textBean.text = substring
                textBean.color = colorArray[split[signIndex].toInt()]
                textList.add(textBean)
                if ("\n" != substring) signIndex++
                start = end
                end += divisor
            }
        } else {
            // Same growth loop as makeListText: each chunk ends only after divisor visible
            // characters, and a trailing newline stays with the chunk before it.
            while (start < text.length) {
                val textBean = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var substring: String
                if (start + divisor > text.length) {
                    substring = text.substring(start, text.length)
                    start = text.length
                } else {
                    substring = text.substring(start, end)
                    if (end < text.length) {
                        var isEnter = if (substring.replace("\n", "").length == divisor) {
                            val endStr = text.substring(end, end + 1)
                            endStr.endsWith("\n")
                        } else {
                            true
                        }
                        while (isEnter) {
                            if (end < text.length) {
                                substring = text.substring(start, ++end)
                                isEnter = !(substring.replace("\n", "").length >= divisor && !substring.endsWith("\n"))
                                if (!isEnter) {
                                    var beforeStr = text.substring(start, end - 1)
                                    if (beforeStr.replace("\n", "").length == divisor) {
                                        end -= 1
                                    }
                                    substring = text.substring(start, end)
                                }
                            } else {
                                substring = text.substring(start, text.length)
                                isEnter = false
                            }
                        }
                    }
                    start = end
                    end += divisor
                }
                textBean.text = substring
                textBean.color = colorArray[split[signIndex].toInt()]
                textList.add(textBean)
                if (signIndex < split.size - 1) signIndex++
            }
        }
        return textList
    }

    /**
     * Template counterpart of makeTextListText. Here split holds the text lines and split2 the
     * color indexes, the reverse of the names used there.
     */
    private fun makeTemplateListTexts(text: String, colors: String): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val textList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val split = text.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        val split2 = colors.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        var signIndex = 0
        for (i in split.indices) {
            val textBean = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textBean.text = split[i] + (if (split[i] == "\n") "" else "\n")
            textBean.color = if (split[i] == "\n") colorArray[0] else colorArray[split2[i - signIndex].toInt()]
            textList.add(textBean)
            if (split[i] == "\n") signIndex += 1
        }
        return textList
    }

    /**
     * Sends one still image as a full-screen SendPictureBean program. isAssets chooses between the
     * app's assets and a plain file path, and the decoded image is scaled to the screen size
     * before it is saved and compressed.
     */
    private fun sendPicture(isAssets: Boolean, json: String) {
        if (json.isEmpty()) return
        val animalLocation =
            Gson().fromJson(json, PictureLocationBean::class.java)
        val inputStream: InputStream = if (isAssets) assets.open(animalLocation.picture_path)
        else FileInputStream(animalLocation.picture_path)
        val bitmap = BitmapUtils.save(
            PictureUtils.scaleImage(
                inputStream.use { BitmapFactory.decodeStream(it) },
                Constant.screenWidth,
                Constant.screenHeight
            )
        )
        val pictureZibArray = ZLibUtils.compress(bitmap)
        // The payload chain shared by every image sender is raw bytes, then zlib, then
        // BitmapUtils.getPictureSize with the uncompressed length, then Base64 with NO_WRAP so the
        // JSON string has no line breaks.
        val zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(bitmap.size, pictureZibArray), Base64.NO_WRAP)

        val listRegion = arrayListOf<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        val listItem = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val animation = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        animation.speed = animalLocation.speed
        // Same animation rule as text: left scrolling sets model_continue and the interval,
        // otherwise the stay time and normal mode.
        if (animalLocation.isLeft) {
            animation.model_continue = "left"
            animation.size_interval = animalLocation.interval
        } else {
            animation.time_stay = animalLocation.time_stay
            animation.model_normal = animalLocation.model_normal
        }
        val infoBorder = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = animalLocation.fixed

        listItem.zip_bmp = zip_bmp
        listItem.info_animate = animation
        listItem.info_border = infoBorder
        listRegion.add(listItem)

        // Pictures always use color type 3 and play_loop 1 instead of Constant.typeColor.
        val property = SendPictureBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = 3
        property.play_loop = 1
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }

        val infoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPos.w = Constant.screenWidth
        infoPos.h = Constant.screenHeight

        val listRegionBeans = arrayListOf<SendPictureBean.PktsProgramBean.ListRegionBean>()
        val listRegionBean = SendPictureBean.PktsProgramBean.ListRegionBean()
        listRegionBean.list_item = listRegion
        listRegionBean.info_pos = infoPos
        listRegionBeans.add(listRegionBean)

        val pktsProgram = SendPictureBean.PktsProgramBean()
        pktsProgram.id_pro = animalLocation.pro_id
        pktsProgram.property_pro = property
        pktsProgram.list_region = listRegionBeans

        val sendPictureBean = SendPictureBean()
        sendPictureBean.pkts_program = pktsProgram

        val sendJson = Gson().toJson(sendPictureBean)
        val byteList = CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Builds the same program shape as sendPicture; the only difference is that the image is
     * fitted with PictureUtils.scaleImage2 instead of scaleImage.
     */
    private fun sendGraffiti(isAssets: Boolean, json: String) {
        if (json.isEmpty()) return
        val animalLocation =
            Gson().fromJson(json, PictureLocationBean::class.java)
        val inputStream: InputStream = if (isAssets) assets.open(animalLocation.picture_path)
        else FileInputStream(animalLocation.picture_path)
        val bitmap =
            BitmapUtils.save(
                PictureUtils.scaleImage2(
                    inputStream.use { BitmapFactory.decodeStream(it) },
                    Constant.screenWidth,
                    Constant.screenHeight
                )
            )
        val pictureZibArray = ZLibUtils.compress(bitmap)
        val zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(bitmap.size, pictureZibArray), Base64.NO_WRAP)

        val listRegion = arrayListOf<SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        val listItem = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val animation = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        animation.speed = animalLocation.speed
        if (animalLocation.isLeft) {
            animation.model_continue = "left"
            animation.size_interval = animalLocation.interval
        } else {
            animation.time_stay = animalLocation.time_stay
            animation.model_normal = animalLocation.model_normal
        }
        val infoBorder = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        infoBorder.fixed_value = animalLocation.fixed

        listItem.zip_bmp = zip_bmp
        listItem.info_animate = animation
        listItem.info_border = infoBorder
        listRegion.add(listItem)

        val property = SendPictureBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = 3
        property.play_loop = 1
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }

        val infoPos = SendPictureBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPos.w = Constant.screenWidth
        infoPos.h = Constant.screenHeight

        val listRegionBeans = arrayListOf<SendPictureBean.PktsProgramBean.ListRegionBean>()
        val listRegionBean = SendPictureBean.PktsProgramBean.ListRegionBean()
        listRegionBean.list_item = listRegion
        listRegionBean.info_pos = infoPos
        listRegionBeans.add(listRegionBean)

        val pktsProgram = SendPictureBean.PktsProgramBean()
        pktsProgram.id_pro = animalLocation.pro_id
        pktsProgram.property_pro = property
        pktsProgram.list_region = listRegionBeans

        val sendPictureBean = SendPictureBean()
        sendPictureBean.pkts_program = pktsProgram

        val sendJson = Gson().toJson(sendPictureBean)
        val byteList = CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Sends an animation as a SendGifBean program. On "tc" devices the GIF file itself goes out as
     * zip_gif. On other devices each frame is decoded and centered on the screen with gifCenter,
     * and the frames are joined into zip_bmp with their delays in delay_frame.
     */
    private fun sendGIF(isAssets: Boolean, json: String) {
        if (json.isEmpty()) return
        val gifLocation = Gson().fromJson(json, AnimalLocationBean::class.java)

        val listRegion = arrayListOf<SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        var playLoop = gifLocation.play_loop
        if (Constant.dev_model == "tc") {
            // tcGif with isBg false uses gifCenter for frames whose size differs from the screen.
            val gifImageBytes = tcGif(isAssets, false, gifLocation.gif_path)
            val zlibGifImage = ZLibUtils.compress(gifImageBytes)

            val zip_gif = Base64.encodeToString(BitmapUtils.getPictureSize(gifImageBytes.size, zlibGifImage), Base64.NO_WRAP)
            val listItem = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem.zip_gif = zip_gif
            listRegion.add(listItem)
        } else {
            val gifDecoder = GifDecoderUtils()
            val inputStream: InputStream = if (isAssets) assets.open(gifLocation.gif_path)
            else FileInputStream(gifLocation.gif_path)
            val gifCode = inputStream.use { gifDecoder.read(it) }
            val gifImagePathList = arrayListOf<ByteArray>()
            val frameList = arrayListOf<Int>()
            // A non-zero read result leaves both lists empty, so an empty frame block with no
            // delays is sent.
            if (gifCode == 0) {
                for (frame in (gifDecoder.frames)) {
                    // Delays are stored divided by 8 with integer division, so 100 becomes 12.
                    frameList.add(frame.delay / 8)
                    val zlibBytes =
                        BitmapUtils.save(PictureUtils.gifCenter(frame.image, Constant.screenWidth, Constant.screenHeight))
                    gifImagePathList.add(zlibBytes)
                }
            }

            // Frames are concatenated in order after summing their lengths, with each copy
            // starting where the previous one ended.
            var gifImageLength: Int = 0
            for (bs in gifImagePathList) {
                gifImageLength += bs.size
            }
            val gifImageBytes = ByteArray(gifImageLength)
            var index = 0
            for (bs in gifImagePathList) {
                System.arraycopy(bs, 0, gifImageBytes, index, bs.size)
                index += bs.size
            }

            val zlibGifImage = ZLibUtils.compress(gifImageBytes)
            val zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(gifImageBytes.size, zlibGifImage), Base64.NO_WRAP)
            val listItem = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem.zip_bmp = zip_bmp
            listItem.delay_frame = frameList.toMutableList()
            listRegion.add(listItem)
        }

        val property = SendGifBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = 3
        property.play_loop = playLoop
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }
        // Animations use background type 3 and a region placed explicitly at the origin over the
        // whole screen.
        property.type_bg = 3

        val infoPos = SendGifBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPos.x = 0
        infoPos.y = 0
        infoPos.w = Constant.screenWidth
        infoPos.h = Constant.screenHeight

        val listRegionBeans = arrayListOf<SendGifBean.PktsProgramBean.ListRegionBean>()
        val listRegionBean = SendGifBean.PktsProgramBean.ListRegionBean()
        listRegionBean.list_item = listRegion
        listRegionBean.info_pos = infoPos
        listRegionBeans.add(listRegionBean)

        val pktsProgram = SendGifBean.PktsProgramBean()
        // The program id comes from pri_id on AnimalLocationBean, where the other builders use
        // pro_id.
        pktsProgram.id_pro = gifLocation.pri_id
        pktsProgram.property_pro = property
        pktsProgram.list_region = listRegionBeans

        val sendGifBean = SendGifBean()
        sendGifBean.pkts_program = pktsProgram

        val sendJson = Gson().toJson(sendGifBean)
        val byteList =
            CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Builds a two-region template: a text strip a quarter of the screen high and a picture or GIF
     * area three quarters high. textList must hold at least two TextLocationBean entries, and the
     * second entry's path names the image file. templateType 1 sets the picture area at a quarter
     * of the height; 2 sets the text strip at three quarters.
     */
    private fun sendTemplate(json: String, isGif: Boolean, templateType: Int) {
        if (json.isEmpty()) return
        val templateLocation = Gson().fromJson(json, TemplateLocationBean::class.java)
        val textLocationList = templateLocation.textList
        val tem1 = textLocationList[0] as TextLocationBean

        val temAni1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni1.speed = tem1.speed
        if (tem1.isLeft) {
            temAni1.model_continue = "left"
            temAni1.size_interval = tem1.interval
        } else {
            temAni1.time_stay = tem1.time_stay
            temAni1.model_normal = tem1.model_normal
        }
        val temBorder1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder1.fixed_value = tem1.fixed

        val listItemText = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // The text strip follows sendText's rules for color, item type, animation and dazzle
        // splitting, using the template entry types.
        listItemText.color = if (tem1.type_bg == 1) 0xffffff else tem1.textColor
        listItemText.size = tem1.textSize
        listItemText.font = tem1.textFont
        listItemText.align_horizontal = tem1.a_horizontal
        listItemText.align_vertical = tem1.a_vertical
        listItemText.type_item =
            if (tem1.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText.info_animate = temAni1
        listItemText.info_border = temBorder1
        listItemText.rotate = tem1.rotate

        if (tem1.dazzleType == 0) {
            listItemText.text = tem1.text
        } else {
            val list = if (tem1.dazzleType == 3) {
                makeTemplateListTexts(tem1.lineText, tem1.color)
            } else {
                makeTemplateListText(tem1.text, tem1.dazzleType, tem1.color).toMutableList()
            }
            listItemText.list_text = list
        }

        val listItemTexts = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts.add(listItemText)

        val infoPosText = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText.w = Constant.screenWidth
        // Heights are truncated. With a 32-row screen the text strip is 8 high and the picture
        // area 24, so templateType 1 starts the picture at y 8 and templateType 2 starts the text
        // at y 24.
        infoPosText.h = (Constant.screenHeight * 0.25).toInt()
        if (templateType == 2) {
            infoPosText.y = (Constant.screenHeight * 0.75).toInt()
        }

        val listRegionText = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText.list_item = listItemTexts.toMutableList()
        listRegionText.info_pos = infoPosText


        val listItemPictures = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val temAni2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        // The property is built before the picture branch because the GIF branch writes play_loop
        // into it.
        val property = SendTemplateBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = Constant.typeColor
        property.type_bg = 0
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }


        if (!isGif) {
            val tem2 = textLocationList[1] as TextLocationBean
            temAni2.speed = tem2.speed
            if (tem2.isLeft) {
                temAni2.model_continue = "left"
                temAni2.size_interval = tem2.interval
            } else {
                temAni2.time_stay = tem2.time_stay
                temAni2.model_normal = tem2.model_normal
            }
            val temBorder2 =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
            temBorder2.fixed_value = tem2.fixed
            // Still image: read from the file path, then scaled to the full width and three
            // quarters of the height.
            val bs = BitmapUtils.save(PictureUtils.scaleImage(FileInputStream(tem2.path).use { BitmapFactory.decodeStream(it) },
                Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()))
            val zlibBs = ZLibUtils.compress(bs)
            val zip_bmp = Base64.encodeToString(
                BitmapUtils.getPictureSize(bs.size, zlibBs)
                , Base64.NO_WRAP)
            listItemPictures.zip_bmp = zip_bmp
            listItemPictures.info_animate = temAni2
            listItemPictures.info_border = temBorder2
        } else {
            val tem2 = textLocationList[1] as TextLocationBean
            // "tc" sends the whole GIF, re-encoded by partitionGif to the picture area's size.
            // Other devices send joined gifImage2 frames with delays divided by 8.
            if (Constant.dev_model == "tc") {
                val gifImageBytes = partitionGif(false, tem2.path)
                val zlibGifImage = ZLibUtils.compress(gifImageBytes)
                val zip_gif = Base64.encodeToString(BitmapUtils.getPictureSize(gifImageBytes.size, zlibGifImage), Base64.NO_WRAP)
                listItemPictures.zip_gif = zip_gif
            } else {
                val gifDecoder = GifDecoderUtils()
                val gifCode = FileInputStream(File(tem2.path)).use { gifDecoder.read(it) }
                val gifImagePathList = arrayListOf<ByteArray>()
                val frameList = arrayListOf<Int>()
                if (gifCode == 0) {
                    for (frame in (gifDecoder.frames)) {
                        frameList.add(frame.delay / 8)
                        val zlibBytes = BitmapUtils.save(PictureUtils.gifImage2(frame.image, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()))
                        gifImagePathList.add(zlibBytes)
                    }
                }
                var gifImageLength: Int = 0
                for (bs in gifImagePathList) {
                    gifImageLength += bs.size
                }
                val gifImageBytes = ByteArray(gifImageLength)
                var index = 0
                for (bs in gifImagePathList) {
                    System.arraycopy(bs, 0, gifImageBytes, index, bs.size)
                    index += bs.size
                }
                val zlibGifImage = ZLibUtils.compress(gifImageBytes)
                listItemPictures.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(gifImageBytes.size, zlibGifImage), Base64.NO_WRAP)
                listItemPictures.delay_frame = frameList
            }
            listItemPictures.isGif = 1

            // Only GIF templates set play_loop, taken from the second entry.
            property.play_loop = tem2.play_loop
        }

        val listItemPictureList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemPictureList.add(listItemPictures)

        val infoPos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPos2.w = Constant.screenWidth
        infoPos2.h = (Constant.screenHeight * 0.75).toInt()
        if (templateType == 1) {
            infoPos2.y = (Constant.screenHeight * 0.25).toInt()
        }

        val listRegionPicture = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionPicture.list_item = listItemPictureList.toMutableList()
        listRegionPicture.info_pos = infoPos2

        val listRegionList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Region order follows the layout: text first for templateType 1, picture first otherwise.
        if (templateType == 1) {
            listRegionList.add(listRegionText)
            listRegionList.add(listRegionPicture)
        } else {
            listRegionList.add(listRegionPicture)
            listRegionList.add(listRegionText)
        }

        val program = SendTemplateBean.PktsProgramBean()
        program.list_region = listRegionList.toMutableList()
        program.property_pro = property
        program.id_pro = templateLocation.pro_id

        val sendFile = SendTemplateBean()
        sendFile.pkts_program = program

        val sendJson = Gson().toJson(sendFile)
        // The JSON is also written to v40.txt in the LED folder on external storage, but the
        // packets are built from the in-memory string.
        FileWriteUtils.writeTxtToFile(sendJson, Environment.getExternalStorageDirectory().toString() + "/LED/", "v40.txt")
        val byteList = CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Three text rows a quarter of the screen high, built from the first three textList entries,
     * which must all be TextLocationBean. With integer division the rows start at 0, H/4 + 8 and
     * (H/4)·3; for H = 64 that is 0, 24 and 48, each 16 high.
     */
    private fun sendTemplateText(json: String) {
        if (json.isEmpty()) return
        val templateLocation = Gson().fromJson(json, TemplateLocationBean::class.java)
        val textLocationList = templateLocation.textList
        val tem1 = textLocationList[0] as TextLocationBean

        val temAni1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni1.speed = tem1.speed
        if (tem1.isLeft) {
            temAni1.model_continue = "left"
            temAni1.size_interval = tem1.interval
        } else {
            temAni1.time_stay = tem1.time_stay
            temAni1.model_normal = tem1.model_normal
        }
        val temBorder1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder1.fixed_value = tem1.fixed

        val listItemText = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        // Each row applies sendText's color, font, animation and dazzle rules to its own entry.
        listItemText.color = if (tem1.type_bg == 1) 0xffffff else tem1.textColor
        listItemText.size = tem1.textSize
        listItemText.font = tem1.textFont
        listItemText.align_horizontal = tem1.a_horizontal
        listItemText.align_vertical = tem1.a_vertical
        listItemText.type_item =
            if (tem1.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText.info_animate = temAni1
        listItemText.info_border = temBorder1
        listItemText.rotate = tem1.rotate

        if (tem1.dazzleType == 0) {
            listItemText.text = tem1.text
        } else {
            val list = if (tem1.dazzleType == 3) {
                makeTemplateListTexts(tem1.lineText, tem1.color)
            } else {
                makeTemplateListText(tem1.text, tem1.dazzleType, tem1.color).toMutableList()
            }
            listItemText.list_text = list
        }

        val listItemTexts = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts.add(listItemText)

        val infoPosText = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText.w = Constant.screenWidth
        infoPosText.h = Constant.screenHeight / 4

        val listRegionText = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText.list_item = listItemTexts.toMutableList()
        listRegionText.info_pos = infoPosText


        val tem2 = textLocationList[1] as TextLocationBean

        val temAni2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni2.speed = tem2.speed
        if (tem2.isLeft) {
            temAni2.model_continue = "left"
            temAni2.size_interval = tem2.interval
        } else {
            temAni2.time_stay = tem2.time_stay
            temAni2.model_normal = tem2.model_normal
        }
        val temBorder2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder2.fixed_value = tem2.fixed

        val listItemText2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText2.color = if (tem2.type_bg == 1) 0xffffff else tem2.textColor
        listItemText2.size = tem2.textSize
        listItemText2.font = tem2.textFont
        listItemText2.align_horizontal = tem2.a_horizontal
        listItemText2.align_vertical = tem2.a_vertical
        listItemText2.type_item =
            if (tem2.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText2.info_animate = temAni2
        listItemText2.info_border = temBorder2
        listItemText2.rotate = tem2.rotate

        if (tem2.dazzleType == 0) {
            listItemText2.text = tem2.text
        } else {
            val list = if (tem2.dazzleType == 3) {
                makeTemplateListTexts(tem2.lineText, tem2.color)
            } else {
                makeTemplateListText(tem2.text, tem2.dazzleType, tem2.color).toMutableList()
            }
            listItemText2.list_text = list
        }

        val listItemTexts2 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts2.add(listItemText2)

        val infoPosText2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText2.w = Constant.screenWidth
        infoPosText2.h = Constant.screenHeight / 4
        // The middle row starts 8 below the first quarter boundary.
        infoPosText2.y = Constant.screenHeight / 4 + 8

        val listRegionText2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText2.list_item = listItemTexts2.toMutableList()
        listRegionText2.info_pos = infoPosText2


        val tem3 = textLocationList[2] as TextLocationBean

        val temAni3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni3.speed = tem3.speed
        if (tem3.isLeft) {
            temAni3.model_continue = "left"
            temAni3.size_interval = tem3.interval
        } else {
            temAni3.time_stay = tem3.time_stay
            temAni3.model_normal = tem3.model_normal
        }
        val temBorder3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder3.fixed_value = tem3.fixed

        val listItemText3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText3.color = if (tem3.type_bg == 1) 0xffffff else tem3.textColor
        listItemText3.size = tem3.textSize
        listItemText3.font = tem3.textFont
        listItemText3.align_horizontal = tem3.a_horizontal
        listItemText3.align_vertical = tem3.a_vertical
        listItemText3.type_item =
            if (tem3.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText3.info_animate = temAni3
        listItemText3.info_border = temBorder3
        listItemText3.rotate = tem3.rotate

        if (tem3.dazzleType == 0) {
            listItemText3.text = tem3.text
        } else {
            val list = if (tem3.dazzleType == 3) {
                makeTemplateListTexts(tem3.lineText, tem3.color)
            } else {
                makeTemplateListText(tem3.text, tem3.dazzleType, tem3.color).toMutableList()
            }
            listItemText3.list_text = list
        }

        val listItemTexts3 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts3.add(listItemText3)

        val infoPosText3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText3.w = Constant.screenWidth
        infoPosText3.h = Constant.screenHeight / 4
        // Computed as (H/4)·3, not H·3/4: for H = 30 it gives 21 rather than 22.
        infoPosText3.y = Constant.screenHeight / 4 * 3

        val listRegionText3 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText3.list_item = listItemTexts3.toMutableList()
        listRegionText3.info_pos = infoPosText3


        val listRegionList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        listRegionList.add(listRegionText)
        listRegionList.add(listRegionText2)
        listRegionList.add(listRegionText3)


        // Template texts use the global color type and background type 0, and the regions are
        // listed top to bottom.
        val property = SendTemplateBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = Constant.typeColor
        property.type_bg = 0
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }

        val program = SendTemplateBean.PktsProgramBean()
        program.list_region = listRegionList.toMutableList()
        program.property_pro = property
        program.id_pro = templateLocation.pro_id

        val sendFile = SendTemplateBean()
        sendFile.pkts_program = program

        val sendJson = Gson().toJson(sendFile)
        val byteList = CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Four text rows, one per quarter, from textList entries 0 to 3, all of which must be
     * TextLocationBean. Rows start at 0, H/4, (H/4)·2 and (H/4)·3. With H = 30 each row is 7 high
     * at 0, 7, 14 and 21, leaving the last 2 rows uncovered.
     */
    private fun sendTemplateTexts(json: String) {
        if (json.isEmpty()) return
        val templateLocation = Gson().fromJson(json, TemplateLocationBean::class.java)
        val textLocationList = templateLocation.textList

        val tem1 = textLocationList[0] as TextLocationBean

        val temAni1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni1.speed = tem1.speed
        if (tem1.isLeft) {
            temAni1.model_continue = "left"
            temAni1.size_interval = tem1.interval
        } else {
            temAni1.time_stay = tem1.time_stay
            temAni1.model_normal = tem1.model_normal
        }
        val temBorder1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder1.fixed_value = tem1.fixed

        val listItemText = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText.color = if (tem1.type_bg == 1) 0xffffff else tem1.textColor
        listItemText.size = tem1.textSize
        listItemText.font = tem1.textFont
        listItemText.align_horizontal = tem1.a_horizontal
        listItemText.align_vertical = tem1.a_vertical
        listItemText.type_item =
            if (tem1.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText.info_animate = temAni1
        listItemText.info_border = temBorder1
        listItemText.rotate = tem1.rotate

        if (tem1.dazzleType == 0) {
            listItemText.text = tem1.text
        } else {
            val list = if (tem1.dazzleType == 3) {
                makeTemplateListTexts(tem1.lineText, tem1.color)
            } else {
                makeTemplateListText(tem1.text, tem1.dazzleType, tem1.color).toMutableList()
            }
            listItemText.list_text = list
        }

        val listItemTexts = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts.add(listItemText)

        val infoPosText = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText.w = Constant.screenWidth
        infoPosText.h = Constant.screenHeight / 4

        val listRegionText = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText.list_item = listItemTexts.toMutableList()
        listRegionText.info_pos = infoPosText


        val tem2 = textLocationList[1] as TextLocationBean

        val temAni2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni2.speed = tem2.speed
        if (tem2.isLeft) {
            temAni2.model_continue = "left"
            temAni2.size_interval = tem2.interval
        } else {
            temAni2.time_stay = tem2.time_stay
            temAni2.model_normal = tem2.model_normal
        }
        val temBorder2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder2.fixed_value = tem2.fixed

        val listItemText2 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText2.color = if (tem2.type_bg == 1) 0xffffff else tem2.textColor
        listItemText2.size = tem2.textSize
        listItemText2.font = tem2.textFont
        listItemText2.align_horizontal = tem2.a_horizontal
        listItemText2.align_vertical = tem2.a_vertical
        listItemText2.type_item =
            if (tem2.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText2.info_animate = temAni2
        listItemText2.info_border = temBorder2
        listItemText2.rotate = tem2.rotate

        if (tem2.dazzleType == 0) {
            listItemText2.text = tem2.text
        } else {
            val list = if (tem2.dazzleType == 3) {
                makeTemplateListTexts(tem2.lineText, tem2.color)
            } else {
                makeTemplateListText(tem2.text, tem2.dazzleType, tem2.color).toMutableList()
            }
            listItemText2.list_text = list
        }

        val listItemTexts2 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts2.add(listItemText2)

        val infoPosText2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText2.w = Constant.screenWidth
        infoPosText2.h = Constant.screenHeight / 4
        // Unlike sendTemplateText, the second row sits exactly on the quarter boundary, without
        // the 8 offset.
        infoPosText2.y = Constant.screenHeight / 4

        val listRegionText2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText2.list_item = listItemTexts2.toMutableList()
        listRegionText2.info_pos = infoPosText2


        val tem3 = textLocationList[2] as TextLocationBean

        val temAni3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni3.speed = tem3.speed
        if (tem3.isLeft) {
            temAni3.model_continue = "left"
            temAni3.size_interval = tem3.interval
        } else {
            temAni3.time_stay = tem3.time_stay
            temAni3.model_normal = tem3.model_normal
        }
        val temBorder3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder3.fixed_value = tem3.fixed

        val listItemText3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText3.color = if (tem3.type_bg == 1) 0xffffff else tem3.textColor
        listItemText3.size = tem3.textSize
        listItemText3.font = tem3.textFont
        listItemText3.align_horizontal = tem3.a_horizontal
        listItemText3.align_vertical = tem3.a_vertical
        listItemText3.type_item =
            if (tem3.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText3.info_animate = temAni3
        listItemText3.info_border = temBorder3
        listItemText3.rotate = tem3.rotate

        if (tem3.dazzleType == 0) {
            listItemText3.text = tem3.text
        } else {
            val list = if (tem3.dazzleType == 3) {
                makeTemplateListTexts(tem3.lineText, tem3.color)
            } else {
                makeTemplateListText(tem3.text, tem3.dazzleType, tem3.color).toMutableList()
            }
            listItemText3.list_text = list
        }

        val listItemTexts3 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts3.add(listItemText3)

        val infoPosText3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText3.w = Constant.screenWidth
        infoPosText3.h = Constant.screenHeight / 4
        infoPosText3.y = Constant.screenHeight / 4 * 2

        val listRegionText3 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText3.list_item = listItemTexts3.toMutableList()
        listRegionText3.info_pos = infoPosText3


        val tem4 = textLocationList[3] as TextLocationBean

        val temAni4 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        temAni4.speed = tem4.speed
        if (tem4.isLeft) {
            temAni4.model_continue = "left"
            temAni4.size_interval = tem4.interval
        } else {
            temAni4.time_stay = tem4.time_stay
            temAni4.model_normal = tem4.model_normal
        }
        val temBorder4 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        temBorder4.fixed_value = tem4.fixed

        val listItemText4 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        listItemText4.color = if (tem4.type_bg == 1) 0xffffff else tem4.textColor
        listItemText4.size = tem4.textSize
        listItemText4.font = tem4.textFont
        listItemText4.align_horizontal = tem4.a_horizontal
        listItemText4.align_vertical = tem4.a_vertical
        listItemText4.type_item =
            if (tem4.textFont.isNullOrEmpty()) "text" else "text_pic"
        listItemText4.info_animate = temAni4
        listItemText4.info_border = temBorder4
        listItemText4.rotate = tem4.rotate

        if (tem4.dazzleType == 0) {
            listItemText4.text = tem4.text
        } else {
            val list = if (tem4.dazzleType == 3) {
                makeTemplateListTexts(tem4.lineText, tem4.color)
            } else {
                makeTemplateListText(tem4.text, tem4.dazzleType, tem4.color).toMutableList()
            }
            listItemText4.list_text = list
        }

        val listItemTexts4 = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItemTexts4.add(listItemText4)

        val infoPosText4 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        infoPosText4.w = Constant.screenWidth
        infoPosText4.h = Constant.screenHeight / 4
        infoPosText4.y = Constant.screenHeight / 4 * 3

        val listRegionText4 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionText4.list_item = listItemTexts4.toMutableList()
        listRegionText4.info_pos = infoPosText4


        // Regions are listed in screen order, top row first.
        val listRegionList = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        listRegionList.add(listRegionText)
        listRegionList.add(listRegionText2)
        listRegionList.add(listRegionText3)
        listRegionList.add(listRegionText4)


        val property = SendTemplateBean.PktsProgramBean.PropertyProBean()
        property.width = Constant.screenWidth
        property.height = Constant.screenHeight
        property.type_color = Constant.typeColor
        property.type_bg = 0
        property.gray = 4
        if (Constant.dev_model == "tc") {
            property.send_gif_src = 1
        }

        val program = SendTemplateBean.PktsProgramBean()
        program.list_region = listRegionList.toMutableList()
        program.property_pro = property
        program.id_pro = templateLocation.pro_id

        val sendFile = SendTemplateBean()
        sendFile.pkts_program = program

        val sendJson = Gson().toJson(sendFile)
        val byteList = CmdUtils.parseJson(sendJson, Constant.snoLength)
        val packets = PacketDateUtils.toPacket(byteList)
        totalPackage = packets.size
        UDPBuild.getUdpBuild().sendMessage2(packets)
    }

    /**
     * Removes the UDP receive callback installed in init before the activity is torn down.
     */
    override fun onDestroy() {
        UDPBuild.getUdpBuild().removeCallback()
        super.onDestroy()
    }

    /**
     * Decodes a GIF from assets or a file, fits every frame to the screen with gifImage, and
     * re-encodes the frames through createGif. Delays are divided by 8 here and multiplied by 8
     * there, so they are rounded down to a multiple of 8: 100 becomes 96.
     */
    @Throws(IOException::class)
    private fun createGif4(isAssets: Boolean, path: String): ByteArray {
        val gifDecoder = GifDecoderUtils()
        val inputStream: InputStream = if (isAssets) assets.open(path) else FileInputStream(path)
        val gifCode = gifDecoder.read(inputStream)
        val gifImagePathList = arrayListOf<ByteArray>()
        val frameList = arrayListOf<Int>()
        val bitmapList = arrayListOf<Bitmap>()
        if (gifCode == 0) {
            for (frame in (gifDecoder.frames)) {
                frameList.add(frame.delay / 8)
                val bitmap = PictureUtils.gifImage(frame.image, Constant.screenWidth, Constant.screenHeight)
                bitmapList.add(bitmap)
            }
        }
        return createGif(bitmapList, frameList)
    }

    // Returns the original GIF bytes unless some frame had to be rescaled to the screen size
    private fun tcGif(isAssets: Boolean, isBg: Boolean, path: String): ByteArray {
        // The whole file is read into memory in 1 KB reads; the header parser and the decoder each
        // get their own copy of these bytes.
        val inputStream: InputStream = if (isAssets) assets.open(path) else FileInputStream(path)
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = 0
        inputStream.use { input ->
            while (input.read(buffer).also { len = it } != -1) {
                baos.write(buffer, 0, len)
            }
        }
        baos.flush()
        baos.close()

        // Frames are decoded with Glide's StandardGifDecoder, drawing bitmaps from Glide's shared
        // bitmap pool and forcing ARGB_8888.
        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val bitmapProvider: GifDecoder.BitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(bitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)
        val gifHeader: GifHeader = GifHeaderParser().apply {
            setData(baos.toByteArray())
        }.parseHeader()
        gifDecoder.setData(gifHeader, baos.toByteArray())
        val frame = gifDecoder.frameCount
        val delayList = arrayListOf<Int>()
        // All delays are read up front as returned by getDelay and later paired with the decoded
        // bitmaps by position.
        for (index in 0 until frame) {
            delayList.add(gifDecoder.getDelay(index))
        }
        val bitmaps = arrayListOf<Bitmap>()
        var isScale = false
        for (index in 0 until frame) {
            // advance moves to the next frame before nextFrame renders it. Frames already at the
            // screen size are kept as decoded; others are fitted with gifImage when isBg is set
            // and gifCenter otherwise.
            gifDecoder.advance()
            var bitmap = gifDecoder.nextFrame
            if (bitmap != null && (Constant.screenWidth != bitmap.width || Constant.screenHeight != bitmap.height)) {
                bitmap = if (isBg) {
                    PictureUtils.gifImage(bitmap, Constant.screenWidth, Constant.screenHeight)
                } else {
                    PictureUtils.gifCenter(
                        bitmap,
                        Constant.screenWidth,
                        Constant.screenHeight
                    )
                }
                isScale = true
            }
            if (bitmap != null) {
                bitmaps.add(bitmap)
            }
        }
        if (isScale) {
            // Re-encodes with repeat 0, quality 20 and the original delays, recycling each bitmap
            // as soon as the encoder has taken it. If encoding throws, whatever os holds so far is
            // returned.
            val encoder = AnimatedGifEncoder()
            val os = ByteArrayOutputStream()
            try {
                encoder.start(os)
                encoder.setRepeat(0)
                encoder.setQuality(20)
                for ((bmp, delay) in bitmaps.zip(delayList)) {
                    encoder.setDelay(delay)
                    encoder.addFrame(bmp)
                    bmp.recycle()
                }
                encoder.finish()
                os.close()
                return os.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return os.toByteArray()
        }
        // Reached only when every decoded frame already matched the screen size, or none decoded.
        return baos.toByteArray()
    }

    /**
     * Works like tcGif, except every decoded frame is fitted with gifImage2 to the full width and
     * three quarters of the screen height, the size of sendTemplate's picture area. The original
     * bytes come back only when no frame decodes.
     */
    private fun partitionGif(isAssets: Boolean, path: String): ByteArray {
        val inputStream: InputStream = if (isAssets) assets.open(path) else FileInputStream(path)
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = 0
        inputStream.use { input ->
            while (input.read(buffer).also { len = it } != -1) {
                baos.write(buffer, 0, len)
            }
        }
        baos.flush()
        baos.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val bitmapProvider: GifDecoder.BitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(bitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)
        val gifHeader: GifHeader = GifHeaderParser().apply {
            setData(baos.toByteArray())
        }.parseHeader()
        gifDecoder.setData(gifHeader, baos.toByteArray())
        val frame = gifDecoder.frameCount
        val delayList = arrayListOf<Int>()
        for (index in 0 until frame) {
            delayList.add(gifDecoder.getDelay(index))
        }
        val bitmaps = arrayListOf<Bitmap>()
        var isScale = false
        for (index in 0 until frame) {
            gifDecoder.advance()
            var bitmap = gifDecoder.nextFrame
            if (bitmap != null) {
                bitmap = PictureUtils.gifImage2(
                    bitmap,
                    Constant.screenWidth,
                    (Constant.screenHeight * 0.75).toInt()
                )
                isScale = true
            }
            if (bitmap != null) {
                bitmaps.add(bitmap)
            }
        }
        if (isScale) {
            val encoder = AnimatedGifEncoder()
            val os = ByteArrayOutputStream()
            try {
                encoder.start(os)
                encoder.setRepeat(0)
                encoder.setQuality(20)
                // Delays come from the decoder unchanged, so no divide-by-8 rounding applies on
                // this path.
                for ((bmp, delay) in bitmaps.zip(delayList)) {
                    encoder.setDelay(delay)
                    encoder.addFrame(bmp)
                    bmp.recycle()
                }
                encoder.finish()
                os.close()
                return os.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return os.toByteArray()
        }
        return baos.toByteArray()
    }

    @Throws(IOException::class)
    private fun createGif(bitmapList: List<Bitmap>, frameList: List<Int>): ByteArray {
        val baos = ByteArrayOutputStream()
        val encoder = AnimatedGifEncoder()
        encoder.setSize(Constant.screenWidth, Constant.screenHeight)
        encoder.start(baos)
        encoder.setRepeat(0)
        if (bitmapList.isNotEmpty()) {
            for (i in bitmapList.indices) {
                encoder.setDelay(frameList[i] * 8)
                encoder.addFrame(bitmapList[i])
            }
        }
        encoder.finish()
        baos.close()
        return baos.toByteArray()
    }

}
