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

/**
 * Screen that turns a template into packets and sends them; it takes callbacks from both
 * BleService and BleProService.
 */
class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    /**
     * Starts at 1 and is replaced by the packet count of each template send.
     */
    private var totalPackage = 1

    private fun sendTemplateSevenText(data: String) {
        // Empty data sends nothing and leaves totalPackage as it was.
        if (data.isEmpty()) return
        val temp = Gson().fromJson<TemplateLocationBean>(data, TemplateLocationBean::class.java)
        // The template must hold at least two texts, since indexes 0 and 1 are read without a
        // check.
        val text1 = temp.textList[0]
        val info_animate1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        info_animate1.speed = text1.speed
        // A left scroll fills only the continuous-move fields; otherwise only the stay time and
        // normal mode are set.
        if (text1.isLeft) {
            info_animate1.model_continue = "left"
            info_animate1.size_interval = text1.interval
        } else {
            info_animate1.time_stay = text1.time_stay
            info_animate1.model_normal = text1.model_normal

        }

        val info_border = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoBorderBean()
        info_border.fixed_value = text1.fixed
        val listItems1 = SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean()
        //背景 0---灰度  1---黑色
        listItems1.color = if (text1.type_bg == 1) 0xffffff else text1.textColor
        listItems1.size = text1.textSize
        listItems1.font = text1.textFont
        listItems1.align_horizontal = text1.a_horizontal
        listItems1.align_vertical = text1.a_vertical
        // Any non-empty font sends the item as "text_pic"; a null or empty font sends plain
        // "text".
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


        val info_pos1 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        info_pos1.w = Constant.screenWidth
        // Each region is one 16-pixel row across the full screen width.
        info_pos1.h = 16

        val listRegion1 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegion1.list_item = listItem1.toMutableList()
        listRegion1.info_pos = info_pos1

        val text2 = temp.textList[1]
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

        val info_pos2 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean()
        info_pos2.w = Constant.screenWidth
        info_pos2.h = 16
        // The second row starts at y 16, right under the 16-pixel first row.
        info_pos2.y = 16

        val listRegion2 = SendTemplateBean.PktsProgramBean.ListRegionBean()
        listRegion2.list_item = listItem2.toMutableList()
        listRegion2.info_pos = info_pos2

        val listRegion = arrayListOf<SendTemplateBean.PktsProgramBean.ListRegionBean>()
        // Region order follows the text order: text 0 first, text 1 second.
        listRegion.add(listRegion1)
        listRegion.add(listRegion2)
        val property_pro = SendTemplateBean.PktsProgramBean.PropertyProBean()
        property_pro.width = Constant.screenWidth
        property_pro.height = Constant.screenHeight
        property_pro.type_color = Constant.typeColor
        property_pro.type_bg = 0
        property_pro.gray = 4
        property_pro.type_pro = getTypePro()
        // send_gif_src is set only for dev_model "tc".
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
        // The JSON is formatted with snoLength before it is split into packets.
        val parse_json = CmdUtils.parseJson(json, Constant.snoLength)
        val packet = PacketDateUtils.toPacket(parse_json)
        // Set before sendData so it holds this send's packet count while the send runs.
        totalPackage = packet.size
        sendData(packet)
    }

}
