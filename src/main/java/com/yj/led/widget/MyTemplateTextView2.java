/*
 * Draws the view's text itself, line by line, with optional multicolor "dazzle" effects whose
 * colors come from a comma-separated list of indices into a fixed seven-entry color palette.
 * onDraw wraps the text with autoSplit2 and places the block vertically and each line
 * horizontally. It then draws plain lines, colors each character (type 1) or each pair of
 * characters (type 2), or replays stored comma-separated text segments (type 3). The index list
 * comes in through setDazzleBuffer, and types 1 and 2 write the indices they use back into
 * dazzleBuffer while drawing. setDazzleType always redraws, the alignment setters redraw on
 * request, and the color and segment setters only store data for the next draw.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.yj.led.R;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyTemplateTextView2 extends AppCompatTextView {
    /**
     * Kept so that onDraw can resolve the palette's color resources through ContextCompat.
     */
    private Context mContext;
    //曝闪类型
    private int dazzleType = 0;
    //字体颜色
    private int[] colorArray = new int[]{R.color.borderRed, R.color.borderGreen, R.color.borderYellow,
            R.color.borderBlue, R.color.borderCyan, R.color.borderPurple, R.color.colorWhite};
    //曝闪颜色索引
    private StringBuffer dazzleBuffer = new StringBuffer();
    //曝闪字符
    private StringBuffer dazzleTextBuffer = new StringBuffer();
    //上次索引
    private int lastPosition = -1;
    //上次的备份数据
    private String historyColor = "";
    //绘制后是否清空备份数据
    private boolean canDraw = false;
    //水平对齐方式，1：左对齐，2：居中对齐，3：右对齐
    private int horizontal = 1;
    //垂直对齐方式，2：居中对齐，3：居底对齐
    private int vertical=2;

    public MyTemplateTextView2(Context context) {
        super(context);
        mContext = context;
    }

    public MyTemplateTextView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyTemplateTextView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view's own paint is recolored in place, so for types other than 0 it keeps the last
        // color assigned until the next setColor.
        Paint p = getPaint(); //获取画笔
        if (dazzleType == 0) {
            p.setColor(getCurrentTextColor());
        }
        String text = getText().toString(); //获取textview的text
        Rect bounds = new Rect(); //新建一个矩形
        p.getTextBounds(text, 0, text.length(), bounds); //获取text的宽，高
        // The bounds of the whole text, measured as one run, give both the step between lines and
        // the first baseline.
        float textHeight = bounds.bottom - bounds.top + 0.5f;
        //最大行数 =  屏幕高度 * 0.25 / 16;
        int maxRow = (int) ((Constant.INSTANCE.getScreenHeight() * 0.25) / 16);
        // Wrapping uses the current view width; at width 0 autoSplit2 puts one character on each
        // line.
        List<String> texts = autoSplit2(getText().toString(), p, getWidth());
        float top = textHeight;
        if(vertical==2) {
            //垂直居中对齐
            if(texts.size()<=maxRow){
                // Example: height 200, textHeight 20 and 3 lines give top = 20 + (200 - 60) / 2 =
                // 90.
                top = top + (getHeight() - texts.size() * textHeight) / 2f;
            }
        }else if(vertical==3){
            //垂直居底对齐
            if(texts.size()<maxRow){
                // Same example: top = 20 + 140 - 18 = 142, so the third baseline lands at 182, 18
                // px above the bottom edge.
                top =  top + (getHeight() - texts.size() * textHeight)-18;
            }
        }
        float x = 0;
        // A non-empty index list selects colored drawing; with an empty list only the fallback
        // branch below runs.
        if (!historyColor.isEmpty()) {
            String[] colors;
            // A comma at index 0 does not count here, and the whole string is then taken as one
            // entry; every entry is later parsed with Integer.parseInt and must be 0 to 6 to index
            // colorArray.
            if (historyColor.indexOf(",") > 0) {
                colors = historyColor.split(",");
            } else {
                colors = new String[]{historyColor};
            }
            // Each non-empty segment consumes the next entry of colors, so the list needs at least
            // as many entries as there are non-empty segments.
            if (dazzleType == 3) {
                //第三种曝闪的绘制
                if(!TextUtils.isEmpty(dazzleTextBuffer.toString())){
                    StringBuffer tts=new StringBuffer();
                    LogUtils.e("---原始数据"+dazzleTextBuffer.toString());
                    String[] strArray = dazzleTextBuffer.toString().split(",");
                    float maxX=getWidth();
                    //按对齐方式计算出的行起始X坐标
                    float lineStartX=0;
                    int startYIndex=0;
                    // nextYIndex differing from startYIndex means "line start not positioned yet";
                    // the next drawn segment then starts at lineStartX and makes them equal.
                    int nextYIndex=-1;
                    int colorIndex = 0;
                    for (int i=0;i<strArray.length;i++) {
                        // Alignment is worked out once per pair of segments, using the segment
                        // index as an index into texts. Even segment indexes past the end of
                        // texts keep the previous start.
                        if(i%2==0 && i<texts.size()) {
                            if (horizontal == 1) {
                                //左对齐
                                lineStartX = 0;
                            } else if (horizontal == 2) {
                                //居中对齐
                                int nextIndex = i + 1;
                                if (nextIndex < texts.size()) {
                                    lineStartX = (getWidth() / 2f) - (p.measureText(texts.get(i) + texts.get(nextIndex)) / 2f);
                                } else {
                                    lineStartX = (getWidth() / 2f) - (p.measureText(texts.get(i)) / 2f);
                                }
                            } else if (horizontal == 3) {
                                //右对齐
                                int nextIndex = i + 1;
                                if (nextIndex < texts.size()) {
                                    lineStartX = (getWidth() - p.measureText(texts.get(i) + texts.get(nextIndex)));
                                } else {
                                    lineStartX = (getWidth() - p.measureText(texts.get(i)));
                                }
                            }
                        }
                        // Segments made only of newlines do not draw; they move down one line
                        // instead.
                        if (strArray[i].replaceAll("\n", "").length() > 0) {
                            float textWidth2=p.measureText(strArray[i]);
                            if(x+textWidth2>maxX){
                                // m counts the characters that still fit; the loop runs length - 1
                                // times, so at least one character always moves to the next line.
                                // Example: x = 90, maxX = 100, "abc" at 6 px each: "a" ends at 96
                                // and fits, "ab" reaches 102, giving "a" and "bc".
                                int m=0;
                                //一个单元格的内容被折断，计算当前行能放下的字符数
                                for(int j=1; j < strArray[i].length(); j++){
                                    if(p.measureText(strArray[i],0,m+1)+x>maxX){
                                        break;
                                    }
                                    m++;
                                }
                                String str1=strArray[i].substring(0,m);
                                String str2=strArray[i].substring(m);
                                // Both halves of a wrapped segment share one color and consume a
                                // single entry.
                                int index = Integer.parseInt(colors[colorIndex]);
                                p.setColor(ContextCompat.getColor(mContext, colorArray[index]));
                                canvas.drawText(str1,x, top, p);
                                tts.append(str1);
                                //换行
                                top = top + textHeight;
                                // Both markers advance together, so the following segments
                                // continue after str2 instead of jumping back to lineStartX.
                                nextYIndex=startYIndex+1;
                                if(nextYIndex<strArray.length){
                                    //剩余部分从对齐位置开始绘制
                                    x=lineStartX;
                                }else{
                                    x=0;
                                }

                                canvas.drawText(str2,x, top, p);
                                //更新下原始数据哦
                                tts.delete(0,tts.length());
                                tts.append(str2);
                                x+=p.measureText(str2);
                                colorIndex++;
                                startYIndex=nextYIndex;
                            }else{
                                // On the first segment nextYIndex is still -1, so drawing starts
                                // at the aligned position; later segments on the same line
                                // continue from x.
                                if(nextYIndex!=startYIndex){
                                    //首次绘制或换行后，X的值用对齐方式计算
                                    nextYIndex=startYIndex;
                                    x=lineStartX;
                                }
                                int index = Integer.parseInt(colors[colorIndex]);
                                p.setColor(ContextCompat.getColor(mContext, colorArray[index]));
                                String ttt=strArray[i];
                                LogUtils.e("起始的X："+x);
                                canvas.drawText(ttt, x, top, p);
                                tts.append(ttt);
                                x+=textWidth2;
                                colorIndex++;
                            }
                        } else {
                            // x is reset to 0 only while the line-start marker is still pending;
                            // after a wrap the markers are equal and x is kept.
                            top = top + textHeight;
                            //换行
                            if(nextYIndex!=startYIndex){
                                nextYIndex=startYIndex;
                                //换行还原位置
                                x=0;
                            }
                        }
                    }
                }
            } else {
                //不是第三种曝闪方式的绘制
                int colorIndex = 0, textLen = 0;
                // Cleared on every pass, so the buffer holds only the indices used by this draw.
                dazzleBuffer.delete(0, dazzleBuffer.length());
                for (int i = 0; i < texts.size(); i++) {
                    if (horizontal == 1) {
                        //左对齐
                        x = 0;
                    } else if (horizontal == 2) {
                        //居中对齐
                        x = (getWidth() / 2f) - (p.measureText(texts.get(i)) / 2f);
                    } else if (horizontal == 3) {
                        //右对齐
                        x = (getWidth() - p.measureText(texts.get(i)));
                    } else {
                        // Alignment values other than 1 to 3 draw from the left edge in this
                        // branch.
                        x = 0;
                    }
                    // Lines that hold only newlines are skipped but still advance top below.
                    if (texts.get(i).replaceAll("\n", "").length() > 0) {
                        if (dazzleType == 0) {
                            //纯色的常规绘制
                            canvas.drawText(texts.get(i), x, top, p);
                        } else if (dazzleType == 3) {
                            //第三种曝闪效果的绘制
                            int index = Integer.parseInt(colors[colorIndex]);
                            p.setColor(ContextCompat.getColor(mContext, colorArray[index]));
                            if (dazzleBuffer.toString().length() > 0) {
                                dazzleBuffer.append(",");
                                dazzleTextBuffer.append(",");
                            }
                            String s = texts.get(i);
                            dazzleTextBuffer.append(s);
                            dazzleBuffer.append(index);
                            canvas.drawText(texts.get(i), x, top, p);
                            colorIndex++;
                        } else if (dazzleType == 1) {
                            //第一种曝闪效果的绘制、每个字符都显示不同的颜色
                            String string = texts.get(i);
                            // j and q bound one character, and each character takes and records
                            // its own index. Example: colors "2,5" and line "ab" draw 'a' with
                            // colorArray[2] and 'b' with colorArray[5], leaving dazzleBuffer
                            // "2,5".
                            for (int j = 0, q = 1; j < string.length(); j++, q++) {
                                int index = Integer.parseInt(colors[colorIndex]);
                                p.setColor(ContextCompat.getColor(mContext, colorArray[index]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(index);
                                String s = string.substring(j, q);
                                canvas.drawText(s, x, top, p);
                                x += p.measureText(s);
                                colorIndex++;
                            }
                        } else if (dazzleType == 2) {
                            //第二种曝闪效果的绘制：两个字一组变色
                            String string = texts.get(i);
                            // Trace: "abcde" draws "ab", "cd", "e" and makes textLen 5; the next
                            // line "fgh" then draws "f" with the color of "e", followed by "gh".
                            int j = 0, k = 2, index;
                            if (string.length() < 2) {
                                k = string.length();
                            }
                            //之前的累计长度是奇数时，本行首字与上一组同色
                            if (textLen % 2 != 0) {
                                // This carried-over character reuses lastPosition and neither
                                // consumes nor records an index.
                                p.setColor(ContextCompat.getColor(mContext, colorArray[lastPosition]));
                                String s = string.substring(0, 1);
                                canvas.drawText(s, x, top, p);
                                x += p.measureText(s);
                                j = 1;
                                if (string.length() > 2) {
                                    k = 3;
                                } else {
                                    k = string.length();
                                }
                            }
                            while (j < string.length()) {
                                index = Integer.parseInt(colors[colorIndex]);
                                p.setColor(ContextCompat.getColor(mContext, colorArray[index]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(index);
                                String s = string.substring(j, k);
                                canvas.drawText(s, x, top, p);
                                x += p.measureText(s);
                                j = k;
                                k += 2;
                                // When fewer than two characters remain, k is clamped so the last
                                // group is a single character.
                                if (k > string.length()) {
                                    k = j + 1;
                                }
                                lastPosition = index;
                                colorIndex++;
                            }
                            // textLen adds up across the lines of this draw only and starts again
                            // at 0 on the next one.
                            textLen += string.length();
                        }
                    }
                    //换行
                    top = top + textHeight;
                }
                // With canDraw set, the color list is used for one pass only, and the next draw
                // takes the fallback branch.
                if (canDraw) {
                    historyColor = "";
                }
            }
        } else {
            // super.onDraw is never called, so in this branch only type 0 puts text on the canvas.
            for (int i = 0; i < texts.size(); i++) {
                if (horizontal == 1) {
                    //左对齐
                    x = 0;
                } else if (horizontal == 2) {
                    //居中对齐
                    x = (getWidth() / 2f) - (p.measureText(texts.get(i)) / 2f);
                } else if (horizontal == 3) {
                    //右对齐
                    x = (getWidth() - p.measureText((texts.get(i))));
                }
                if (dazzleType == 0) {
                    canvas.drawText(texts.get(i), x, top, p);
                }
                top = top + textHeight;
            }
        }
    }

    /**
     * 方法说明：文本换行
     */
    private List<String> autoSplit2(String content, Paint p, float width) {
        int length = content.length();
        // The full width is used only for the single-line shortcut when there are no newlines.
        float textWidth = p.measureText(content);
        List<String> lines = new ArrayList<String>();
        lines.clear();
        /*
         * 如果 内容中存在换行，则直接按照手动换行计算字符
         * */
        if (content.contains("\n")) {
            // The substring grows by one character at a time, so a found '\n' is always its last
            // character and is dropped. Example: "ab\ncd" gives "ab" and "cd", and a trailing '\n'
            // adds a final empty line.
            int start = 0, end = 1;
            while (start < length) {
                String word = content.substring(start, end);
                if (word.contains("\n")) {//遇到换行符
                    word = content.substring(start, end - 1);
                    lines.add(word);
                    start = end;
                } else if (end - 1 > start && p.measureText(content, start, end) + 1 > width) { //文本宽度超出控件宽度时
                    word = content.substring(start, end - 1);
                    lines.add(word);
                    start = end - 1;
                    // end is set back to start and then raised by end++, so the next line starts
                    // measuring from a single character.
                    end = start;
                }
                if (end == length) {//不足宽度，直接添加拼装字符
                    word = content.substring(start, end);
                    lines.add(word);
                    break;
                }
                end++;
            }
        } else {
            // Empty content also lands here when width is at least 1 and gives one empty line;
            // with width 0 it gives an empty list.
            if (textWidth + 1 <= width) { // 不足一行的文本
                lines.add(content);//控件宽度大于内容宽度直接输出全部内容
            } else {
                // Example: width 100 and four characters of 30 px each: "abc" measures 91 with the
                // margin and fits, "abcd" measures 121 and splits, giving "abc" and "d".
                int start = 0, end = 1;
                while (start < length) {
                    if (end - 1 > start && p.measureText(content, start, end) + 1 > width) { //文本宽度超出控件宽度时
                        String word = content.substring(start, end - 1);
                        lines.add(word);
                        start = end - 1;
                        end = start;
                    }
                    if (end == length) {//不足宽度，直接添加拼装字符
                        lines.add(content.substring(start, end));
                        break;
                    }
                    end++;
                }
            }
        }
        return lines;
    }

    private int randomColor() {
        // nextInt(7) already yields 0 to 6, so the modulus by 8 leaves it unchanged.
        int color = new Random().nextInt(maxNumber) % (maxNumber - minNumber + 1);
        // A repeat of the previous result is shifted: 0 to 5 move up and 6 moves down to 5, so two
        // calls in a row never match and stay within the seven palette entries.
        if (lastNumber != color) {
            lastNumber = color;
        } else {
            //颜色一致，在取下颜色
            if (color >= 0 && color <= 5) {
                lastNumber += 1;
            } else {
                lastNumber -= 1;
            }
        }
        return lastNumber;
    }

    /**
     * With these values randomColor works out its range as nextInt(7) % 8.
     */
    int minNumber = 0;
    int maxNumber = 7;
    int lastNumber = -1;

    public int getDazzleType() {
        return dazzleType;
    }

    /**
     * Always invalidates, so the new type is drawn at once.
     */
    public void setDazzleType(int dazzleType) {
        this.dazzleType = dazzleType;
        invalidate();
    }

    /**
     * Returns the live buffer that types 1 and 2 rewrite on each draw, in the same comma-separated
     * index format that setDazzleBuffer reads.
     */
    public StringBuffer getDazzleBuffer() {
        return dazzleBuffer;
    }

    /**
     * Only stores the list; nothing is invalidated, so it is used on the next draw. canDraw true
     * makes that draw clear the list afterwards.
     */
    public void setDazzleBuffer(String dazzleBuffer, boolean canDraw) {
        this.historyColor = dazzleBuffer;
        this.canDraw = canDraw;
    }

    public StringBuffer getDazzleTextBuffer() {
        return dazzleTextBuffer;
    }

    public void setDazzleTextBuffer(String dazzleTextBuffer) {
        // Replaces the contents in place, so a buffer already obtained from getDazzleTextBuffer
        // sees the new segments.
        this.dazzleTextBuffer.delete(0,this.dazzleTextBuffer.toString().length());
        this.dazzleTextBuffer.append(dazzleTextBuffer);
    }

    public int getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(int horizontal, boolean isUpdate) {
        // Passing isUpdate false defers the redraw, so several settings can be changed before one
        // invalidate.
        this.horizontal = horizontal;
        if (isUpdate) {
            invalidate();
        }
    }

    public void setVertical(int vertical,boolean isUpdate){
        // 2 centers the block and 3 aligns it to the bottom; any other value leaves the first
        // baseline at one line height from the top.
        this.vertical=vertical;
        if (isUpdate) {
            invalidate();
        }
    }
}
