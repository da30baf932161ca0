/*
 * Starts image selection from the gallery or the camera, sends the returned image to a system crop
 * activity, and decodes the cropped JPEG into a Bitmap. The caller starts getByAlbum or
 * getByCamera, then forwards each onActivityResult to this object. Album and camera results launch
 * crop with request code CROP, and the CROP result is decoded by dealCrop. The crop builders
 * create a timestamped JPEG path under the cache picture folder, keep its Uri in mCutUri and its
 * path in lsimg, and dealCrop reads mCutUri later. Because this is a single object, that state is
 * shared by every caller and holds only the latest crop.
 */
package com.yj.led.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SelectPicUtil {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three results apart by
     * these values, so they must stay distinct.
     */
    val GET_BY_ALBUM = 801
    val GET_BY_CAMERA = 802
    val CROP = 803

    //从相册获取图片
    fun getByAlbum(act: Activity) {
        // ACTION_PICK with an image MIME type lets the user choose a picture, and its Uri comes
        // back as data.data, which onActivityResult passes to crop.
        val i = Intent(Intent.ACTION_PICK)
        i.type = "image/*"
        act.startActivityForResult(i, GET_BY_ALBUM)
    }

    /**
     * 拍照
     */
    fun getByCamera(act: Activity) {

        //外部存储是否已挂载
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // The output location comes from lsimg, the path written by the most recent crop or
            // crop3 call; the camera branch of onActivityResult parses that same path as the crop
            // input.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // 指定调用相机拍照后照片的储存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.parse(lsimg));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
            act.startActivityForResult(intent, GET_BY_CAMERA)
        } else {
            Log.e("-------", "请确认已经插入SD卡")
        }
    }

    /**
     * Absolute path of the latest crop output file, set by crop and crop3 but not by crop2.
     */
    private var lsimg: String? = null
    /**
     * Uri of the latest crop output file, either a FileProvider content Uri or a file Uri;
     * dealCrop opens it to decode the result.
     */
    private var mCutUri: Uri? = null

    /**
     * Returns a Bitmap only for an OK CROP result. OK album and camera results start the crop
     * activity and return null, as do non-OK results and unknown request codes. Zero sizes and
     * ratios passed through are replaced inside crop.
     */
    @JvmOverloads
    fun onActivityResult(act: Activity, requestCode: Int, resultCode: Int, data: Intent,
                         w: Int = 0, h: Int = 0, aspectX: Int = 0, aspectY: Int = 0): Bitmap? {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_BY_ALBUM) {//相册
                // The activity is passed on to crop, which needs it to be non-null.
                act.startActivityForResult(crop(data.data, w, h, aspectX, aspectY,act), CROP)
            } else if (requestCode == GET_BY_CAMERA) {//拍照
                // After this call, lsimg no longer holds the camera photo path; it holds crop's
                // new output path.
                act.startActivityForResult(crop(Uri.parse(lsimg), w, h, aspectX, aspectY,act), CROP)
            }else if(requestCode == CROP){
                return dealCrop(act)
            }
        }
        return null
    }


    @JvmOverloads
    fun crop(uri: Uri?, w: Int = 480, h: Int = 480, aspectX: Int = 1, aspectY: Int = 1
             ,activity: Activity?=null): Intent {
        // Defaults apply only when both values are zero: 0 and 300 stay 0x300, while 0 and 0
        // become 480x480; the aspect pair follows the same rule and defaults to 1:1.
        var w = w
        var h = h
        if (w == 0 && h == 0) {
            w = 480
            h = 480
        }
        var aspectX = aspectX
        var aspectY = aspectY
        if (aspectX == 0 && aspectY == 0) {
            aspectX = 1
            aspectY = 1
        }
        val intent = Intent("com.android.camera.action.CROP")
        //对资源进行临时授权读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        intent.setDataAndType(uri, "image/*")//设置Uri及类型
        intent.putExtra("crop", "true")//发送裁剪信息
        intent.putExtra("aspectX", aspectX)//宽高的比例
        intent.putExtra("aspectY", aspectY)

        //指定机型改用 9998:9999 的比例，不设置输出宽高
        if (Build.MODEL.contains("EDI-AL10")
                || Build.MODEL.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("outputX", w);//设置宽高
            intent.putExtra("outputY", h)
        }
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The timestamp has one-second resolution, so two crops built within the same second
        // resolve to the same file name.
        var photoName = "photo_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) // 照片名称加时间戳
        // The activity!! assertion makes a non-null activity a precondition: a null value throws
        // here, before any directory is created.
        var file = File(Constant.getCacheDir(activity!!) + "/picture/", photoName + ".jpeg")
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        // This local Uri goes into the "output" extra below and is copied into the field of the
        // same name.
        var mCutUri: Uri
             var mContext: Context = activity
        // 7.0 及以上通过 FileProvider 提供 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file Uri cannot be handed to another app, so a content Uri is built
            // from this authority; it must match the FileProvider declared for the app and cover
            // the cache picture folder.
            mCutUri = FileProvider.getUriForFile(mContext, "com.yj.led.fileProvider", file)
        } else {
            mCutUri = Uri.fromFile(file)
        }
        intent.putExtra("output", mCutUri)
        // Publishes the Uri to the shared field so dealCrop can open the output after the crop
        // activity returns.
        this.mCutUri = mCutUri

        Log.e("-----路径：", file.absolutePath)
        lsimg = file.absolutePath
        return intent
    }

    /**
     * Builds the same kind of crop intent as crop, but every argument is required, the timestamp
     * uses Locale.CHINA, and outputX/outputY are always sent with no model check.
     */
    fun crop3(uri: Uri, w: Int, h: Int, aspectX: Int, aspectY: Int
              ,activity: Activity): Intent {

        var w = w
        var h = h
        if (w == 0 && h == 0) {
            w = 480
            h = 480
        }
        var aspectX = aspectX
        var aspectY = aspectY
        if (aspectX == 0 && aspectY == 0) {
            aspectX = 1
            aspectY = 1
        }
        val intent = Intent("com.android.camera.action.CROP")

        //对资源进行临时授权读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        intent.setDataAndType(uri, "image/*")//设置Uri及类型
        intent.putExtra("crop", "true")//发送裁剪信息
        intent.putExtra("aspectX", aspectX)//宽高的比例
        intent.putExtra("aspectY", aspectY)
        intent.putExtra("outputX", w);//设置宽高
        intent.putExtra("outputY", h)
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        var photoName = "photo_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) // 照片名称加时间戳
        var file = File(Constant.getCacheDir(activity) + "/picture/", photoName + ".jpeg")
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        var mContext: Context = activity
        // 7.0 及以上通过 FileProvider 提供 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCutUri = FileProvider.getUriForFile(mContext, "com.yj.led.fileProvider", file)
        } else {
            mCutUri = Uri.fromFile(file)
        }
        intent.putExtra("output", mCutUri)

        Log.e("-----路径：", file.absolutePath)
        lsimg = file.absolutePath
        return intent

    }

    /**
     * Starts the crop activity itself with request code CROP instead of returning an intent. It
     * adds scale and return-data=false and sets mCutUri but leaves lsimg unchanged.
     */
    fun crop2(uri: Uri, w: Int, h: Int, aspectX: Int, aspectY: Int
              ,activity: Activity) {

        var w = w
        var h = h
        if (w == 0 && h == 0) {
            w = 480
            h = 480
        }
        var aspectX = aspectX
        var aspectY = aspectY
        if (aspectX == 0 && aspectY == 0) {
            aspectX = 1
            aspectY = 1
        }
        val intent = Intent("com.android.camera.action.CROP")
        //对资源进行临时授权读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        intent.setDataAndType(uri, "image/*")//设置Uri及类型
        intent.putExtra("scale", true)
        intent.putExtra("aspectX", aspectX)//宽高的比例
        intent.putExtra("aspectY", aspectY)
        intent.putExtra("outputX", w);//设置宽高
        intent.putExtra("outputY", h)
        intent.putExtra("noFaceDetection", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("return-data", false)//设置是否返回数据

        var photoName = "photo_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) // 照片名称加时间戳
        var file = File(Constant.getCacheDir(activity) + "/picture/", photoName + ".jpeg")
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
        var mContext: Context = activity
        // 7.0 及以上通过 FileProvider 提供 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCutUri = FileProvider.getUriForFile(mContext, "com.yj.led.fileProvider", file)
        } else {
            mCutUri = Uri.fromFile(file)
        }

        Log.e("-------相册路径：",  file.absolutePath)
        intent.putExtra("output", mCutUri)

        // The scan broadcast targets the source uri, not the new output file.
        var mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.setData(uri)
        activity.sendBroadcast(mediaScanIntent)

        intent.setAction("com.android.camera.action.CROP")

        activity.startActivityForResult(intent, CROP)
    }

    /**
     * Opens mCutUri and decodes it, and use closes the stream afterwards. Returns null when the
     * file is missing (the exception is logged), when no stream is returned, or when decoding
     * fails. mCutUri must already be set by a crop call, because !! throws on null.
     */
    fun dealCrop(context: Context): Bitmap?{
        var cropBitmap: Bitmap? = null
        try {
            cropBitmap = context.contentResolver.openInputStream(mCutUri!!)
                    ?.use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException){
            e.printStackTrace();
        }
        return cropBitmap
    }
}
