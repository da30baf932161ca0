/*
 * Makes an ImageView stretch its image to fill the view by switching to FIT_XY while drawing.
 */
package com.yj.led.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PicView extends ImageView {
    public PicView(Context context) {
        super(context);
    }

    public PicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setScaleType requests a new layout and redraw, so the change shows from the next pass;
        // the check stops repeat calls.
        if (getScaleType() != ImageView.ScaleType.FIT_XY) {
            setAdjustViewBounds(true);// 调整view的宽高与图片的宽高比例一致
            setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
