/*
 * Draws the view's text itself, wrapping it to the view width and painting each line, character,
 * character pair or stored segment in colours picked by a comma-separated list of indices into a
 * fixed set of colour resources. onDraw derives a row height from the font metrics, squeezed to
 * fit the view height, splits the text with autoSplit2, then picks a drawing path by whether a
 * colour list is set and by dazzleType. Callers store the colour list with setDazzleBuffer and
 * then trigger a redraw, for example through setDazzleType or setHorizontal. In modes 1 and 2 the
 * colour indices used are appended to dazzleBuffer, and mode 3 draws the segments stored with
 * setDazzleTextBuffer. Horizontal alignment (left, centre, or right with a 5dp margin) applies on
 * every path.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.yj.led.R;
import com.yj.led.utils.Constant;
import com.yj.led.utils.DensityUtils;
import com.yj.led.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyTemplateTextView extends AppCompatTextView {
    /**
     * Colouring mode: 0 uses the normal text colour, 1 colours each character, 2 colours each pair
     * of characters, 3 colours stored text segments; with no colour list, only mode 0 draws
     * anything.
     */
    private int dazzleType = 0;
    /**
     * Colour resources looked up by index; every number in the colour list must be 0 to 6 to pick
     * one of these seven.
     */
    private int[] colorArray = new int[]{R.color.borderRed,R.color.borderGreen,R.color.borderYellow,R.color.borderBlue, R.color.borderCyan,R.color.borderPurple,R.color.colorWhite};
    /**
     * Comma-separated colorArray indices, one per coloured unit, appended in drawing order by
     * modes 1 and 2 and exposed through getDazzleBuffer.
     */
    private StringBuffer dazzleBuffer = new StringBuffer();
    /**
     * Comma-separated text segments that mode 3 draws in order, each taking the next colour from
     * the list.
     */
    private StringBuffer dazzleTextBuffer = new StringBuffer();
    /**
     * colorArray index of the last pair drawn in mode 2, so a pair split over two rows keeps one
     * colour; it is a field, so it survives between draws.
     */
    private int lastPosition = -1;
    /**
     * Comma-separated colour indices; an empty string selects the plain drawing path.
     */
    private String historyColor = "";
    /**
     * When true, a draw in any mode but 3 empties historyColor afterwards, so the following draw
     * takes the plain path.
     */
    private boolean canDraw = false;
    /**
     * Used to convert dp to pixels and to resolve colour resources.
     */
    private Context mContext;
    private int horizontal = 1;//1-left,2-center,3-right
    private int vertical = 2;//暂时未使用

    public MyTemplateTextView(Context context) {
        super(context);
        this.mContext = context;
        LogUtils.e("----------111111");
    }

    public MyTemplateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LogUtils.e("----------11112");
    }

    public MyTemplateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LogUtils.e("----------11113");
    }

    /**
     * Draws every row with drawText instead of the TextView layout; each y is a baseline, so the
     * first row sits one row height below the top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Only mode 0 takes the TextView's text colour; the other modes set the paint colour per
        // unit.
        if (dazzleType==0){
            paint.setColor(getCurrentTextColor());
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        int screeHeight = Constant.INSTANCE.getScreenHeight();
        int count = 16;
        // The row count is a quarter of the screen height divided by 16, e.g. a 1920px screen
        // gives 1920*0.25/16 = 30 rows.
        int showNumber = (int) ((screeHeight*0.25) / count);
        float newHeight= showNumber * lineHeight;
        LogUtils.e("-----: "+showNumber+"_"+newHeight+"_"+getHeight()+"_"+lineHeight);
        // If that many rows at natural height overflow the view, rows are squeezed: a 600px view
        // with 30 rows gives 600/30 = 20px per row, minus the 6dp gap.
        if (newHeight > getHeight()) {
            lineHeight = ((getHeight() / showNumber) - DensityUtils.INSTANCE.dip2px(mContext, 6));
            // Without room for the 6dp gap, the height is shared evenly among the lines.
            if (lineHeight <= 0) {
                lineHeight = (float) getHeight() / showNumber;
            }
        }
        LogUtils.e(getText().toString());
        // Rows come from autoSplit2, which breaks at newlines and wherever the next character
        // would cross the width.
        List<String> lineString = this.autoSplit2(getText().toString(), paint, getWidth());
        if (historyColor.length()>0){
            String[] strColorArray;
            // A list with no comma after its first character is treated as a single index.
            if (historyColor.indexOf(",")>0) {
                 strColorArray = historyColor.split(",");
            }else {
                strColorArray = new String[]{historyColor};
            }

            if (dazzleType==3){
                if (!TextUtils.isEmpty(dazzleTextBuffer.toString())){
                    StringBuffer strText = new StringBuffer();
                    LogUtils.e("---原始数据"+dazzleTextBuffer.toString());
                    // Segments are drawn in order and each non-empty one takes the next colour, at
                    // position lastNumber+1, so the list needs one entry per non-empty segment.
                    // right is where the next segment starts, index counts rows opened by
                    // wrapping, and drawnIndex is the row for which right was last reset.
                    String[] strTextArray = dazzleTextBuffer.toString().split(",");
                    int index = 0;
                    //最近一次设置起始X时的行号
                    int drawnIndex = -1;
                    float right = 0;
                    float startX = 0;
                    float startY = lineHeight;
                    float measureTextLength;
                    int lastNumber = -1;
                    // For even j, startX is recomputed from split rows j and j+1 measured
                    // together, so centre and right alignment treat each pair of rows as one run;
                    // startX only takes effect when a new row begins.
                    for (int j = 0; j < strTextArray .length; j++) {
                        if ((j%2 == 0) && j < lineString.size()){
                            if (horizontal==1){
                                startX =  DensityUtils.INSTANCE.dip2px(mContext, 5);;
                            }else if (horizontal==2){
                                if (j+1 < lineString.size()){
                                    float measureText = paint.measureText(lineString.get(j)+lineString.get(j+1));
                                    startX = getWidth()/2.0F-measureText/2;
                                }else {
                                    startX = getWidth()/2.0F-paint.measureText(lineString.get(j))/2;
                                }
                            }else if (horizontal==3){
                                if (j+1 < lineString.size()){
                                    float measureText = paint.measureText(lineString.get(j)+lineString.get(j+1));
                                    startX = getWidth()-measureText-DensityUtils.INSTANCE.dip2px(mContext, 5);
                                }else {
                                    float measureText = paint.measureText(lineString.get(j));
                                    startX = getWidth()-measureText- DensityUtils.INSTANCE.dip2px(mContext, 5);
                                }
                            }
                        }
                        // Segments that are empty or hold only newlines draw nothing and move the
                        // baseline down one row.
                        if ( strTextArray[j].replaceAll("\n","").length() > 0) {
                            measureTextLength = paint.measureText(strTextArray[j]);

                            // A segment that would cross the right edge is cut after its longest
                            // fitting prefix, grown one character at a time, and never longer than
                            // length-1. Example: with right at 80 in a 100px view and 10px
                            // characters, "abcd" splits into "ab" and "cd".
                            if (right + measureTextLength > getWidth()) {
                                //绘制x之后的宽度是否超过getWidth
                                LogUtils.e("---超过了：" + ""+strTextArray[j]);
                                int length = 0;
                                for (int k = 1; k < strTextArray[j].length(); k++) {
                                    int startPoint = length + 1;
                                    float textWidth = paint.measureText(strTextArray[j], 0, startPoint);
                                    if (right + textWidth > getWidth()) {
                                        break;
                                    }
                                    length++;

                                }LogUtils.e("超过了的下标："+length);
                                //length下标后面的内容重新绘制在下一行
                                String text01 = strTextArray[j].substring(0, length);
                                String text02 = strTextArray[j].substring(length, strTextArray[j].length());
                                LogUtils.e("超过了的下标："+text01+"-----"+text02);
                                int indexColor = Integer.parseInt(strColorArray[lastNumber+1]);
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[indexColor]));
                                //绘制之前的文字
                                canvas.drawText(text01, right, startY, paint);
                                strText.append(text01);
                                //绘制换行后的文字
                                startY = startY + lineHeight;
                                index++;//换行了
                                //绘制剩余内容
                                float newStartX = 0;
                                // The remainder starts at the row's aligned startX, or at 0 once
                                // index reaches the segment count.
                                if (index < strTextArray.length) {
                                    newStartX = startX;
                                }
                                canvas.drawText(text02, newStartX, startY, paint);
                                strText.delete(0,strText.length());
                                strText.append(text02);
                                // The next segment continues right after the remainder on the new
                                // row.
                                right = newStartX + paint.measureText(text02);
                                lastNumber++;
                                drawnIndex = index;

                            }else {
                                // The first segment on a row starts at startX; later ones follow
                                // on from right.
                                if (drawnIndex!=index){
                                    drawnIndex = index;
                                    right = startX;
                                }

                                int indexColor = Integer.parseInt(strColorArray[lastNumber+1]);
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[indexColor]));
                                String s = strTextArray[j];
                                //不大于宽度直接输出
                                LogUtils.e("起始的X："+right);
                                canvas.drawText(s, right, startY, paint);
                                strText.append(s);
                                //累计x轴
                                right += measureTextLength;
                                lastNumber++;
                            }
                        }else {//==0
                            startY = startY + lineHeight;
                            // After a blank segment on a row not yet positioned, the next segment
                            // starts at the 5dp left margin.
                            if (drawnIndex!=index){
                                right = DensityUtils.INSTANCE.dip2px(mContext, 5);
                                drawnIndex = index;
                            }
                        }
                    }
                }
            }else {
                // Modes 0, 1 and 2 with a colour list: sIndex is the next position in the list and
                // is shared by all rows, so colours carry on across line breaks.
                float startY = lineHeight;
                String s;
                int sIndex = 0;
                //已绘制的字符数，用于判断本行是否接着上一行的颜色
                int charCount = 0;
                for (int i = 0; i < lineString.size(); i++) {
                    float startX = 0;
                    // Alignment: 1 left with a 5dp margin, 2 centred on the row's measured width,
                    // 3 right with a 5dp margin; any other value starts at 0.
                    if (horizontal==1){
                        startX =  DensityUtils.INSTANCE.dip2px(mContext, 5);;
                    }else if (horizontal==2){
                        float measureText = paint.measureText(lineString.get(i));
                        startX = getWidth()/2.0F-measureText/2;
                    }else if (horizontal==3){
                        float measureText = paint.measureText(lineString.get(i));
                        startX = getWidth()-measureText-DensityUtils.INSTANCE.dip2px(mContext, 5);
                    }
                    if ( lineString.get(i).replaceAll("\n","").length() > 0) {
                        if (dazzleType==0){
                            canvas.drawText(lineString.get(i), startX, startY, paint);
                        }else if (dazzleType==3){
                            int indexColor = Integer.parseInt(strColorArray[sIndex]);
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[indexColor]));
                            if (dazzleBuffer.toString().length()>0){
                                dazzleBuffer.append(",");
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(lineString.get(i));
                            dazzleBuffer.append(indexColor);
                            canvas.drawText(lineString.get(i), startX, startY, paint);
                            sIndex++;

                        }else if (dazzleType==1){
                            // Mode 1 gives each character its own colour, drawing them one at a
                            // time and advancing by each measured width; every colour index used
                            // is also recorded in dazzleBuffer.
                            s = lineString.get(i);
                            int sIndex1 = 0;
                            int sIndex2 = 1;
                            while (sIndex1 < s.length()) {
                                //设置画笔颜色
                                int indexColor = Integer.parseInt(strColorArray[sIndex]);
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[indexColor]));
                                if (dazzleBuffer.toString().length()>0){
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(indexColor);
                                String subS = s.substring(sIndex1, sIndex2);
                                canvas.drawText(subS, startX, startY, paint);
                                startX += paint.measureText(subS);
                                sIndex1++;
                                sIndex2++;
                                sIndex++;
                            }
                        }else if (dazzleType==2){
                            // Mode 2 colours characters in pairs counted over the whole text, not
                            // per row.
                            s = lineString.get(i);
                            int sIndex1 = 0;
                            int sIndex2 = 2;
                            if (s.length()<2){
                                sIndex2 = s.length();
                            }
                            // An odd number of characters drawn so far means the previous row
                            // ended mid-pair, so this row's first character reuses lastPosition's
                            // colour and records nothing new; pairs then start at index 1.
                            // Example: after a 3-character row, "abcd" draws "a" in the old
                            // colour, then "bc" and "d".
                            int newlineString = charCount % 2;
                            if (newlineString != 0) {
                                //取上一条的颜色值
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[lastPosition]));
                                String subs = s.substring(0, 1);
                                canvas.drawText(subs, startX, startY, paint);
                                startX += paint.measureText(subs);
                                sIndex1++;
                                if (s.length() > 2) {
                                    sIndex2 = 3;
                                }else {
                                    sIndex2 = s.length();
                                }
                            }
                            while (sIndex1 < s.length()) {
                                int indexColor = Integer.parseInt(strColorArray[sIndex]);
                                //设置画笔颜色
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[indexColor]));
                                if (dazzleBuffer.toString().length()>0){
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(indexColor);
                                String subs = s.substring(sIndex1, sIndex2);
                                canvas.drawText(subs, startX, startY, paint);
                                startX += paint.measureText(subs);
                                sIndex1 = sIndex2;
                                sIndex2 = sIndex2 + 2;
                                // Pulls the end back inside the string so a trailing single
                                // character becomes its own unit: "abcde" gives "ab", "cd", "e".
                                if (sIndex2 > s.length()) {
                                    sIndex2 = sIndex2 - 1;
                                }
                                lastPosition = indexColor;
                                sIndex++;
                            }
                            charCount += s.length();
                        }
                    }
                    // Every row, blank ones included, moves the baseline down.
                    startY += lineHeight;
                }
                //允许重绘时清空历史颜色
                if (canDraw){
                    historyColor = "";
                }
            }
        }else {
            // With no colour list, only mode 0 draws; other modes leave the view without text.
            float startY = lineHeight;
            for (int i = 0; i < lineString.size(); i++) {
                float startX = 0;
                if (horizontal==1){
                    startX =  DensityUtils.INSTANCE.dip2px(mContext, 5);;
                }else if (horizontal==2){
                    float measureText = paint.measureText(lineString.get(i));
                    startX = getWidth()/2.0F-measureText/2;
                }else if (horizontal==3){
                    float measureText = paint.measureText(lineString.get(i));
                    startX = getWidth()-measureText-DensityUtils.INSTANCE.dip2px(mContext, 5);
                }

                if (dazzleType==0){
                    //不大于宽度直接输出
                    canvas.drawText(lineString.get(i), startX, startY, paint);
                }
                startY += lineHeight;
            }

        }
    }

    /**
     * 每次截取一个或多个字符
     */
    private String[] autoSplit(String content, Paint p, float width) {
        // The array is sized by the total width divided by the view width, rounded up, and each
        // overflow stores the text before the character that crossed the edge, which then starts
        // the next entry.
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[]{content};
        }

        int start = 0, end = 1, i = 0;
        int line = (int) Math.ceil(textWidth / width);
        String[] lines = new String[line];
        LogUtils.e("---行数："+line+"____"+content);
        while (start < length) {

            LogUtils.e("----截取："+start+"_"+end);
            if (p.measureText(content, start, end) > width) {
                //文本宽度超出控件宽度时的处理
                lines[i++] = (String) content.subSequence(start, end - 1);
                start = end - 1;
                end -= 1;
            }

            if (end == length) {
                //不足一行的文本内容的处理
                lines[i] = (String) content.subSequence(start, end);
                break;
            }

            end += 1;
        }
        return lines;
    }

    /**
     * 每次截取一个加上已经截取内容长度 相当于累加截取
     */
    private List<String> autoSplit2(String content, Paint p, float width) {
        // Grows the candidate row [start, end) one character at a time. A newline closes the row
        // without keeping it, and crossing the width closes it before the last character, which
        // begins the next row. Reaching the end emits whatever is left. Example: "ab\ncd" gives
        // "ab" and "cd", and a trailing newline adds an empty last row.
        int length = content.length();
        float textWidth = p.measureText(content);
        List<String> lineList = new ArrayList<>();
        lineList.clear();

        int start = 0, end = 1;

        if (content.contains("\n")){
            while (start < length) {
                LogUtils.e("----截取："+start+"_"+end);
                if ((content.substring(start, end)).contains("\n")){
                    LogUtils.e("----截取换行："+start+"_"+(end-1)+"截取内容"+content.substring(start,end-1));
                    lineList.add(content.substring(start, end-1));
                    // end is left alone here, so after the increment below the next candidate is
                    // the single character after the newline.
                    start = end;
                }else if (end - 1 > start && p.measureText(content, start, end) > width) {
                    //文本宽度超出控件宽度时的处理
                    lineList.add(content.substring(start, end - 1));
                    start = end - 1;
                    // Stepping end back cancels the increment below, so the character that
                    // overflowed is measured again as the first of the new row; the end-1>start
                    // guard keeps at least one character per row, even for a glyph wider than the
                    // view.
                    end -= 1;
                }

                if (end == length) {
                    //不足一行的文本内容的处理
                    lineList.add(content.substring(start, end));
                    break;
                }

                end += 1;
            }
        }else {
            // Text that fits is returned as one row; empty text gives a single empty row.
            if (textWidth <= width) {
                lineList.add(content);
                return lineList;
            }
            // With room for three characters, "abcdefg" gives "abc", "def", "g".
            while (start < length) {
                if (end - 1 > start && p.measureText(content, start, end) > width) {
                    //文本宽度超出控件宽度时的处理
                    lineList.add(content.substring(start, end - 1));
                    start = end - 1;
                    end -= 1;
                }

                if (end == length) {
                    //不足一行的文本内容的处理
                    lineList.add(content.substring(start, end));
                    break;
                }

                end += 1;
            }
        }
        return lineList;
    }

    //随机最小值最大值颜色
    int minNumber = 0;
    /**
     * nextInt(maxNumber) yields 0 to 6, matching colorArray's seven entries.
     */
    int maxNumber = 7;
    int lastNumber = -1;
    /**
     * A repeat of the previous value is moved up one (for 0 to 5) or down one (for 6), so
     * consecutive results differ and stay within 0 to 6.
     */
    private int randomColor(){
        int random = (new Random().nextInt(maxNumber))%(maxNumber-minNumber+1);
        if (lastNumber!=random){
            lastNumber = random;
        }else {
            if (random>=0&&random<=5){
                lastNumber +=1;
            }else {
                lastNumber -=1;
            }
        }
        return lastNumber;
    }

    public int getDazzleType() {
        return dazzleType;
    }

    /**
     * Changing the mode redraws at once.
     */
    public void setDazzleType(int dazzleType) {
        this.dazzleType = dazzleType;
        invalidate();
    }

    /**
     * Returns the field itself, so callers see indices appended by later draws.
     */
    public StringBuffer getDazzleBuffer() {
        return dazzleBuffer;
    }

    /**
     * Stores the colour list and clear flag without redrawing; a later invalidate, for example
     * from setDazzleType, applies them.
     */
    public void setDazzleBuffer(String historyColor,boolean canDraw) {
        this.historyColor = historyColor;
        this.canDraw = canDraw;
    }

    public StringBuffer getDazzleTextBuffer() {
        return dazzleTextBuffer;
    }

    /**
     * Empties and refills the same StringBuffer, so holders of getDazzleTextBuffer's result see
     * the new text; a null argument appends the text "null".
     */
    public void setDazzleTextBuffer(String dazzleTextBuffer) {
        this.dazzleTextBuffer.delete(0,this.dazzleTextBuffer.toString().length());
        this.dazzleTextBuffer.append(dazzleTextBuffer);
    }

    public int getHorizontal() {
        return horizontal;
    }

    /**
     * horizontal: 1 left, 2 centre, 3 right; redraws only when canDraw is true, so several
     * settings can change before one redraw.
     */
    public void setHorizontal(int horizontal,boolean canDraw) {
        this.horizontal = horizontal;
        if (canDraw){
            invalidate();
        }
    }
}
