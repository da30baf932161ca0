package com.yj.led.ui.activity.show

import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean
import com.yj.led.bean.send_date.SendTemplateBean.PktsProgramBean.PropertyProBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils
import java.io.File
import java.io.FileInputStream

class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    var totalPackage = 1

    // Builds the template-six program (four text regions and one picture/GIF region)
    // from the location data and sends it as packets.
    private fun sendTemplateSix(data: String, isGif: Boolean) {
        // An empty string returns before anything is parsed or sent, so totalPackage keeps its
        // value from the previous send.
        if (data.isEmpty())
            return
        // textList must hold at least five TextLocationBean entries. Indices 0 to 3 feed the text
        // regions and index 4 feeds the picture in both branches, so a shorter list throws
        // IndexOutOfBoundsException and another element type throws ClassCastException.
        val temp = Gson().fromJson(data, TemplateLocationBean::class.java)

        //第一个文本组
        val text1 = temp.textList[0] as TextLocationBean
        val animate1 = InfoAnimateBean().apply {
            speed = text1.getSpeed()
            // A left scroll sets only model_continue and size_interval. Otherwise only time_stay
            // and model_normal are set, so the two sets never appear together.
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
        val textItem1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            // A type_bg of 1 overrides the chosen text colour with 0xffffff. Any other value uses
            // the text's own colour.
            color = if (text1.getType_bg() == 1)
                0xffffff
            else
                text1.getTextColor()
            size = text1.getTextSize()
            font = text1.getTextFont()
            align_horizontal = text1.getA_horizontal()
            align_vertical = text1.getA_vertical()
            // A null or empty font sends a plain "text" item. Any named font switches the item to
            // "text_pic".
            type_item = if (text1.getTextFont()
                    .isNullOrEmpty()
            ) "text" else "text_pic"

            info_animate = animate1
            info_border = border1
            rotate = text1.getRotate()
            // A dazzle type of 0 sends the single text string. Type 3 builds the list from the
            // line texts, and every other type splits the text through makeTemplateListText, so
            // only one of text or list_text is filled.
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
        val pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            // Regions here are 56x16 and x and y are left unset. Text 2 sits below at y=16, texts
            // 3 and 4 take the same slots at x=104, and the picture fills 48x32 at x=56. That
            // makes the screen 56+48+56 = 160 wide and 32 high.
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
        val property = PropertyProBean().apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            type_pro = getTypePro()
            // send_gif_src is set only for the "tc" model, which is also the only model that sends
            // a GIF as zip_gif from partitionGif2. Other models send decoded frames as zip_bmp.
            if (Constant.dev_model == "tc") {
                send_gif_src = 1
            }
        }
        if (!isGif) {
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

            val bitmap1 = BitmapFactory.decodeStream(FileInputStream(pic.path))
            // The 48x32 scale must match pos4's w and h. The GIF branches use the same size, so
            // all three must change together.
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
                // If read does not return 0, no frames are added. The concatenated data is then
                // zero bytes and delay_frame is empty, but the item is still sent.
                if (state == 0) {
                    val frames = gifDecoderUtils.frames
                    for (i in frames.indices) {
                        // Each frame delay is divided by 8 with integer division, so a delay of
                        // 100 becomes 12.
                        listDelay.add(frames[i].delay / 8)
                        val bitmap1 = frames[i].image
                        val bitmapDest = PictureUtils.gifImage2(bitmap1, 48, 32)
                        val data = BitmapUtils.save(bitmapDest)
                        listData.add(data)
                    }
                }
                // Frames are joined in decode order into one buffer. For example, three frames of
                // n bytes each give 3n bytes, and delay_frame holds one entry per frame in the
                // same order.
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
            // Only the GIF paths mark the item as a GIF and copy play_loop. Neither GIF path sets
            // info_animate or info_border on pic4, so animate4 stays empty there.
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

        // The regions are listed by x and then y (left column, picture, right column), not by
        // creation order. Reordering them changes the order of list_region in the sent JSON.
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
        // The packet count is stored before sendData starts, so it always matches the packets of
        // the current send.
        totalPackage = toPacket.size
        sendData(toPacket)
    }


}
