/*
 * Shows a list of text backgrounds from the APK assets, with a check mark on the selected one. GIF
 * entries are drawn by GifDrawable, and still images are decoded from the asset stream and then
 * given to Glide.
 */
package com.yj.led.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.led.R
import com.yj.led.bean.TextBackgroundBean

import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class TextBackgroundAdapter(private val context: Context, data: List<TextBackgroundBean>, layoutid: Int) : RecyclerCommonAdapter<TextBackgroundBean>(context, data, layoutid) {

    override fun convert(holder: ViewHolder, data: TextBackgroundBean, position: Int) {
        val background = holder.getView<GifImageView>(R.id.iv_background)
        val backgroundSelect = holder.getView<ImageView>(R.id.iv_background_select)
       // An unreadable asset is only logged. Because the visibility update is inside the try, a
       // failure also leaves the check mark as the recycled view had it.
       try {
           if(data.isGif){
               background.setImageDrawable(GifDrawable(context.assets,data.res))
           }else{
               // Decoding happens synchronously, and the asset stream is closed by use before
               // Glide receives the drawable.
               val drawable = context.assets.open(data.res).use { Drawable.createFromStream(it, null) }
               Glide.with(context).load(drawable).into(background)
           }
           backgroundSelect.visibility = if(data.isSelect) View.VISIBLE else View.GONE
       }catch (e: IOException) {
           e.printStackTrace()
       }
    }
}
