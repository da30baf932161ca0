/*
 * Lets the user draw freehand with a finger over an optional background bitmap. Touch events
 * extend a single Path that persists across strokes, and each event invalidates the view. onDraw
 * stretches the bitmap to the size recorded in onSizeChanged, then strokes the path in
 * semi-transparent red.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yj.led.R;

public class GraffitiView extends View {
    private Paint paint;
    private Canvas canvas;
    private Context mContext;
    private Bitmap bitmap;
    /**
     * The last size from onSizeChanged; the background bitmap is stretched to this rectangle.
     */
    private int hei,width;
    private Path doodlePath;
    private float xPosition = -1, yPosition = -1;

    private boolean isFirst = true;

    /**
     * Both constructors call init(), so paint and doodlePath are set up here too.
     */
    public GraffitiView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * STROKE style with round caps and joins draws the path as a smooth 10 px line rather than a
     * filled shape; the 0x66 alpha keeps the background visible.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#66ff0000"));
        paint.setStrokeWidth(10);

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);//线为圆弧
        paint.setStrokeJoin(Paint.Join.ROUND);//两线相连处为圆弧
        paint.setStyle(Paint.Style.STROKE);
        doodlePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;

        setBackgroundColor(ContextCompat.getColor(mContext,R.color.color222));
        if (bitmap != null){
            Paint paint1 = new Paint();
            Rect r = new Rect(0,0,width,hei);
            canvas.drawBitmap(bitmap,null,r,paint1);
            isFirst = false;
        }

        canvas.drawPath(doodlePath, paint);
    }

    //重置画布
    public void clear() {
        // Erases all strokes but keeps the background bitmap.
        isFirst = true;
        doodlePath.reset();
        invalidate();
    }
    /**
     * DOWN starts a new subpath at the finger, MOVE adds a straight segment to each new point, and
     * other actions only redraw. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        xPosition = event.getX();
        yPosition = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doodlePath.moveTo(xPosition, yPosition);//绘图起始点
                break;

            case MotionEvent.ACTION_MOVE:
                doodlePath.lineTo(xPosition, yPosition);//连接各个点
                break;
        }

        invalidate();
        return true;
    }

    /**
     * The view stores this bitmap and draws it on each frame; it is never recycled here.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        hei = h;
    }
}
