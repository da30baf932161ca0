/*
 * Fills the view with white and then paints red and blue full-size rectangles and a circle on it,
 * using one Paint whose blend mode changes partway through. The first rectangle is drawn with no
 * blend mode. The blue rectangle and the circle are drawn in SRC_OUT mode, which keeps the source
 * only where the destination has no alpha. init decodes the icon_text_bg bitmap. That bitmap is
 * used only by zoomImg, which onDraw never calls; zoomImg returns a copy whose shorter side equals
 * the view width.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yj.led.R;

public class CustomShape extends View {
    private Bitmap bg;
    private Paint paint;

    public CustomShape(Context context) {
        super(context);
        init();
    }

    public CustomShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    void init() {
        bg =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_text_bg);
        paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Red is set here but is set again in onDraw, which also changes the color to blue, so
        // this value only holds until the first draw.
        paint.setColor(0xffff0000);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制白色背景
        canvas.drawRGB(255, 255, 255);
        //绘制方形
        //  使用SRC_OUT作为PorterDuffXfermode绘制蓝色的矩形
        RectF rectF=new RectF(0,0,getWidth(),getHeight());
        // The first rectangle is drawn red with no blend mode on every draw.
        paint.setXfermode(null);
        paint.setColor(0xffff0000);
        canvas.drawRect(rectF,paint);
        // The paint is reset above, so each draw starts out red without SRC_OUT.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setColor(Color.BLUE);
        canvas.drawRect(rectF,paint);
        //绘制圆
        float raduis=getWidth()/2;
        // The circle is centred at (r, r), so it touches the top and left edges; it is vertically
        // centred only when the view is square.
        canvas.drawCircle(raduis, raduis, raduis, paint);
    }
    //缩放图片
    public Bitmap zoomImg(){
        // The result is a new bitmap on each call and is not stored, so the caller owns it.
        int width = bg.getWidth();
        int height = bg.getHeight();//获得图片宽和高
        int min = Math.min(width, height);
        float scaleW = (getWidth() * 1.0f) / min;//设置缩放比例=控件宽/图片较短边
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);//设置图片的缩放比例
        return Bitmap.createBitmap(bg, 0, 0, width, height, matrix, true);//根据缩放比例得到缩放后的图片
    }
}
