/*
 * Downloads lists of remote files one at a time through Glide's cache and copies each into a
 * folder tree chosen by language, skipping files that already exist. downloadFile keeps
 * FontManagerBeans items in urlList and walks them through downloadCurrent, download and
 * download2, which place each file by the item's category, size and title. downloadFile1 keeps
 * MaterialBean items in urlList1 and walks them through download3 or download4, which name files
 * from the URL and use the device's screen-size folder. Each step fetches on an io thread, copies
 * on a new thread, then raises the one downloadPosition that both chains share and starts the next
 * item. Every target passes isInside before any folder or file is written.
 */
package com.yj.led.utils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.yj.led.LedApplication
import com.yj.led.bean.FontManagerBeans
import com.yj.led.bean.MaterialBean

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class CacheSourceUtil {
    /**
     * Index of the item being handled, shared by the urlList chain and the urlList1 chain; each
     * start method resets it to 0, and each finished, failed or skipped item raises it by one.
     */
    private var downloadPosition = 0
    /**
     * Filled by downloadFile, which only appends; only cleanList empties it.
     */
    private var urlList = ArrayList<FontManagerBeans>()

    /**
     * Replaced as a whole on each downloadFile1 call.
     */
    private var urlList1 = ArrayList<MaterialBean>()

    companion object {
        // Created on first access through SingletonHolder, whose object initializer the JVM runs
        // once.
        val instance: CacheSourceUtil
            get() {
                return SingletonHolder.instance
            }
    }

    private object SingletonHolder {
        val instance = CacheSourceUtil()
    }

    /**
     * Appends dataList behind any items left from earlier calls, then restarts at index 0, so
     * earlier items are walked again; their files already exist and are skipped without a fetch.
     * An empty urlList starts nothing.
     */
    fun downloadFile(dataList: List<FontManagerBeans>, sLanguage: String) {
        urlList.addAll(dataList)
        downloadPosition = 0

        if (downloadPosition < urlList.size) {
            downloadCurrent()
        }
    }

    /**
     * Downloads urlList[downloadPosition]: a "zh,en" item under "other" first, then under "zh"
     * (download moves the chain on, so download2 must read the item before it); any other item once,
     * under its own language.
     */
    private fun downloadCurrent() {
        val item = urlList[downloadPosition]
        if ("zh,en".equals(item.lang)) {
            download2(item.path, "other")
            download(item.path, "zh")
        } else {
            download(item.path, if ("zh".equals(item.lang)) "zh" else "other")
        }
    }

    /**
     * sLanguage picks download3 under "zh" or download4 under "other" once, and that choice holds
     * for every later item because each of those methods only calls itself.
     */
    fun downloadFile1(dataList: List<MaterialBean>, sLanguage: String) {
        urlList1.clear()
        urlList1.addAll(dataList)
        LogUtils.e("当前下载总长度是：" + urlList1.size)
        downloadPosition = 0

        if (downloadPosition < urlList1.size) {
            if (sLanguage.equals("zh")) {
                var path = urlList1[downloadPosition].url
                download3(path, "zh")
            } else {
                var path = urlList1[downloadPosition].url
                download4(path, "other")
            }
        }
    }

    /**
     * path supplies only the URL and extension; title, category, size and isCircle come from
     * urlList[downloadPosition]. Whether the file is fetched or skipped, the next item is started
     * afterwards.
     */
    fun download(path: String, sLanguage : String) {
        try{
            val name = urlList[downloadPosition].title
            // Extension with its dot: a path ending in "/a/b.png" and the title "Sale" give
            // "Sale.png". A path with no "." makes substring(-1, ...) throw, the catch below logs
            // it, and the chain stops at this item.
            val geShi = path.substring(path.lastIndexOf("."), path.length)
            val newName = name + geShi
            val file: File
            // Category "2" picks advertising, "1" holiday, anything else coldplay. For example,
            // language "other", category "2", width 64 and height 32 give other/advertising/
            // followed by isCircle, then 64_32.
            val dir: File = when(urlList[downloadPosition].category){
                "2" -> {
                    // 广告
                    var fileName = sLanguage + "/advertising/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
                "1" -> {
                    // 节日
                    var fileName = sLanguage + "/holiday/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
                else -> {
                    var fileName = sLanguage + "/coldplay/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
            }
            file = File(dir, newName)
            // The title comes from the item, so a title holding ".." or separators could resolve
            // outside dir. Such a file is neither created nor fetched.
            val inside = isInside(dir, file)

            if (inside && !file.parentFile?.exists()!!) {
                file.parentFile?.mkdirs()
            }

            // An existing file is not fetched again, which keeps a re-walk of the list cheap.
            if (inside && !file.exists()) {
                // Glide's blocking get() runs on the io scheduler and yields Glide's cached file
                // for the URL. onNext copies it into place on a new thread.
                Observable.create(ObservableOnSubscribe<File> { e ->
                    val value = Glide.with(LedApplication.appContext)
                            .load(path).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                            .get()
                    e.onNext(value)
                    e.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        copy(t, file)
                    }

                    // A failed download moves on to the next item too (onError calls this).
                    override fun onComplete() {
                        // After the last item the chain ends, and downloadPosition stays on that
                        // item.
                        if ((downloadPosition + 1) < urlList.size) {
                            downloadPosition ++
                            downloadCurrent()
                        }
                    }

                    override fun onError(e: Throwable) {
                        onComplete()
                    }

                })
            } else {
                // A skipped item, already present or outside dir, advances at once on the calling
                // thread, so a run of them is walked by nested calls without any fetch.
                if ((downloadPosition + 1) < urlList.size) {
                    downloadPosition ++
                    downloadCurrent()
                }
            }
        }catch (e :Exception){
            e.printStackTrace()
        }

    }

    /**
     * Uses the same target rules as download, but its observer never touches downloadPosition. It
     * fetches and copies one file and leaves moving on to the download call that downloadCurrent
     * makes right after it. The target file is fixed before subscribe, so a later index change
     * does not redirect the copy.
     */
    fun download2(path: String, sLanguage : String) {
        try{
            val name = urlList[downloadPosition].title
            val geShi = path.substring(path.lastIndexOf("."), path.length)
            val newName = name + geShi
            val file :File
            val dir: File = when(urlList[downloadPosition].category){
                "2" -> {
                    // 广告
                    var fileName = sLanguage + "/advertising/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
                "1" -> {
                    // 节日
                    var fileName = sLanguage + "/holiday/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
                else -> {
                    var fileName = sLanguage + "/coldplay/" + urlList[downloadPosition].isCircle + urlList[downloadPosition].width + "_" + urlList[downloadPosition].height
                    val appContext = LedApplication.appContext
                    val source = Constant.getSource(appContext, fileName)
                    File(source, "")
                }
            }
            file = File(dir, newName)
            val inside = isInside(dir, file)

            if (inside && !file.parentFile?.exists()!!) {
                file.parentFile?.mkdirs()
            }

            if (inside && !file.exists()) {
                Observable.create(ObservableOnSubscribe<File> { e ->
                    val value = Glide.with(LedApplication.appContext)
                            .load(path).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                            .get()
                    e.onNext(value)

                    e.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        copy(t, file)
                    }

                    // Left empty because download already advances for this item; advancing here
                    // too would skip an item.
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
            }
        }catch (e :Exception){
            e.printStackTrace()
        }

    }

    /**
     * Names the file from the URL's last segment alone and places it in sLanguage/holiday/ plus
     * the device screen folder, ignoring the item's other fields.
     */
    fun download3(path: String, sLanguage : String) {
        LogUtils.e(sLanguage + "下载： " + path)
        try{
            // From the last "/" up to the last ".": ".../img/abc.png" gives "/abc" and ".png", so
            // newName is "/abc.png", which File(source, newName) joins under source. If the last
            // "." comes before the last "/", substring throws and the catch ends the chain.
            var substring = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."))
            val geShi = path.substring(path.lastIndexOf("."), path.length)
            val newName = substring + geShi
            // This gives "zh/holiday/circle_64_32" on a circle device with a 64 by 32 screen, and
            // "zh/holiday/64_32" otherwise.
            val fileName = sLanguage + "/holiday/" + (if (Constant.isCircleDevice) "circle_" else "") + Constant.screenWidth + "_" +  Constant.screenHeight
            val appContext = LedApplication.appContext
            val source = Constant.getSource(appContext, fileName)
            val file = File(source, newName)
            val inside = isInside(File(source, ""), file)

            if (inside && !file.parentFile?.exists()!!) {
                file.parentFile?.mkdirs()
            }

            if (inside && !file.exists()) {
                Observable.create(ObservableOnSubscribe<File> { e ->
                    val value = Glide.with(LedApplication.appContext)
                            .load(path).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                            .get()
                    e.onNext(value)
                    e.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        copy(t, file)
                    }

                    override fun onComplete() {
                        // Later items always use "zh", the language downloadFile1 chose for this
                        // chain.
                        if ((downloadPosition + 1) < urlList1.size) {
                            downloadPosition ++
                            var path = urlList1[downloadPosition].url
                            download3(path, "zh")
                        }
                    }

                    // A failed fetch also moves on to the next item.
                    override fun onError(e: Throwable) {
                        onComplete()
                    }

                })
            } else {
                // An existing or outside file advances at once, without a fetch.
                if ((downloadPosition + 1) < urlList1.size) {
                    downloadPosition ++
                    var path = urlList1[downloadPosition].url
                    download3(path, "zh")
                }
            }
        }catch (e :Exception){
            e.printStackTrace()
        }

    }

    /**
     * Same as download3, except that the chain keeps going under "other".
     */
    fun download4(path: String, sLanguage : String) {
        LogUtils.e(sLanguage + "下载： " + path)
        try{
            var substring = path.substring(path.lastIndexOf("/"), path.lastIndexOf("."))
            val geShi = path.substring(path.lastIndexOf("."), path.length)
            val newName = substring + geShi
            val fileName = sLanguage + "/holiday/" + (if (Constant.isCircleDevice) "circle_" else "") + Constant.screenWidth + "_" +  Constant.screenHeight
            val appContext = LedApplication.appContext
            val source = Constant.getSource(appContext, fileName)
            val file = File(source, newName)
            val inside = isInside(File(source, ""), file)

            if (inside && !file.parentFile?.exists()!!) {
                file.parentFile?.mkdirs()
            }

            if (inside && !file.exists()) {
                Observable.create(ObservableOnSubscribe<File> { e ->
                    val value = Glide.with(LedApplication.appContext)
                            .load(path).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                            .get()
                    e.onNext(value)
                    e.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        copy(t, file)
                    }

                    override fun onComplete() {
                        if ((downloadPosition+1) < urlList1.size) {
                            downloadPosition ++
                            var path = urlList1[downloadPosition].url
                            download4(path, "other")
                        }
                    }

                    override fun onError(e: Throwable) {
                        onComplete()
                    }

                })
            } else {
                if ((downloadPosition+1) < urlList1.size) {
                    downloadPosition ++
                    var path = urlList1[downloadPosition].url
                    download4(path, "other")
                }
            }
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    /**
     * True only when file's canonical path lies strictly below dir's. The appended separator keeps
     * a sibling such as ".../64_320" from passing as inside ".../64_32", and dir itself does not
     * count.
     */
    private fun isInside(dir: File, file: File): Boolean {
        val base = dir.canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * Streams source into target in 1024-byte chunks until read returns -1 at end of file.
     * FileOutputStream creates target or truncates it.
     */
    private fun copy(source: File, target: File) {
        var fileInputStream: FileInputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            fileInputStream = FileInputStream(source)
            fileOutputStream = FileOutputStream(target)
            val buffer = ByteArray(1024)
            var length = 0
            while (fileInputStream.read(buffer).also { length = it } > 0) {
                fileOutputStream.write(buffer, 0, length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A copy that fails part way is deleted, so the existence checks in the download
            // methods never take a partial file as done.
            target.delete()
        } finally {
            try {
                fileInputStream?.close()
                fileOutputStream?.close()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

     /**
      * Empties urlList only. Since downloadFile appends, call this between batches that should not
      * repeat earlier items. urlList1 is left alone because downloadFile1 clears it itself.
      */
     fun cleanList() {
         urlList.clear()
    }
}
