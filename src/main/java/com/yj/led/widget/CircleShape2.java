/*
 * Draws the fixed drawable icon_show_circle_bg, scaled so that its shorter side equals the view
 * width. Each constructor calls init, which decodes the source bitmap once. Every onDraw then
 * calls scaleBitmap to make a fresh scaled copy from the current width and draws it at the
 * top-left corner. Unlike CircleShape, nothing here checks for null, so create is assumed to be
 * set by the time it is drawn.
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

public class CircleShape2 extends View {
    private Bitmap bg;//原图
    private Bitmap create;//缩放后用于绘制的图

    public CircleShape2(Context context) {
        super(context);
        init();
    }

    public CircleShape2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleShape2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        //获取图片
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_show_circle_bg);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        scaleBitmap();
        // create is reassigned just above, so it always matches the width the view has during this
        // draw.
        canvas.drawBitmap(create, 0, 0, null);
    }
    //缩放图片
     void scaleBitmap(){
             int width = bg.getWidth();
             int height = bg.getHeight();//获得图片宽和高
             int min = Math.min(width, height);
             // Both axes use the same factor, so the aspect ratio is kept; for example, a 300px
             // view and a 150x100 image give a scale of 3 and a 450x300 result.
             float scaleW = (getWidth() * 1.0f) / min;//设置缩放比例=控件宽/图片较短边
             Matrix matrix = new Matrix();
             matrix.postScale(scaleW, scaleW);//设置图片的缩放比例
             create  = Bitmap.createBitmap(bg, 0, 0, width, height, matrix, true);//根据缩放比例得到缩放后的图片
         }
}
