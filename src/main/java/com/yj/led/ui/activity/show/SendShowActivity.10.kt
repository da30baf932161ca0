package com.yj.led.ui.activity.show

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    private var bleService: BleService? = null
    private var bleProService: BleProService? = null
    private var totalPackage = 1//总包数

    /**
     * 发送模板五数据：左侧图片/动画 + 右侧上下两行文字
     */
    private fun sendTemplateFive(locationDate: String, isGif: Boolean) {
        // An empty location string sends nothing and leaves totalPackage unchanged.
        if (locationDate.isEmpty())
            return


        val locationFive =
            Gson().fromJson(locationDate, TemplateLocationBean::class.java)

        // 文字1
        val textInfoBean1 = locationFive.textList[0]
        val infoAnimateBean1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimateBean1.speed = textInfoBean1.speed
        // A left-scrolling item uses only speed and interval. Otherwise stay time and normal mode
        // apply, and the unused fields keep their bean defaults.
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
        // When type_bg is 1, the text colour is forced to 0xffffff and textColor is ignored.
        listItemBean1.color = if (textInfoBean1.type_bg == 1) {
            0xffffff
        } else {
            textInfoBean1.textColor
        }
        listItemBean1.size = textInfoBean1.textSize
        listItemBean1.font = textInfoBean1.textFont
        listItemBean1.align_horizontal = textInfoBean1.a_horizontal
        listItemBean1.align_vertical = textInfoBean1.a_vertical
        // The item is "text" only when no font is set. Any named font makes it "text_pic".
        listItemBean1.type_item = if (textInfoBean1.textFont.isNullOrEmpty()) {
            "text"
        } else {
            "text_pic"
        }
        listItemBean1.info_animate = infoAnimateBean1
        listItemBean1.info_border = infoBorderBean1
        listItemBean1.rotate = textInfoBean1.rotate


        // dazzleType 0 sends plain text. Type 3 builds the list from lineText, and every other
        // type builds it from text.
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
        // On a 64x32 screen this gives w = 51, h = 16 and x = 12, because toInt() truncates 51.2
        // and 12.8. y stays at the bean default, which puts this line in the top half.
        infoPosBean1.w = (0.8 * Constant.screenWidth).toInt()
        infoPosBean1.h = (0.5 * Constant.screenHeight).toInt()
        infoPosBean1.x = (0.2 * Constant.screenWidth).toInt()

        val listRegionBean1 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean1.list_item = listItems1.toMutableList()
        listRegionBean1.info_pos = infoPosBean1

        // 文字2
        val textInfoBean2 = locationFive.textList[1]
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
        // The second text line starts halfway down. On a 32-pixel-high screen that is y = 16.
        infoPosBean2.y = (0.5 * Constant.screenHeight).toInt()

        val listRegionBean2 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean2.list_item = listItems2.toMutableList()
        listRegionBean2.info_pos = infoPosBean2


        // 图片、动画
        val listItemBean3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        val infoAnimateBean3 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()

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
            // Indexes 0, 1 and 2 must all exist in textList, so a template with fewer than three
            // entries throws here and nothing is sent.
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

            // The image is scaled to 32 wide and to the screen height before it is saved and
            // compressed.
            val bmpByteArray =
                BitmapUtils.save(
                    PictureUtils.scaleImage(
                        BitmapFactory.decodeStream(FileInputStream(picInfoBean.path)),
                        32,
                        Constant.screenHeight
                    )
                )
            val compress = ZLibUtils.compress(bmpByteArray)
            // The packet is built from the uncompressed length and the compressed bytes. Base64
            // with NO_WRAP keeps the result on one line inside the JSON string.
            val pkt = BitmapUtils.getPictureSize(bmpByteArray.size, compress)
            listItemBean3.zip_bmp = Base64.encodeToString(pkt, Base64.NO_WRAP)

            listItemBean3.info_animate = infoAnimateBean3
            listItemBean3.info_border = infoBorderBean
        } else {
            if (isGif) {
                val picInfoBean = locationFive.textList[2] as TextLocationBean

                // On the "tc" model the GIF goes in zip_gif, matching send_gif_src = 1 above.
                // Other models instead send decoded frames in zip_bmp with one delay per frame.
                if ("tc" == Constant.dev_model) {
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

                    // If decoding fails, bytesList and delayList stay empty, so a zero-length
                    // buffer is compressed and sent with no frame delays.
                    if (gifCode == 0) {
                        val gifFrames = decoder.frames

                        for (gifFrame in gifFrames) {
                            // Each frame delay is divided by 8 with integer division, so a delay
                            // of 100 becomes 12 and any delay below 8 becomes 0.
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
                    // The frame bitmaps are joined end to end. Two frames of 256 and 256 bytes
                    // give one 512-byte buffer, with the first frame at offset 0 and the second at
                    // offset 256.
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
                // play_loop is set only for animations. Static pictures keep the default.
                propertyProBean.play_loop = picInfoBean.play_loop
            }
        }
        val listItems3 =
            arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
        listItems3.add(listItemBean3)

        val infoPosBean3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        // The picture column is 20% of the width and the full height. On a 64-wide screen that is
        // w = 12, and x and y keep their defaults.
        infoPosBean3.w = (0.2 * Constant.screenWidth).toInt()
        infoPosBean3.h = Constant.screenHeight

        val listRegionBean3 =
            SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegionBean3.list_item = listItems3.toMutableList()
        listRegionBean3.info_pos = infoPosBean3


        // The picture region goes first, then the upper and lower text regions.
        val listRegions = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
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
        // totalPackage is set from this send's packet count before any data goes out.
        totalPackage = data.size
        sendData(data)
    }



    /**
     * 根据连接方式进行发送数据
     * 模板使用
     */
    private fun sendData(data: List<ByteArray>) {
        // Only 1 (UDP), 2 (BleService) and 3 (BleProService) send anything. Other values, or a
        // service that is still null, drop the data without any error.
        when (Constant.connectWay) {
            1 -> {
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





    override fun onDestroy() {
        super.onDestroy()

        // This cancels any UDP send still in progress and clears the receive callback, so nothing
        // is delivered to this activity after it is destroyed.
        if (UDPBuild.getUdpBuild() != null) {
            UDPBuild.getUdpBuild().cancelSend()
            UDPBuild.getUdpBuild().setUdpReceiveCallback2(null)
        }

        // Each unbind is guarded because unbinding a connection that was never bound throws
        // IllegalArgumentException.
        if (bleService != null) {
            unbindService(mServiceConnection)
        }

        if (bleProService != null) {
            unbindService(mProServiceConnection)
        }

    }


    /**
     * Both assets.open and FileInputStream can throw IOException, and it is passed on to the
     * caller.
     */
    @Throws(IOException::class)
    private fun createGif4(isAsset: Boolean, picPath: String): ByteArray {
        val decoder =
            GifDecoderUtils()
        val status =
            decoder.read(if (isAsset) this@SendShowActivity.assets.open(picPath) else FileInputStream(picPath))
        val bytesList = arrayListOf<ByteArray>()
        val delayList: MutableList<Int> = arrayListOf()
        val bitmapList: MutableList<Bitmap> = arrayListOf()
        // On a non-zero decode status, createGif receives empty bitmap and delay lists.
        if (status == 0) {
            val gifFrames = decoder.frames
            for (gifFrame in gifFrames) {
                delayList.add(gifFrame.delay / 8)
                // Unlike the template path, frames here are scaled to the full screen width and
                // height.
                bitmapList.add(PictureUtils.gifImage(gifFrame.image, Constant.screenWidth, Constant.screenHeight))
            }
        }

        return createGif(bitmapList, delayList)
    }

}
