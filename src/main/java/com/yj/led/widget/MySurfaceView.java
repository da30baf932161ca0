/*
 * A SurfaceView whose measured width can be forced by a caller. setMeasure stores a width and
 * height, and onMeasure uses the stored width in place of the spec size when it is positive; the
 * height always comes from the spec.
 */
package com.yj.led.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView {
    public MySurfaceView(Context context) {
        super(context);
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float width1;
    public float height1;


    /**
     * This only stores the values, which are applied at the next measure pass, and onMeasure never
     * reads height1.
     */
    public void setMeasure(float width,float height){
        this.width1 = width;
        this.height1 = height;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A width of 0 or less, the default, keeps the spec size. A fractional width such as 240.7
        // is truncated to 240.
        if (width1 > 0) {
            width = (int) width1;
        }
        setMeasuredDimension(width, height);
    }
}
