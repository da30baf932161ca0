/*
 * Draws the fixed drawable icon_show_list_circle_bg, scaled to the view's height rather than its
 * width. init decodes the source bitmap once from each constructor. onDraw calls scaleBitmap on
 * every draw, so the scaled copy always follows the current height. The copy is drawn at the
 * top-left corner, and anything outside the view is clipped.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.yj.led.R;

public class CircleShape3 extends View {
    private Bitmap bg;//原图
    private Bitmap create;//缩放后用于绘制的图

    public CircleShape3(Context context) {
        super(context);
        init();
    }

    public CircleShape3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleShape3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_show_list_circle_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scaleBitmap();
        canvas.drawBitmap(create, 0, 0, null);
    }

    void scaleBitmap(){
        int width = bg.getWidth();
        int height = bg.getHeight();
        int min = Math.min(width, height);

        // The height is what drives the scale here; for example, an 80px-tall view and a 160x40
        // image give 80/40 = 2 and a 320x80 result.
        float scaleW = (getHeight() * 1.0f) / min;//设置缩放比例
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);//设置图片的缩放比例
        // The filter flag set to true smooths the pixels when the scale is not a whole number.
        create  = Bitmap.createBitmap(bg, 0, 0, width, height, matrix, true);//新建个新的大小的图片
    }
}
