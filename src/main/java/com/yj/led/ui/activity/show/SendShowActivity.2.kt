package com.yj.led.ui.activity.show

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.bean.location_date.TextLocationBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.activity.set.SpeechShowActivity
import com.yj.led.utils.BitmapUtils
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.GifDecoderUtils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.PictureUtils
import com.yj.led.utils.ZLibUtils

class SendShowActivity : BaseActivity(),
    BleService.BleCallBack, BleProService.BleCallBack {

    //全部包数
    var totalPackage = 1


    /**
     * 关闭dialog
     */
    private fun closeDialog(home: Boolean) {
        // The dialog is built once and reused, so its tip and title text are set only on the first
        // call; later calls just show it again.
        if (mDialog == null) {
            closeView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(closeView!!)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 76f),
                    DensityUtils.dip2px(this, 174f)
                ).setCancelable(false).show()
            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            closeView?.findViewById<TextView>(R.id.tv_dialog_tip)
                ?.setText(if (home) R.string.stop_send_to_home else R.string.stop_send_show)
            closeView?.findViewById<TextView>(R.id.tv_dialog_title)?.setText(R.string.tip)
        } else {
            mDialog?.show()
        }

        closeView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            mDialog?.dismiss()
        }


        // Listeners are rebound on every call so that confirm acts on the `home` value of the
        // latest call, not the first.
        closeView?.findViewById<TextView>(R.id.tv_dialog_confirm)?.setOnClickListener {
            mDialog?.dismiss()
            // Cancels every transport that currently exists, since this screen may have sent
            // through UDP, classic BLE or the BLE pro service.
            if (UDPBuild.getUdpBuild() != null) {
                UDPBuild.getUdpBuild()?.cancelSend()
            }
            if (bleService != null) {
                bleService?.cancelSend()
            }
            if (bleProService != null) {
                bleProService?.cancelSend()
            }

            if (home) {
                // A "speech" extra returns to the speech screen. Otherwise MainActivity opens with
                // "home" set, and "control" passes on whether this intent carried a "control"
                // extra.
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

    private var mDialog: CommonDialog? = null
    private var closeView: View? = null

    private var bleService: BleService? = null
    private var bleProService: BleProService? = null
    /**
     * 文字类型的发送
     */
    private fun sendText(data: String) {
        // Empty input returns without sending anything, and totalPackage keeps its previous value.
        if (data.isEmpty()) {
            return
        }
        //转化bean类
        val textBean: TextLocationBean = Gson().fromJson(data, TextLocationBean::class.java)
        //样式-动态效果
        val infoAnimateBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean =
            SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
        infoAnimateBean.speed = textBean.speed
        // Left scrolling uses continuous mode with an interval. Any other mode uses a stay time
        // and the normal model instead.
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
        // Background type 1 always forces white text and ignores textColor.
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
        // A null or empty font sends the item as "text"; any named font sends it as "text_pic".
        listItemBean.type_item = if (textBean.textFont.isNullOrEmpty()) {
            "text"
        } else {
            "text_pic"
        }
        listItemBean.info_animate = infoAnimateBean
        listItemBean.info_border = infoBorderBean
        listItemBean.rotate = textBean.rotate

        // dazzleType 0 sends plain text. Type 3 builds the list from lineText, and every other
        // non-zero type builds it from text.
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
        listItems.add(listItemBean)

        //区域数据信息
        val infoPosBean: SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean =
            SendTextBean.PktsProgramBean.ListRegionBean.InfoPosBean()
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
        // The text region is always first, and the background region, when present, is appended
        // after it.
        listRegions.add(listRegionBean)

        //背景设置
        if (textBean.type_bg != 0) {
            //图片数据
            val listBgItems: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean> =
                ArrayList()
            // Any failure while loading the background is only logged, so listBgItems stays empty,
            // yet the background region is still added with an empty item list.
            try {
                val listBgItemBean: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean()
                //是否为gif
                if (textBean.isGif) {
                    // A tc device with a non-repeating GIF goes through tcGif; this path never
                    // sets delay_frame.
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
                        val decoderUtils = GifDecoderUtils()
                        val read = decoderUtils.read(assets.open(textBean.path))
                        val bmpList = ArrayList<ByteArray>()
                        val listTime = java.util.ArrayList<Int>()
                        val bitmaps = ArrayList<Bitmap>()
                        // A result of 0 means decoding succeeded. On any other result no frames
                        // are added and an empty payload is compressed and sent.
                        if (read == 0) {
                            val frames = decoderUtils.frames
                            val size = frames.size
                            for (index in 0 until size) {
                                // Frame delays are scaled down by integer division, e.g. 100
                                // becomes 12 and 7 becomes 0.
                                listTime.add(frames[index].delay / 8)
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
                            // The frames are joined back to back. For example, three 1000-byte
                            // frames give a 3000-byte buffer copied at offsets 0, 1000 and 2000.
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
                        listBgItemBean.delay_frame = listTime
                    }
                    listBgItemBean.isGif = 1
                } else {
                    // A repeated image is tiled but not scaled to the screen; a plain image is
                    // scaled to Constant.screenWidth by Constant.screenHeight.
                    val bitmap = if (textBean.isRepeat) {
                        val bgData = PictureUtils.repeatGif(
                            BitmapFactory.decodeStream(
                                assets.open(textBean.path)
                            )
                        )
                        BitmapUtils.save(bgData)
                    } else {
                        val bgData = PictureUtils.scaleImage(
                            BitmapFactory.decodeStream(assets.open(textBean.path)),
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
                    // data_save is set only for still images, never for GIFs.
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
        // The gray level is always sent as 4, whatever the screen settings.
        propertyProBean.gray = 4
        propertyProBean.type_pro = getTypePro()
        // Only tc devices get send_gif_src = 1; other models leave it at its default.
        if ("tc" == Constant.dev_model) {
            propertyProBean.send_gif_src = 1
        }
        //节目
        val pktsProgramBean: SendTextBean.PktsProgramBean =
            SendTextBean.PktsProgramBean()
        pktsProgramBean.list_region = listRegions
        pktsProgramBean.property_pro = propertyProBean
        pktsProgramBean.id_pro = textBean.pro_id
        //发送数据
        val sendTextBean: SendTextBean = SendTextBean()
        sendTextBean.pkts_program = pktsProgramBean
        val sendData = Gson().toJson(sendTextBean)
        //开始发送
        val sendDatas =
            PacketDateUtils.toPacket(CmdUtils.parseJson(sendData, Constant.snoLength))
        // totalPackage is recorded before sending so the count is in place when sendData starts.
        totalPackage = sendDatas.size
        sendData(sendDatas)
    }

}
