/*
 * Binds each brightness record to a list row showing its one-based position, its time and its
 * brightness value. The shared RecyclerCommonAdapter supplies the ViewHolder, and convert fills
 * that row's views, logging the record's id, time and value as it goes.
 */
package com.yj.led.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.led.R
import com.yj.led.bean.sqlite.BrightnessBean
import com.yj.led.utils.LogUtils

class BrightnessAdapter(private val mcontext: Context, data: List<BrightnessBean>, layoutid: Int) :
    RecyclerCommonAdapter<BrightnessBean>(mcontext, data, layoutid) {

    interface OnClick {
        fun onTimeSelect()
        fun onValueSelect()
    }

    lateinit var onClick: OnClick

    override fun convert(holder: ViewHolder?, data: BrightnessBean?, position: Int) {
        val tv_time = holder?.getView<TextView>(R.id.item_time)
        val tv_value = holder?.getView<TextView>(R.id.item_value)
        val tv_index = holder?.getView<TextView>(R.id.item_index)
        val brightness_item = holder?.getView<LinearLayout>(R.id.brightness_item)
        // Only the last row gets the black background and all others the primary colour; with 5
        // records, position 4 gives 4 + 1 == 5, so that row is black.
        if (mData.size == position + 1) brightness_item?.setBackgroundResource(R.color.colorBlack)
        else brightness_item?.setBackgroundResource(R.color.colorPrimary)
        // The shown index is one-based, so position 0 displays "1".
        tv_index?.text= (position + 1).toString()
        LogUtils.e("--------------       id is       ${data?.id}")
        LogUtils.e("--------------       time is       ${data?.settle_time}")
        LogUtils.e("--------------       value is       ${data?.screen_brightness}")
        tv_time?.text= data?.settle_time
        // A null screen_brightness still becomes text here, as the string "null".
        tv_value?.text=data?.screen_brightness.toString()

    }
}
