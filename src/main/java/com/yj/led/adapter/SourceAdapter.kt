/*
 * Fills each cell of a list of TextBackgroundBean items, taking the image location from res.
 * Before loading, the cell and image are set to the pixel height sh, and on round-screen devices a
 * CircleShape overlay is sized and shown (otherwise it is hidden). A res beginning with "http" is
 * loaded by Glide. A res inside the cache directory is read as a file. Any other res is treated as
 * an asset path. GIF entries are drawn with GifDrawable instead of Glide. Names come from the bean
 * for remote entries and from the file name for local ones, and they are shown only when showName
 * is true.
 */
package com.yj.led.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.led.R
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.widget.CircleShape

import java.io.File
import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Only sh and showName affect binding; both are fixed for the adapter's lifetime and apply to
 * every row.
 */
class SourceAdapter(private val mContext: Context, data: List<TextBackgroundBean>, layoutid: Int, private val showName: Boolean,private val th: Int, private val sw: Int, private val sh: Int) : RecyclerCommonAdapter<TextBackgroundBean>(mContext, data, layoutid) {

    /**
     * Every call rewrites the selection state and the label visibility, so recycled cells carry
     * nothing over from the previous row.
     */
    override fun convert(holder: ViewHolder, data: TextBackgroundBean, position: Int) {
        val gifImageView = holder.getView<GifImageView>(R.id.iv_source)
        val tvname = holder.getView<TextView>(R.id.tv_source_name)
        val layout = holder.getView<LinearLayout>(R.id.ll_source)
        val materialCL = holder.getView<ConstraintLayout>(R.id.material_cl)
        val circleShape = holder.getView<CircleShape>(R.id.custom_circle)
        // Layout-param failures are only logged, so image loading below still runs.
        try {
            var params: ViewGroup.LayoutParams = materialCL.layoutParams
            params.height = sh
            materialCL.layoutParams = params

            params = gifImageView.layoutParams
            params.height = sh
            gifImageView.layoutParams = params

            if (Constant.isCircleDevice) {
                params = circleShape.layoutParams
                params.height = sh
                // Width equals sh plus 0.8 dp converted by dip2px; if that conversion yields 2 px
                // and sh is 150, the circle is 152 × 150.
                params.width = sh + DensityUtils.dip2px(mContext, 0.8f)
                circleShape.layoutParams = params
                circleShape.visibility = View.VISIBLE
            } else {
                circleShape.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        layout.isSelected = data.isSelect
        val res = data.res
        val localPath = data.res
        // Remote URLs go through Glide; local paths come from the cache dir or the assets
        if (res.startsWith("http") || localPath.startsWith("https")) {
            if (localPath.endsWith(".gif")) {
                // Disk caching is disabled for remote GIFs, so every bind downloads the file
                // again.
                Glide.with(mContext).asGif().load(data.res).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(gifImageView)
            } else {
                Glide.with(mContext).load(data.res)
                        .into(gifImageView)
            }
            if (showName) {
                tvname.text = data.name
            }
        } else {
            if (data.isGif) {
                // Cancels any Glide load still bound to this reused view; otherwise it could
                // finish later and overwrite the GIF.
                Glide.with(mContext).clear(gifImageView)
                try {
                    if(data.res.startsWith(Constant.getCacheDir(mContext))){
                        val file = File(data.res)
                        // If the cached file no longer exists, nothing is drawn and no error is
                        // raised.
                        if (file.exists()) {
                            gifImageView.setImageDrawable(GifDrawable(file))
                        }
                    }else {
                        // Non-cache GIF paths are opened relative to the APK assets, for example
                        // "bg/rain.gif".
                        gifImageView.setImageDrawable(GifDrawable(mContext.assets, data.res))
                    }
                } catch (e: IOException) {
                    // A missing or unreadable GIF is only logged; the cell keeps its cleared
                    // image.
                    e.printStackTrace()
                }

                if (showName) {
                    // Takes everything after the final slash, e.g. "bg/rain.gif" gives "rain.gif";
                    // without a slash the full res is shown.
                    val name = data.res.substring(data.res.lastIndexOf("/") + 1, data.res.length)
                    tvname.text = name
                }
            } else {
                if(data.res.startsWith(Constant.getCacheDir(mContext))){
                    Glide.with(mContext).load(data.res).apply(RequestOptions().dontAnimate()).into(gifImageView)
                }else {
                    // The bitmap is decoded from the asset stream on this thread, and the stream
                    // is closed after decoding.
                    Glide.with(mContext).asBitmap().load(mContext.assets.open(data.res).use { BitmapFactory.decodeStream(it) })
                            .apply(RequestOptions().dontAnimate()).into(gifImageView)
                }

                if (showName) {
                    val name = data.res.substring(data.res.lastIndexOf("/") + 1, data.res.length)
                    tvname.text = name
                }
            }
        }
        if (showName) {
            tvname.visibility = View.VISIBLE
        } else {
            tvname.visibility = View.GONE
        }
    }
}
