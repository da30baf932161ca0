/*
 * Draws a circular progress ring made of three parts: a thin background circle, a thicker arc and
 * a small white dot at the top centre. The arc sweeps progress/max of 360 degrees, starting at 270
 * degrees. setProgress stores and wraps the value, then invalidates the view, so onDraw reads it
 * back through getProgressAngle on the next frame.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yj.led.R;
import com.yj.led.utils.DensityUtils;

public class MyProgressView extends View {
    private static final String TAG = "MyProgressView";

    /**
     * On an Android canvas, 270 degrees points straight up because arc angles run clockwise from 3
     * o'clock, so the arc starts at the top, where onDraw puts the dot.
     */
    private int startingDegree = 270;

    public int getStartingDegree() {
        return startingDegree;
    }

    private int progress;

    private int max = 100;

    /**
     * This is the arc's width in pixels, converted from 12dp in the constructor. The background
     * ring and the dot use half of it, and both the circle and the arc are inset by it so their
     * strokes stay inside the view.
     */
    private int strokeWidth;

    private Paint textPaint;
    private Paint mPaint;
    private Paint mPointPaint;
    private Paint anglePaint;

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokeWidth = DensityUtils.INSTANCE.dip2px(context, 12);

        textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);

        anglePaint = new Paint();
        anglePaint.setStrokeWidth(strokeWidth);
        anglePaint.setColor(ContextCompat.getColor(context, R.color.color2c8));

        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorbd3));
        mPaint.setStrokeWidth(strokeWidth/2);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        anglePaint.setStyle(Paint.Style.STROKE);
        anglePaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        anglePaint.setStrokeCap(Paint.Cap.ROUND);


        mPointPaint = new Paint();
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeWidth(strokeWidth/2);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

    }

    public MyProgressView(Context context) {
        this(context,null);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2-strokeWidth,mPaint);
        //绘制已完成进度圆弧
        canvas.drawArc(
                new RectF(strokeWidth, strokeWidth, getWidth()-strokeWidth, getHeight()-strokeWidth),
                getStartingDegree(),
                getProgressAngle(),
                false,
                anglePaint);
        //绘制圆点
        canvas.drawCircle(getWidth()/2,strokeWidth,strokeWidth/4,mPointPaint);
    }

    /**
     * 更新进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > this.max) {
            // Values above max wrap around, so with max 100, 150 becomes 50 and 200 becomes 0.
            // Exactly 100 is kept and draws a full circle, and negative values are stored
            // unchanged.
            this.progress = this.progress % this.max;
        }
        invalidate();
    }

    /**
     * 获得进度
     */
    public int getProgress() {
        return this.progress;

    }


    /**
     * 起始角度为270 根据当前进度计算出当前角度
     */
    private float getProgressAngle() {
        // The cast to float comes before the division so the ratio is not truncated to 0; for
        // example, 25 of 100 gives 0.25 * 360 = 90 degrees of sweep.
        return (float)getProgress() / this.max * 360;
    }


}
