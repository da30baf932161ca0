/*
 * Draws a solid divider after each RecyclerView item. getItemOffsets reserves size pixels below
 * each child (vertical) or to its right (horizontal). onDraw paints that gap in the color beneath
 * the items. Any orientation other than VERTICAL is treated as horizontal.
 */
package com.yj.led.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A [size] px line of [color] after each item: below it for a vertical list, right of it for a horizontal one. */
@Suppress("UNUSED_PARAMETER")
class RecycleViewDivider(context: Context, private val orientation: Int, private val size: Int, color: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.VERTICAL) {
                // The divider spans the child's width just under it: a bottom of 100 with size 2
                // fills from 100 to 102.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + size).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
