package com.yj.led.ui.activity.show

import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.PacketDateUtils

class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {
    private var totalPackage = 1

    // Builds four stacked text regions from the template description and sends them as packets.
    private fun sendTemplateTexts(data: String) {
        // An empty description sends nothing and leaves totalPackage at its previous value.
        if (data.isEmpty()) return
        val gson = Gson()
        // Malformed JSON makes Gson throw here, so no packet is built.
        val bean: TemplateLocationBean = gson.fromJson(data, TemplateLocationBean::class.java)
        // textList must hold at least four entries; indexes 0 to 3 are read directly, and a
        // shorter list throws IndexOutOfBoundsException before anything is sent.
        val textBean = bean.textList[0]
        // Only one set of animation fields is filled. The isLeft flag selects continuous left
        // movement with an interval; otherwise a stay time and model_normal are used. The other
        // fields keep their defaults.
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
        val item1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
            // When type_bg is 1, the item's own textColor is ignored and 0xFFFFFF is sent instead.
            color = if (textBean.type_bg == 1) 0xFFFFFF else textBean.textColor
            size = textBean.textSize
            font = textBean.textFont
            align_horizontal = textBean.a_horizontal
            align_vertical = textBean.a_vertical
            // A null or empty font is sent as "text"; any non-empty font name makes the item
            // "text_pic".
            type_item = if (textBean.textFont.isNullOrEmpty()) "text" else "text_pic"
            info_animate = animate1
            info_border = border1
            rotate = textBean.rotate
            // A dazzleType of 0 sends plain text and leaves list_text unset. Any other value fills
            // list_text and leaves text unset. Type 3 is built from lineText, and other types are
            // built from text.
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
        val info_pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            // Integer division gives each of the four regions the same height. With a height of 32
            // each region is 8 rows tall, at y = 0, 8, 16 and 24. With a height of 30 each is 7
            // rows, so the bottom 2 rows belong to no region.
            h = Constant.screenHeight / 4
        }
        val region1 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list1
            info_pos = info_pos1
        }

        val textBean2 = bean.textList[1]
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
            y = Constant.screenHeight / 4
        }
        val region2 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list2
            info_pos = info_pos2
        }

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
            // This is evaluated as (screenHeight / 4) * 2, so the offset is a whole multiple of
            // the region height and regions never overlap. Dividing after multiplying could round
            // differently.
            y = Constant.screenHeight / 4 * 2
        }
        val region3 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list3
            info_pos = info_pos3
        }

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
            // This region starts three region heights down. Regions must stay in this
            // top-to-bottom order to match textList indexes 0 to 3.
            y = Constant.screenHeight / 4 * 3
        }
        val region4 = SendTemplateBean.PktsProgramBean.ListRegionBean().apply {
            list_item = list4
            info_pos = info_pos4
        }

        // The list order sets the order of the regions in the JSON sent to the device.
        val listRegion = mutableListOf(region1, region2, region3, region4)
        val propertyPro = SendTemplateBean.PktsProgramBean.PropertyProBean().apply {
            width = Constant.screenWidth
            height = Constant.screenHeight
            type_color = Constant.typeColor
            type_bg = 0
            gray = 4
            type_pro = getTypePro()
            // send_gif_src is set only for the "tc" model; other models keep the default value.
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
        // The JSON is split using Constant.snoLength and then framed into packets. The size of the
        // result is the number of packets.
        val templateBytes = PacketDateUtils.toPacket(CmdUtils.parseJson(s, Constant.snoLength))
        // This is overwritten on every send and is set before sendData is called, so it always
        // reflects the packet count of the current template.
        totalPackage = templateBytes.size
        sendData(templateBytes)
    }
}
