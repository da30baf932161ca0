/*
 * Shows a background image in each banner row, and shows the circle overlay only on devices
 * flagged as circular. convert picks a loader from the res string: URLs go through Glide, and
 * local GIFs are decoded straight into a GifDrawable. Other local images go through Glide, either
 * from a cache-directory path or after being read from assets. Every load is skipped once the
 * hosting Activity is finishing or destroyed.
 */
package com.yj.led.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.led.R
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.utils.Constant
import com.yj.led.widget.CircleShape

import java.io.File
import java.io.IOException

import pl.droidsonroids.gif.GifDrawable

class HomeBannerAdapter(private val mContext: Context, data: List<TextBackgroundBean>, layoutid: Int) :
    RecyclerCommonAdapter<TextBackgroundBean>(mContext, data, layoutid) {
    override fun convert(holder: ViewHolder, data: TextBackgroundBean, position: Int) {
        val iv_circle = holder.getView<ImageView>(R.id.iv_bg)
        val tv_to_use = holder.getView<TextView>(R.id.tv_to_use)
        var circle_shape = holder.getView<CircleShape>(R.id.custom_circle)
        if (Constant.isCircleDevice) {
            circle_shape.visibility=View.VISIBLE
        } else {
            circle_shape.visibility=View.GONE
        }
        // The context must be an Activity, because it is cast here before the lifecycle check.
        if (!isDestroy(mContext as Activity)) {
            if (data.res!!.startsWith("http") || data.res!!.startsWith("https")) {
                // Remote GIFs are loaded as animations with disk caching turned off.
                if (data.res!!.endsWith(".gif")) {
                    //使用glide
                    Glide.with(mContext).asGif().load(data.res).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(iv_circle)
                } else {
                    Glide.with(mContext).load(data.res).into(iv_circle)
                }
            } else {
                if (data.isGif) {
                    // Clears any Glide request still bound to this recycled view, so it cannot
                    // overwrite the GifDrawable that is set directly below.
                    Glide.with(mContext).clear(iv_circle)
                    try {
                        // Paths under the app cache directory are read as files, and any other
                        // value is treated as an asset name.
                        if (data.res!!.startsWith(Constant.getCacheDir(mContext))) {
                            val file = File(data.res)
                            // If the cached file is gone, the view stays cleared and shows
                            // nothing.
                            if (file.exists()) {
                                iv_circle.setImageDrawable(GifDrawable(file))
                            }
                        } else {
                            iv_circle.setImageDrawable(GifDrawable(mContext.getAssets(), data.res))
                        }
                    } catch (e: IOException) {
                        // A decode or read failure is only printed, and the row is left without an
                        // image.
                        e.printStackTrace()
                    }
                } else {
                    if (data.res!!.startsWith(Constant.getCacheDir(mContext))) {
                        Glide.with(mContext)
                            .load(data.res).apply(RequestOptions().dontAnimate()).into(iv_circle)
                    } else {
                        // use closes the asset stream once the Drawable has been decoded, and
                        // Glide then displays that already-decoded Drawable.
                        val drawable = mContext.getAssets().open(data.res!!).use { Drawable.createFromStream(it, null) }
                        Glide.with(mContext).load(drawable).apply(RequestOptions().dontAnimate()).into(iv_circle)
                    }
                }
            }
        }
    }

    /**
     * Returns true for a null Activity or a finishing one. On API 17 and above, a destroyed
     * Activity also returns true; below API 17 only the finishing check applies.
     */
    fun isDestroy(mActivity: Activity?): Boolean {
        return if (mActivity == null ||
            mActivity.isFinishing ||
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) mActivity.isDestroyed else false
        ) {
            true
        } else {
            false
        }
    }
}
