/*
 * Draws a string in red 16sp text, wrapping it onto as many lines as the view width needs. Each
 * constructor sets the paint and a default string. setText replaces the text and calls invalidate.
 * The text is drawn in dispatchDraw rather than onDraw: autoSplit2 breaks the text into lines by
 * measuring it with textPaint, and each line is drawn one line height lower than the last.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yj.led.R;
import com.yj.led.utils.DensityUtils;
import com.yj.led.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawTextView extends View {

    private Context context;
    private Paint textPaint;
    private String text;

    public DrawTextView(Context context) {
        super(context);
        initPaint(context);
        text="121231231231";
    }

    public DrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor creates textPaint and sets context.
        initPaint(context);
        text="121231231231";
    }
    public DrawTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
        text="121231231231";
    }
    private void initPaint(Context context) {
        this.context = context;
        textPaint = new Paint();
        this.context = context;
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorRed));
        // sp2px turns 16sp into pixels for this context, so the size follows the user's font
        // scale.
        textPaint.setTextSize(DensityUtils.INSTANCE.sp2px(context, 16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setText(String text) {
        // text must not be null, because dispatchDraw calls text.length() on it.
        this.text = text;
        LogUtils.e(text);
        invalidate();
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        LogUtils.e("重新绘制");
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        Rect bounds=new Rect();
        textPaint.getTextBounds(text,0,text.length(),bounds);
        // The line height is the pixel height of the whole string's bounds plus the font leading,
        // so it changes with the characters in the text.
        float lineHeight = bounds.height() + fontMetrics.leading;
        int count=0;
        List<String> strings = autoSplit2(text, textPaint, getWidth());
        if(strings.size()>0){
            for(String line:strings){
                // The baseline for line i is lineHeight*(i+1), so the first line sits one line
                // height below the top instead of being cut off above it.
                canvas.drawText(line, 0, (lineHeight) + lineHeight *count, textPaint);
                count++;
            }
        }

    }

    /**
     * 按最大宽度把文本拆分成多行
     * @param str
     * @param paint
     * @param maxWidth
     * @return
     */
    private List<String> autoSplit2(String str, Paint paint, float maxWidth) {
        int start = 0, end = 1;
        int length=str.length();
        float textWidth = paint.measureText(str);
        List<String> strings = new ArrayList<>();
        strings.clear();
        // An empty string measures 0, so it comes back as one empty line.
        if(textWidth<=maxWidth){
            strings.add(str);
            return strings;
        }else{

            while (start < length) {
                // When the window [start,end) becomes too wide, every character but the last one
                // is emitted, and the next line starts at that last character. For example, with
                // "abcd", 10px per character and a maxWidth of 25, "abc" is 30px, so "ab" is added
                // and the loop carries on from "c". The end-start>1 check keeps a single character
                // that is wider than the line on a line of its own, rather than looping forever.
                if (paint.measureText(str, start, end) > maxWidth && end - start > 1) {//文本宽度超出控件宽度时
                    strings.add(str.substring(start, end-1));
                    end -= 1;
                    start = end;
                }
                // The remaining piece is added once end reaches the end of the string; in the
                // example above this gives "cd", so the result is ["ab","cd"].
                if (end == length) {//不足一行的文本
                    strings.add(str.substring(start, end));
                    break;
                }
                end += 1;
            }
            return strings;

        }
    }

}
