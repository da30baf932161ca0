package com.yj.led.ui.activity.show

import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.bean.send_date.SendGifBean
import com.yj.led.bean.send_date.SendPictureBean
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
import java.io.InputStream
import java.util.ArrayList

/**
 * Builds one program (a picture, graffiti or GIF) as JSON, splits it into packets and sends them,
 * taking callbacks from both BleService and BleProService.
 */
class SendShowActivity : BaseActivity() , BleService.BleCallBack, BleProService.BleCallBack{
    /**
     * Holds the packet count of the most recent program built; each send method sets it from its
     * packet list just before sendData.
     */
    var totalPackage = 1

    private fun sendPicture(data: String) {
        // Empty data returns before parsing, since Gson gives null for an empty string.
        if (data.isEmpty()) return
        val pictureBitmapBean = Gson().fromJson(data,PictureLocationBean::class.java)

        // Paths starting with "location_res/" are read from the APK assets. Any other path is a
        // file that must exist, or the activity shows a toast and finishes.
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
        val bitmap = BitmapFactory.decodeStream(inputStream)
        val bitmap2 =PictureUtils.scaleImage(bitmap, Constant.screenWidth, Constant.screenHeight)
        val bmpBytes = BitmapUtils.save(bitmap2)
        val zLibBytes = ZLibUtils.compress(bmpBytes)
        // The size data pairs the length of the uncompressed BMP bytes with the zlib output, so
        // the length is taken before compressing.
        val sizeBytes = BitmapUtils.getPictureSize(bmpBytes.size, zLibBytes)
        // NO_WRAP keeps line breaks out of the Base64 string that goes into the JSON value.
        val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)

        val listItem = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean()
            val infoAnimate = SendPictureBean.PktsProgramBean.ListRegionBean.ListItemBean.InfoAnimateBean()
            infoAnimate.speed = pictureBitmapBean.speed
            // Only the fields of the chosen mode are set. Scrolling left uses the interval,
            // otherwise the stay time and model_normal apply, and the other branch's fields keep
            // their defaults.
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
        // Pictures always loop once here; the GIF program takes play_loop from its bean instead.
        propertyPro.play_loop = 1
        propertyPro.gray = 4
        propertyPro.type_pro = typePro
        // send_gif_src is set only for the "tc" device model and is left at its default otherwise.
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
     * Same program layout as sendPicture, except that the caller decides isAsset rather than the
     * path prefix, and the bitmap is scaled with scaleImage2.
     */
    private fun sendGraffiti(isAsset: Boolean,data: String) {
        if (data.isEmpty()) return
        val pictureBitmapBean = Gson().fromJson(data,PictureLocationBean::class.java)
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
        val bitmap = BitmapFactory.decodeStream(inputStream)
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
        propertyPro.type_pro = typePro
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
        if (data.isEmpty()) return
        val gifBean = Gson().fromJson(data,AnimalLocationBean::class.java)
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
            // For the "tc" model the bytes from tcGif are compressed once more here, and the size
            // data records the length of tcGif's output. This item carries zip_gif and no
            // per-frame delays.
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

            // A read status other than 0 adds no frames, so an empty byte array and an empty delay
            // list are still compressed and sent.
            val stateCode = gifUtils.read(inputStream)
            val byteArrayS = ArrayList<ByteArray>()
            val delay_frameList = ArrayList<Int>()

            if (stateCode == 0) {
                val frames = gifUtils.getFrames()
                for (i in frames.indices) {
                    val delay = frames[i].delay
                    // Integer division drops the remainder: a delay of 100 gives 12, and any delay
                    // below 8 gives 0.
                    delay_frameList.add(delay / 8)

                    val frameData = frames[i].image
                    // Each frame is centred at the screen size before being saved as BMP bytes.
                    val bitmap = PictureUtils.gifCenter(frameData,  Constant.screenWidth, Constant.screenHeight)
                    val bytes = BitmapUtils.save(bitmap)
                    byteArrayS.add(bytes)
                }
            }
        
            // 最终图片的数据byte集合
            var gifTotalBytesLength = 0
            for (bitmapBytes in byteArrayS) {
                gifTotalBytesLength += bitmapBytes.size
            }
            val bytes = ByteArray(gifTotalBytesLength)
        
            var position = 0
            // Frames are laid back to back in frame order. For example, frames of 10 and 20 bytes
            // give 30 bytes, with the second frame starting at offset 10.
            for (bitmapBytes in byteArrayS) {
                System.arraycopy(bitmapBytes, 0, bytes, position, bitmapBytes.size)
                position += bitmapBytes.size
            }
        
            val zLibBytes = ZLibUtils.compress(bytes)
            val sizeBytes = BitmapUtils.getPictureSize(bytes.size, zLibBytes)
            val sBmp = Base64.encodeToString(sizeBytes, Base64.NO_WRAP)

        
            val listItem = SendGifBean.PktsProgramBean.ListRegionBean.ListItemBean()
            listItem.zip_bmp = sBmp
            // The delay list is in the same order as the concatenated frames, one entry per frame.
            listItem.delay_frame = delay_frameList.toMutableList()
            listItemList.add(listItem)
        }

            val propertyPro = SendGifBean.PktsProgramBean.PropertyProBean()
            propertyPro.width =Constant.screenWidth
            propertyPro.height =Constant.screenHeight
            propertyPro.type_color = 3
            propertyPro.play_loop = gifBean.play_loop
            propertyPro.gray = 4
            // type_bg is set only for GIF programs, and the picture programs leave it at its
            // default.
            propertyPro.type_bg = 3
            propertyPro.type_pro = typePro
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
            // The program id comes from the bean's pri_id field.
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
}
