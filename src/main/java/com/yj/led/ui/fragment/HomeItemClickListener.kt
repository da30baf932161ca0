/*
 * Handles a tap on a HomeFragment2 source item by sending that resource to the connected device.
 * It refuses when Constant.wifiContent is false or when DataSaveUtils.getCount() has reached
 * Constant.programNumber. A resource whose res starts with "http" is cached in a local folder
 * chosen by category and language. If the file is absent, Glide downloads it on an IO thread and
 * it is copied into place on the main thread, then passed to sendSource. Any other res goes to
 * sendSource unchanged.
 */
package com.yj.led.ui.fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

internal class HomeItemClickListener(
    private val fragment: HomeFragment2
) : ItemClickListener {
    /**
     * Returns false on every branch.
     */
    override fun onItemClick(position: Int): Boolean {
        if (Constant.wifiContent) {
            // 判断如果下载节目数过多，不允许发送
            if (DataSaveUtils.getCount() >= Constant.programNumber) {
                ToastUtil.showToast(fragment.context, fragment.getString(R.string.more_than_max))
            } else {
                if (fragment.sourceList[position].res.startsWith("http")
                    || fragment.sourceList[position].res.startsWith("https")
                ) {
                    // Takes everything from the last slash to the end, slash included. For
                    // ".../img/star.gif" this gives "/star.gif", which File(path, fileName) then
                    // places under path.
                    val fileName = (fragment.sourceList[position].res.substring(
                        fragment.sourceList[position].res
                            .lastIndexOf("/"), fragment.sourceList[position].res
                            .lastIndexOf(".")
                    )
                            + fragment.sourceList[position].res
                        .substring(
                            fragment.sourceList[position].res
                                .lastIndexOf("."), fragment.sourceList[position].res.length
                        ))
                    val category = fragment.sourceList[fragment.downloadPosition].category
                    // Category "1" gives language/holiday/ with an optional circle_ prefix and the
                    // screen size, e.g. circle_64_32 for a 64x32 circular device. "2" gives
                    // language/advertising/source_type, and any other value uses coldplay.
                    val source: String = when (category) {
                        "1" -> fragment.language + "/holiday/" +
                                (if (Constant.isCircleDevice) "circle_" else "") +
                                Constant.screenWidth + '_' + Constant.screenHeight
                        "2" -> fragment.language + "/advertising/" + fragment.source_type
                        else -> fragment.language + "/coldplay/" + fragment.source_type
                    }
                    val path = Constant.getSource(fragment.context, source)
                    val file = File(path, fileName)
                    if (!file.parentFile.exists()) {
                        file.parentFile?.mkdirs()
                    }
                    // An existing file is reused without downloading it again.
                    if (!file.exists()) {
                        // Glide's blocking get() runs on the IO scheduler, and the result is
                        // delivered on the main thread, where copy and sendSource run.
                        Observable.create { e: ObservableEmitter<File> ->
                            val downloadFile = Glide.with(fragment)
                                .load(fragment.sourceList[position].res)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get()
                            e.onNext(downloadFile)
                            e.onComplete()
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<File> {
                                override fun onSubscribe(d: Disposable) {}
                                override fun onNext(file1: File) {
                                    // The copy finishes before sendSource, which receives the
                                    // destination path, not Glide's cached file.
                                    fragment.copy(file1, file)
                                    fragment.sendSource(
                                        fragment.sourceList[position].isGif,
                                        file.absolutePath
                                    )
                                }

                                // A failed download ends here, with no toast and nothing sent.
                                override fun onError(e: Throwable) {}
                                override fun onComplete() {}
                            })
                    } else {
                        fragment.sendSource(fragment.sourceList[position].isGif, file.absolutePath)
                    }
                } else {
                    // A res without an http prefix is passed as is, with no download or copy.
                    fragment.sendSource(
                        fragment.sourceList[position].isGif,
                        fragment.sourceList[position].res
                    )
                }
            }
        } else {
            ToastUtil.showToast(fragment.activity, fragment.getString(R.string.unconnected_device))
        }
        return false
    }

}
