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
 * This class takes callbacks from both BLE services, so progress against totalPackage can be
 * reported by either one.
 */
class SendShowActivity : BaseActivity(),BleService.BleCallBack,BleProService.BleCallBack{
    //总包数
    private var totalPackage = 1

    //把模板数据拆成上中下三个文字区域并分包发送
    private fun sendTemplateText(data:String){
        // Empty input sends nothing and leaves totalPackage at its previous value.
        if (data.isEmpty()){
            return
        }
        val gson         = Gson()
        // Every later step reads textList[0], [1] and [2], so the parsed model needs at least
        // three entries or an IndexOutOfBoundsException is thrown.
        val model        = gson.fromJson(data, TemplateLocationBean::class.java)

        //创建区域
        val core1 =  SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean().apply {
            //位移速度
            speed = model.textList[0].speed
            // Only one animation mode is filled in. Left scrolling sets the interval, while the
            // static mode sets stay time and stay mode instead.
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

        textTem.add(
            SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean().apply {
                //文字颜色
                color =    if (model.textList[0].type_bg == 1){
                    // When type_bg is 1, the text colour is forced to 0xffffff and the chosen
                    // textColor is ignored.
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
                // A blank or null font means the item is sent as plain "text". Any named font
                // switches it to "text_pic".
                type_item = if (model.textList[0].textFont.isNullOrEmpty()){
                    "text"
                }else{
                    "text_pic"
                }
                info_animate = core1
                info_border = core
                rotate      = model.textList[0].rotate
                // A dazzleType of 0 sends a single text. A value of 3 builds the list from
                // lineText. Any other value builds the list from text. A null dazzleType fails
                // both checks and throws at the !! below.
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

        val core3 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.33).toInt()
        }

        val core7 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            h = (Constant.screenHeight * 0.33).toInt()
            // The middle band starts at exactly one truncated band height, so it sits directly
            // below the top band.
            y = (Constant.screenHeight * 0.33).toInt()
        }

        val textTem2 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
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

        val core6 = SendTemplateBean.PktsProgramBean.ListRegionBean.InfoPosBean().apply {
            w = Constant.screenWidth
            // Each band height is truncated after scaling. For example, screenHeight 32 gives 32 *
            // 0.33 = 10.56, which becomes 10.
            h = (Constant.screenHeight * 0.33).toInt()
            // The bottom band starts at twice the truncated height, not at 0.66 of the screen.
            // With height 32 it starts at y = 20 and ends at 30, so the last 2 rows are never
            // covered.
            y = (Constant.screenHeight * 0.33).toInt() * 2
        }

        val textTem3 = ArrayList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean>()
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


        // Regions are added top, middle, bottom, matching textList indices 0, 1 and 2.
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

        val property = SendTemplateBean.PktsProgramBean.PropertyProBean().apply {
            //设置屏幕宽
            width = Constant.screenWidth
            //设置屏幕  高
            height = Constant.screenHeight
            //颜色
            type_color = Constant.typeColor
            // The program-level background type is always 0, whatever type_bg each line carries.
            type_bg = 0
            //灰度
            gray =  4
            type_pro = getTypePro()
            // The GIF source flag is set only for the "tc" device model. Other models leave it at
            // its default.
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
        // The whole template is serialized once, split by CmdUtils using Constant.snoLength, and
        // then framed into packets. The packet count depends on the JSON length.
        val send = PacketDateUtils.toPacket(CmdUtils.parseJson(dat, Constant.snoLength))
        // This is set before sendData so the BLE callbacks can measure progress against the packet
        // count of this send.
        totalPackage = send.size
        sendData(send)
    }
}
