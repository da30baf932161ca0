/*
 * Binds each MaterialBean to a grid cell: it sizes the cell, the image and an optional circle
 * overlay to the height sh, mirrors the bean's selection onto the cell, and then loads the
 * picture. Addresses starting with "http" are fetched by Glide. Paths under the app cache
 * directory are read from disk. Any other path is opened from the APK assets. Local GIFs bypass
 * Glide and use a GifDrawable, while other local images are handed to Glide. The label appears
 * only when showName is set; it shows the bean's name for remote items and the text after the last
 * slash for local ones.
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
import com.yj.led.bean.MaterialBean
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.widget.CircleShape

import java.io.File
import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * sh is the pixel height given to every cell, and showName applies to all rows alike; mContext is
 * used for Glide, the assets and the cache-directory check.
 */
class NewSourceAdapter(private val mContext: Context, data: List<MaterialBean>, layoutid: Int, private val showName: Boolean, private val th: Int, private val sw: Int, private val sh: Int) : RecyclerCommonAdapter<MaterialBean>(mContext, data, layoutid) {

    /**
     * The label visibility is written on every call, so a reused cell always matches the current
     * adapter's showName.
     */
    override fun convert(holder: ViewHolder, data: MaterialBean, position: Int) {
        val gifImageView = holder.getView<GifImageView>(R.id.iv_new_source)
        val tvname = holder.getView<TextView>(R.id.tv_new_source_name)
        val layout = holder.getView<LinearLayout>(R.id.ll_source)
        val materialCL = holder.getView<ConstraintLayout>(R.id.material_cl)
        val circleShape = holder.getView<CircleShape>(R.id.custom_circle)
        // Any exception while resizing is printed and swallowed, so a view without layout params
        // still goes on to load its image.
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
                // The circle is made slightly wider than tall by 0.8 dp in pixels; for example,
                // with sh = 200 and dip2px returning 2, the size is 202 × 200.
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
        val url = data.url
        val localPath = data.url
        // Remote URLs go through Glide; local paths come from the cache dir or the assets
        if (url.startsWith("http") || localPath.startsWith("https")) {
            if (localPath.endsWith(".gif")) {
                // Remote GIFs skip Glide's disk cache, so each bind fetches them again.
                Glide.with(mContext).asGif().load(data.url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(gifImageView)
            } else {
                Glide.with(mContext).load(data.url)
                        .into(gifImageView)
            }
            if (showName) {
                tvname.text = data.name
            }
        } else {
            if (data.isGif) {
                // Clearing first stops an earlier Glide request on this recycled view from
                // replacing the GifDrawable set below.
                Glide.with(mContext).clear(gifImageView)
                try {
                    if (data.url.startsWith(Constant.getCacheDir(mContext))) {
                        val file = File(data.url)
                        // A cache path whose file is gone leaves the view empty, with no error.
                        if (file.exists()) {
                            gifImageView.setImageDrawable(GifDrawable(file))
                        }
                    } else {
                        gifImageView.setImageDrawable(GifDrawable(mContext.assets, data.url))
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (showName) {
                    // The label is the last path segment: "gif/star.gif" becomes "star.gif". A
                    // path with no slash gives lastIndexOf -1, so the whole string is used.
                    val name = data.url.substring(data.url.lastIndexOf("/") + 1, data.url.length)
                    tvname.text = name
                }
            } else {
                if (data.url.startsWith(Constant.getCacheDir(mContext))) {
                    Glide.with(mContext).load(data.url).apply(RequestOptions().dontAnimate()).into(gifImageView)
                } else {
                    // The asset is decoded to a Bitmap right here and the stream is closed by use;
                    // Glide then only displays the finished bitmap.
                    Glide.with(mContext).asBitmap().load(mContext.assets.open(data.url).use { BitmapFactory.decodeStream(it) })
                            .apply(RequestOptions().dontAnimate()).into(gifImageView)
                }

                if (showName) {
                    val name = data.url.substring(data.url.lastIndexOf("/") + 1, data.url.length)
                    tvname.text = name
                }
            }
        }
        // This runs after every branch, so the label's visibility depends only on showName.
        if (showName) {
            tvname.visibility = View.VISIBLE
        } else {
            tvname.visibility = View.GONE
        }
    }
}
