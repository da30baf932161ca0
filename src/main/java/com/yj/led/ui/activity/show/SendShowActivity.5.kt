package com.yj.led.ui.activity.show

import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils
import java.io.File
import java.io.FileInputStream

/**
 * Builds a two-region program (a text or clock strip plus a picture or GIF strip), serializes it
 * to JSON, splits it into packets and sends them.
 */
class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    /**
     * Overwritten with the packet count on every send, before sendData is called.
     */
    internal var totalPackage = 1



    /**
     * template_type 1 puts the text region above the picture and 2 puts it below.
     * templateBean.textList must hold the text entry at index 0 and the picture or GIF entry at
     * index 1. Empty data, or an empty picture path, returns without sending anything.
     */
    private fun sendTemplate(
        data: String,
        isGif: Boolean,
        template_type: Int//顺序，1：文字在上，2：文字在下
    ) {
        if (data.isEmpty()) return
        val gson = Gson()
        val templateBean = gson.fromJson(data, TemplateLocationBean::class.java)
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
        // No font means plain "text". Any font switches the item to "text_pic".
        itemBean3.type_item = if (textLocation.textFont.isNullOrEmpty()) "text" else "text_pic"
        itemBean3.info_animate = itemBean1
        itemBean3.info_border = itemBean2
        itemBean3.rotate = textLocation.rotate

        // dazzleType 0 sends the single text field. 3 sends one list entry per line of lineText.
        // Any other value is expanded by makeTemplateListText.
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
        // The text strip takes a quarter of the screen height and the picture strip three
        // quarters. toInt truncates, so a height of 32 gives 8 + 24, but 30 gives 7 + 22.
        typePos.h = (Constant.screenHeight * 0.25).toInt()

        // For type 1, y stays at its default so the text sits on top. For type 2, the text starts
        // where the picture strip ends.
        if (template_type == 2) {
            typePos.y = (Constant.screenHeight * 0.75).toInt()
        }
        val itemBean = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean.list_item = ss.toMutableList()
        itemBean.info_pos = typePos

        // itemBean111 is the picture or GIF item and itemBeancs holds the program-wide properties.
        // Both are filled in the branches below.
        val itemBean111 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val itemBean222 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        val itemBeancs = SendTemplateBean.PktsProgramBean.PropertyProBean()
        itemBeancs.width = Constant.screenWidth
        itemBeancs.height = Constant.screenHeight
        itemBeancs.type_color = Constant.typeColor
        itemBeancs.type_bg = 0
        itemBeancs.gray =4 //默认4发送给设备

        itemBeancs.type_pro = getTypePro() //获得节目
        // The "tc" model also gets its GIF as zip_gif from partitionGif, instead of the per-frame
        // zip_bmp built for other models.
        if ("tc" == Constant.dev_model) {
            itemBeancs.send_gif_src = 1
        }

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

            val bitmap = if (textLocation.path.isNullOrEmpty()) return else BitmapFactory.decodeStream(FileInputStream(textLocation.path))

            val dstBmp = PictureUtils.scaleImage(
                bitmap,
                Constant.screenWidth,
                (Constant.screenHeight * 0.75).toInt()
            )
            // The uncompressed length is read before zlib compression and passed to getPictureSize
            // together with the compressed bytes. NO_WRAP keeps the Base64 string free of line
            // breaks inside the JSON.
            val bs = BitmapUtils.save(dstBmp)
            val size = bs.size
            val bb1 = ZLibUtils.compress(bs)

            itemBean111.zip_bmp = Base64.encodeToString(BitmapUtils.getPictureSize(size, bb1), Base64.NO_WRAP)
            itemBean111.info_animate = itemBean222
            itemBean111.info_border = itemBeanii

        } else if (isGif) {
            textLocation = templateBean.textList[1] as TextLocationBean
            if ("tc" == Constant.dev_model) {
                val size: Int
                var bytes: ByteArray?
                bytes = partitionGif(false, textLocation.path)
                // partitionGif's result is forced non-null, so a null here throws.
                size = bytes!!.size

                // 多帧压缩rgb值
                bytes = ZLibUtils.compress(bytes)
                itemBean111.zip_gif = Base64.encodeToString(BitmapUtils.getPictureSize(size, bytes), Base64.NO_WRAP)
            } else {
                val gifDecoder = GifDecoderUtils()
                val listt = ArrayList<ByteArray>()
                val listd = ArrayList<Int>()
                val status = if (textLocation.path.isNullOrEmpty()) return else gifDecoder.read(FileInputStream(File(textLocation.path)))
                // Only status 0 adds frames. With any other status the item still goes out with an
                // empty payload and an empty delay list.
                if (status == 0) {
                    val list = gifDecoder.frames
                    for (i in list.indices) {
                        // Integer division: a delay of 100 becomes 12, and any delay under 8
                        // becomes 0.
                        listd.add(list[i].delay / 8)
                        val bb = BitmapUtils.save(
                            PictureUtils.gifImage2(
                                list[i].image, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt()
                            )
                        )
                        listt.add(bb)
                    }
                }

                // Frames are joined end to end in decode order, so delay_frame[i] belongs to the
                // i-th frame in the merged buffer.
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
            // Both GIF paths set isGif and play_loop. The still-picture branch leaves them at
            // their defaults.
            itemBean111.isGif = 1
            itemBeancs.play_loop = textLocation.play_loop
        }

        val ss2 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        ss2.add(itemBean111)
        val typePos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        typePos2.w = Constant.screenWidth
        typePos2.h = (Constant.screenHeight * 0.75).toInt()

        // When the text is on top, the picture starts at the quarter mark. Otherwise it keeps the
        // default y at the top.
        if (template_type == 1) {
            typePos2.y = (Constant.screenHeight * 0.25).toInt()
        }

        val itemBean2222 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean2222.list_item = ss2.toMutableList()
        itemBean2222.info_pos = typePos2

        val ss3 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Regions are listed top to bottom, following template_type.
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
        val json = gson.toJson(dd)
        // The count is stored before sendData so it is in place before any packet goes out. A null
        // packet list throws.
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet!!.size
        sendData(packet)
    }

    

    /**
     * Same layout as sendTemplate, but the top strip is a fixed clock: white, size 16,
     * "{hh}:{mm}:{ss}". The picture or GIF is read from textList[0], not index 1, and its path is
     * opened without an empty check.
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
        itemBean1.color = 0xFFFFFF //默认白色
        itemBean1.size = 16 //默认16
        itemBean1.type_item = "text_clock" //设置为文字时钟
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
                BitmapFactory.decodeStream(FileInputStream(textLocation.path)),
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

        // The clock is always above, so the picture always starts at the quarter mark.
        typePos2.y = (Constant.screenHeight * 0.25).toInt()

        val itemBean2222 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        itemBean2222.list_item = ss2.toMutableList()
        itemBean2222.info_pos = typePos2

        val ss3 = mutableListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Clock region first, matching its position at the top.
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
        // The logged JSON includes the full Base64 image payload.
        LogUtils.e("--------数据：$json")
        val data = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(data)
        totalPackage = packet!!.size
        sendData(packet)
    }

}
