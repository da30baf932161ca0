/*
 * Sends a tapped source item to the connected device. It needs Constant.wifiContent to be true and
 * a saved count below 95. Local resources are sent by their path as is. Remote ones map to a cache
 * file, which is downloaded first when absent and then sent. Every path returns false.
 */
package com.yj.led.ui.fragment

import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 素材点击事件：本地素材直接发送到设备，网络素材先下载到本地缓存再发送
 */
internal class SourceItemClickListener(val homeFragment: HomeFragment2) : ItemClickListener {
    override fun onItemClick(position: Int): Boolean {
        if (Constant.wifiContent) {
            // A count of 95 or more rejects the tap before anything is downloaded or sent.
            if (DataSaveUtils.getCount() >= 95) {
                ToastUtil.showToast(homeFragment.context, homeFragment.getString(R.string.more_than_max))
                return false
            }
            if (homeFragment.sourceList[position].res.startsWith("http") || homeFragment.sourceList[position].res.startsWith("https")) {
                val str = homeFragment.sourceList[position].name + homeFragment.sourceList[position].res.substring(homeFragment.sourceList[position].res.lastIndexOf("."), homeFragment.sourceList[position].res.length)
                // The folder comes from the item at downloadPosition, not the tapped position.
                // Category "2" maps to advertising, "1" to holiday and anything else to coldplay,
                // and isGif "ani" selects gif over picture. For example, "en", category "1", not
                // ani and width 64 give "en/picture/holiday/64".
                val path: String?
                when (homeFragment.sourceList[homeFragment.downloadPosition].category) {
                    "2" -> {
                        path = homeFragment.language + "/" + (if ("ani".equals(homeFragment.sourceList[homeFragment.downloadPosition].isGif) != true) "picture" else "gif") + "/advertising/" + Constant.screenWidth
                    }
                    "1" -> {
                        path = homeFragment.language + "/" + (if ("ani".equals(homeFragment.sourceList[homeFragment.downloadPosition].isGif) != true) "picture" else "gif") + "/holiday/" + Constant.screenWidth
                    }
                    else -> {
                        path = homeFragment.language + "/" + (if ("ani".equals(homeFragment.sourceList[homeFragment.downloadPosition].isGif) != true) "picture" else "gif") + "/coldplay/" + Constant.screenWidth
                    }
                }
                val file = File(Constant.getSource(homeFragment.context!!, path), str)
                // The folder must exist before the observer's copy writes the file into it.
                if (!file.parentFile!!.exists()) { //判断文件夹是否存在
                    file.parentFile?.mkdirs() //不存在，新建
                }
                if (!file.exists()) {  //文件不存在
                    // The download runs on the io scheduler and the result is delivered on the
                    // main thread, because the observer calls into the fragment.
                    Observable.create(SourceDownloadSubscribe(this, position)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            SourceDownloadObserver(this, file, position)
                    )
                } else {
                    // A file already cached is sent directly with no download.
                    homeFragment.sendSource(homeFragment.sourceList[position].isGif, file.absolutePath)
                }
            } else {
                homeFragment.sendSource(homeFragment.sourceList[position].isGif, homeFragment.sourceList[position].res)
            }
        } else {
            ToastUtil.showToast(homeFragment.activity, homeFragment.getString(R.string.unconnected_device))
        }
        return false
    }

}
