/*
 * Draws grid lines for a RecyclerView by reserving width pixels to the right of and below each
 * item and painting them in the color.
 */
package com.yj.led.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Grid lines of [width] px and [color] on the right and bottom of each item. */
@Suppress("UNUSED_PARAMETER")
class RecyclerGridDivider(context: Context, private val width: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, width, width)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val right = (child.right + width).toFloat()
            val bottom = (child.bottom + width).toFloat()
            // Both strips reach the corner at right + width and bottom + width, so the spot where
            // four cells meet is filled. With width 3, a child spanning 0 to 50 has both strips
            // ending at 53.
            c.drawRect(child.right.toFloat(), child.top.toFloat(), right, bottom, paint)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), right, bottom, paint)
        }
    }
}
