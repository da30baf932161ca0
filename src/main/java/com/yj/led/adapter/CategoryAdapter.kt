/*
 * Fills category rows with an icon-font glyph, a localized category name and a count. The language
 * choice is read once, when the adapter is built, so rows keep the same language until a new
 * adapter is created.
 */
package com.yj.led.adapter

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.R
import com.yj.led.bean.MaterialTagBean

class CategoryAdapter(private val mcontext: Context, data: List<MaterialTagBean>, layoutid: Int) :
    RecyclerCommonAdapter<MaterialTagBean>(mcontext, data, layoutid) {
    /**
     * Loaded once per adapter and reused for the icon view of every row.
     */
    private var iconfont = Typeface.createFromAsset(mcontext.assets, "font/iconfont.ttf")
    val l: Int
    var lang = 0

    init {
        // A missing "language" entry counts as 0. Values 0 and 1 select mark and every other value
        // selects mark_en.
        l = SharedPreferenceUtil.getInstance().get(mcontext, "language", 0) as Int
        if (l == 0 || l == 1) lang = 0 else lang = 1
    }

    override fun convert(holder: ViewHolder?, data: MaterialTagBean?, position: Int) {
        val icon_text = holder?.getView<TextView>(R.id.icon_text)
        val tv_category_name = holder?.getView<TextView>(R.id.tv_category_name)
        val tv_category_count = holder?.getView<TextView>(R.id.tv_category_count)

        icon_text?.typeface = iconfont

        if (lang == 0) tv_category_name?.text = data?.mark else tv_category_name?.text = data?.mark_en
        tv_category_count?.text = data?.count

    }
}
