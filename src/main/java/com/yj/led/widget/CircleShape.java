/*
 * Draws a bitmap scaled so that its shorter side matches the view width. The bitmap's resource id
 * comes from the first attribute of the CircleShape styleable. onDraw calls scaleBitmap, which
 * rebuilds the scaled copy from the view's current width on every draw. That copy is then drawn at
 * the top-left corner, and any part that extends past the view is cut off.
 */
package com.yj.led.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.yj.led.R;

public class CircleShape extends View {
    private Bitmap bg;
    private Bitmap create;

    public CircleShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleShape);
        // Index 0 is the first attribute declared in R.styleable.CircleShape, and 0 is the
        // fallback when the layout does not set it.
        int resourceId = array.getResourceId(0, 0);
        bg = BitmapFactory.decodeResource(getResources(), resourceId);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
     super.onDraw(canvas);
        scaleBitmap();
        // scaleBitmap leaves create null when bg is null, so nothing is drawn in that case.
        if (create != null){
            canvas.drawBitmap(create,0,0,null);
        }
    }
     void scaleBitmap(){
         if(bg!=null){
             int width = bg.getWidth();
             int height = bg.getHeight();//获得宽和高
             int min = Math.min(width, height);
             // For a 200px-wide view and a 100x50 bitmap, min is 50, so the scale is 4 and the
             // result is 400x200; its short side now equals the view width.
             float scaleW = (getWidth() * 1.0f) / min;//设置缩放比例
             Matrix matrix = new Matrix();
             matrix.postScale(scaleW, scaleW);//设置图片的缩放比例
             create  = Bitmap.createBitmap(bg, 0, 0, width, height, matrix, true);//新建个新的大小的图片
         }
     }
}
