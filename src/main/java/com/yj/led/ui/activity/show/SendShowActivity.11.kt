package com.yj.led.ui.activity.show

import android.graphics.Bitmap
import android.widget.TextView
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.clj.fastble.data.BleDevice
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.SendShowAdapter
import com.yj.led.bean.LedBean
import com.yj.led.bean.SendShowBean
import com.yj.led.gifencoder.AnimatedGifEncoder
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.PictureUtils
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream

// Builds GIF data from assets or files, and handles the send-progress and connection callbacks.
class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {
    override fun initEvent() {

    }

    private var bleService: BleService? = null
    var sendAdapter: SendShowAdapter? = null
    var sendFail = 0
    var sendPosition = 0
    var sendSuccess = 0
    var mList = ArrayList<SendShowBean>()
    val idList = ArrayList<LedBean>()
    /**
     * Starts at 1 so the division in bleData never divides by zero. It must not be set to 0.
     */
    var totalPackage = 1
    /**
     * Stays true until the last item has either finished or failed.
     */
    var isSend = true

    /**
     * Reads a GIF from assets or a file path. isBackground picks gifImage over gifCenter for
     * frames whose size differs from the screen.
     */
    private fun tcGif(isAsset: Boolean, isBackground: Boolean, filepath: String): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        val parser = GifHeaderParser()
        // The header is parsed from the same bytes given to the decoder, so frame count and delays
        // come from this file.
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                // Frames already at screen size are kept as decoded. If every frame matches,
                // isCompress stays false and the original file bytes are returned without
                // re-encoding.
                if (Constant.screenWidth != eachBitmap.width || Constant.screenHeight != eachBitmap.height) {
                    eachBitmap = if (isBackground) {
                        PictureUtils.gifImage(eachBitmap, Constant.screenWidth, Constant.screenHeight)
                    } else {
                        PictureUtils.gifCenter(
                            eachBitmap,
                            Constant.screenWidth,
                            Constant.screenHeight
                        )
                    }
                    isCompress = true
                }
            }
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    // Each frame is recycled as soon as the encoder has taken it, so imagePreList
                    // cannot be reused after this loop.
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If encoding throws, whatever bytes reached bos before the error are returned.
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    /**
     * Every decoded frame is rescaled to full screen width and three quarters of screen height,
     * e.g. a 64 x 32 screen gives 64 x 24. Any GIF with at least one frame is therefore
     * re-encoded.
     */
    private fun partitionGif(isAsset: Boolean, filepath: String): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        val parser = GifHeaderParser()
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                isCompress = true
                eachBitmap = PictureUtils.gifImage2(eachBitmap, Constant.screenWidth, (Constant.screenHeight * 0.75).toInt())
            }
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    /**
     * Same as partitionGif, but every frame goes to the given width and height.
     */
    private fun partitionGif2(isAsset: Boolean, filepath: String, width: Int, height: Int): ByteArray {
        val istr: InputStream =
            if (isAsset) assets.open(filepath) else FileInputStream(filepath)
        val baos = ByteArrayOutputStream()
        val b = ByteArray(1024)
        var n = istr.read(b)
        while (n != -1) {
            baos.write(b, 0, n)
            n = istr.read(b)
        }
        baos.flush()
        baos.close()

        val glide = Glide.get(this)
        val bitmapPool = glide.bitmapPool
        val gifBitmapProvider = GifBitmapProvider(bitmapPool)
        val gifDecoder = StandardGifDecoder(gifBitmapProvider)
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)

        val parser = GifHeaderParser()
        parser.setData(baos.toByteArray())
        val gifInfo = parser.parseHeader()
        gifDecoder.setData(gifInfo, baos.toByteArray())

        val count = gifDecoder.frameCount
        val delayArray = ArrayList<Int>()
        for (i in 0 until count) {
            delayArray.add(gifDecoder.getDelay(i))
        }

        val imagePreList = ArrayList<Bitmap>()
        var isCompress = false
        for (i in 0 until count) {
            //下一帧
            gifDecoder.advance()
            //当前帧
            var eachBitmap: Bitmap? = gifDecoder.nextFrame
            if (null != eachBitmap) {
                isCompress = true
                eachBitmap = PictureUtils.gifImage2(eachBitmap, width, height)
            }
            if (null != eachBitmap) {
                imagePreList.add(eachBitmap)
            }
        }

        if (isCompress) {
            val encoder = AnimatedGifEncoder()
            val bos = ByteArrayOutputStream()
            try {
                encoder.start(bos)
                //0: repeat indefinitely
                encoder.setRepeat(0)
                encoder.setQuality(20)
                for ((index, bitmap) in imagePreList.withIndex()) {
                    //每一帧的延迟
                    encoder.setDelay(delayArray[index])
                    encoder.addFrame(bitmap)
                    bitmap.recycle()
                }
                encoder.finish()
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bos.toByteArray()
        } else {
            return baos.toByteArray()
        }
    }

    private fun createGif(bitmapList: List<Bitmap>, frameList: List<Int>): ByteArray {
        val baos = ByteArrayOutputStream()

        val gifEncoder = AnimatedGifEncoder()
        gifEncoder.setSize(Constant.screenWidth, Constant.screenHeight)

        gifEncoder.start(baos)
        gifEncoder.setRepeat(0)
        if (bitmapList.isNotEmpty()) {
            for (i in bitmapList.indices) {
                // frameList holds delays in units of 8 ms, e.g. 5 becomes 40 ms. It must have at
                // least as many entries as bitmapList.
                gifEncoder.setDelay(frameList[i] * 8)
                gifEncoder.addFrame(bitmapList[i])
            }
        }
        gifEncoder.finish()

        baos.close()
        return baos.toByteArray()
    }

    override fun connectFail() {
        runOnUiThread { }
    }

    override fun connectSuccess() {
        runOnUiThread { }
    }

    override fun disConnected() {
        runOnUiThread{
            Constant.wifiContent = false

            // Only for connectWay 2 is a dropped link retried, and only when
            // ScanAllBleActivity.bleDevice2 is set.
            if (Constant.connectWay == 2) {
                if (ScanAllBleActivity.bleDevice2 != null)
                    bleService?.connectBle(ScanAllBleActivity.bleDevice2!!)
            }
        }
    }

    override fun bleData(data: String, packetSize: Int) {
        runOnUiThread {
            // packetSize is the count of packets still to send, so progress rises as it falls.
            // With totalPackage 10 and packetSize 4, (10 - 4) / 10 * 100 = 60. It reaches exactly
            // 100.0f only when packetSize is 0.
            val dd = (totalPackage - packetSize) * 1.0f / totalPackage * 100
            mList[sendPosition].setProgress(dd.toInt())
            if (dd == 100.0f) {
                mList[sendPosition].setState(1)
            }
            sendAdapter!!.notifyDataSetChanged()

            if (dd == 100.0f) {
                // Saved show state is updated only when this screen was opened with the "control"
                // extra set to true.
                if (intent.hasExtra("control") && intent.getBooleanExtra("control", false)) {
                    DataSaveUtils.updateShowDataState(mList[sendPosition].getProId())
                }

                sendSuccess++
                findViewById<TextView>(R.id.tv_send_success).text = getString(R.string.success) + sendSuccess
                // sendPosition indexes both mList and idList, so the two lists must keep the same
                // length and order. The next item starts only after this one reaches 100.
                if (sendPosition + 1 < idList.size) {
                    sendPosition++
                    sendHistory(idList[sendPosition])
                } else {
                    //全部发送结束
                    isSend = false
                }
            }
        }
    }

    override fun sendFail() {
        runOnUiThread{
            sendFail++
            findViewById<TextView>(R.id.tv_send_fail).text = getString(R.string.fail) + sendFail
            //未发送
            mList[sendPosition].setState(2)
            sendAdapter!!.notifyItemChanged(sendPosition)
            // A failed item does not stop the run; sending moves on to the next id, the same as
            // after a success.
            if (sendPosition + 1 < idList.size) {
                sendPosition++
                sendHistory(idList[sendPosition])
            } else {
                //全部发送结束
                isSend = false
            }
        }
    }

    private fun getTypePro(): Int {
        // Returns 4 when opened with the "control" extra set to true, otherwise 0.
        return if (intent.hasExtra("control") && intent.getBooleanExtra("control", false)) 4 else 0
    }

    override fun stateToken(state: Int) {
        // Only states 3 and 4 show a message; other values are ignored.
        when (state) {
            3 -> {
                ToastUtil.showToast2(this, this.getString(R.string.illegal_license))
            }
            4 -> {
                ToastUtil.showToast2(this, this.getString(R.string.trial_date))
            }
        }
    }

    /**
     * Back presses are ignored while this screen is shown.
     */
    override fun onBackPressed() {
    }

    override fun onScanning(devices: BluetoothIBridgeDevice, rssi: Int) {
    }

    override fun onScanning(devices: BleDevice, rssi: Int) {
    }

    override fun scanStarted() {
    }

    override fun startConnect() {
    }
}
