/*
 * Renders category tabs with an icon, an optional name and a selected look. A selected bean swaps
 * its icon for the matching selected drawable from map, turns its name black and marks the row
 * layout selected. Unselected beans keep their own icon and white text.
 */
package com.yj.led.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.yj.common_library.adapter.base.RecyclerCommonAdapter
import com.yj.common_library.adapter.base.ViewHolder
import com.yj.led.R
import com.yj.led.bean.CategoryBean

class NewCategoryAdapter(private val mcontext: Context, data: List<CategoryBean>, layoutid: Int) :
    RecyclerCommonAdapter<CategoryBean>(mcontext, data, layoutid) {

    /**
     * Maps each normal icon resource to its selected variant. An icon shown while selected must be
     * a key here, because the lookup is forced non-null. The 0 to 0 entry lets a bean with icon 0
     * pass that lookup as well.
     */
    val map = mapOf(
        R.drawable.recommend to R.drawable.recommend_selected,
        R.drawable.holiday to R.drawable.holiday_selected,
        R.drawable.emoji to R.drawable.emoji_selected,
        R.drawable.love to R.drawable.love_selected,
        R.drawable.car to R.drawable.car_selected,
        R.drawable.business to R.drawable.business_selected,
        R.drawable.pixel to R.drawable.pixel_selected,
        R.drawable.font to R.drawable.font_selected,
        R.drawable.idea to R.drawable.idea_selected,
        R.drawable.warning to R.drawable.warning_selected,
        R.drawable.cargo to R.drawable.cargo_selected,
        0 to 0
    )

    override fun convert(holder: ViewHolder?, data: CategoryBean?, position: Int) {
        val category_icon = holder?.getView<ImageView>(R.id.category_icon)
        val category_name = holder?.getView<TextView>(R.id.category_name)
        val new_category = holder?.getView<LinearLayout>(R.id.new_category)

        if (category_icon != null) {
            // For example, a selected bean whose icon is R.drawable.car displays
            // R.drawable.car_selected.
            if (data?.isSelected!!) category_icon.setImageResource(map[data?.icon!!]!!)
            else category_icon.setImageResource(data?.icon!!)
        }
        if (category_name != null) {
            // When isShowName is false, the name is blanked to an empty string instead of hiding
            // the view, so the row keeps its text view.
            if (data?.isShowName!!) category_name.text = data?.name else category_name.text = ""
        }
        if (data?.isSelected!!) {
            category_name?.setTextColor(mcontext.resources.getColor(R.color.colorBlack))
        } else {
            category_name?.setTextColor(mcontext.resources.getColor(R.color.colorWhite))
        }
        // Sets the row layout's selected state from the bean, matching the icon and text colour
        // chosen above.
        new_category?.isSelected=data?.isSelected!!
    }

}
