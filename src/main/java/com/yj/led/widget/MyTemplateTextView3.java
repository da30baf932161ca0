/*
 * Draws this text view's content itself, without calling the base onDraw, as wrapped lines placed
 * by horizontal and vertical alignment codes, and can color pieces of it from saved color indices.
 * onDraw splits the text with autoSplit2 and works out a first baseline from the vertical code. It
 * then takes one of three paths: plain lines when no history is set, saved text segments for mode
 * 3, or line-based coloring per line, per character or per pair for the other modes. The history
 * string from setDazzleBuffer is read as comma-separated indices into colorArray and used up in
 * drawing order. The line-based path writes the indices it used into dazzleBuffer so a caller can
 * read them back.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.yj.led.R;
import com.yj.led.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All drawing state lives in fields, so the setters below change what the next onDraw draws; each
 * constructor keeps the context for color lookups.
 */
public class MyTemplateTextView3 extends AppCompatTextView {
    public MyTemplateTextView3(Context context) {
        super(context);
        this.mContext=context;
    }

    public MyTemplateTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
    }

    public MyTemplateTextView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
    }
    /*
    0.无炫彩
    1.任意字炫彩
    2.隔字炫彩
    3.每行炫彩
     */
    private int dazzleType=0;//0.无炫彩 1.任意字炫彩 2.隔字炫彩 3.每行炫彩
    /**
     * Seven color resources, so every history index must be 0 to 6, the same range randomColor
     * returns.
     */
    private int colorArray[]={R.color.borderRed,R.color.borderGreen,R.color.borderYellow,R.color.borderBlue,R.color.borderCyan,R.color.borderPurple,R.color.colorWhite};//炫彩数组
    /**
     * Rebuilt on each line-based draw that has a history: the colorArray indices used,
     * comma-separated in drawing order, one per character in mode 1 and one per pair in mode 2.
     */
    private StringBuffer dazzleBuffer=new StringBuffer();//保存炫彩值（炫彩数组下标）
    /**
     * In mode 3, comma-separated text segments taking one history index each; onDraw reads them
     * only when this is not empty.
     */
    private StringBuffer dazzleTextBuffer=new StringBuffer();//保存文字（以每行作保存）
    /**
     * Index of the last pair drawn in mode 2; it colors a line's lone first character when the
     * earlier lines left an odd character count.
     */
    private int lastPosition=-1;//隔字炫彩时，上一个炫彩值（0-colorArray.length之间）
    /**
     * Empty means no history, and onDraw then draws lines only in mode 0.
     */
    private String historyColor="";//保存历史炫彩值
    /**
     * When true, a line-based draw clears historyColor after using it, so the colors apply to that
     * one draw.
     */
    private boolean canDraw=false;//显示历史炫彩标记
    private int horizontal=1;//水平布局(1.靠左  2.居中  3.靠右) 默认靠左
    private int vertical=2;//垂直布局  (1.靠上  2.居中  3.靠下)  默认居中

    @Override
    protected void onDraw(Canvas canvas) {
        // Only mode 0 resets the paint to the view's text color; in the other modes each piece
        // sets its own color.
        TextPaint textPaint=getPaint();
        if (dazzleType==0){//非炫彩使用自定义颜色
            textPaint.setColor(getCurrentTextColor());
        }

        Rect bounds=new Rect();
        String string=getText().toString();
        textPaint.getTextBounds(string,0,string.length(),bounds);
        // One height, taken from the bounds of the whole text, is the baseline step for every
        // line; empty text gives 0.5.
        float TextHeight=bounds.bottom-bounds.top+0.5f;
        // Caps how many lines may be centered or bottom-aligned: a 1920-pixel screen gives
        // (int)(0.5*1920/16) = 60, and longer text stays at the top.
        int maxSize=(int) (0.5*Constant.INSTANCE.getScreenHeight()/16.0);
        List<String> lines=autoSplit2(getText().toString(),textPaint,getWidth());
        // drawText takes a baseline, so top alignment, and any code other than 2 or 3, puts the
        // first baseline one line height down.
        float startY=TextHeight;
        //居中
        if(vertical==2){
            if (lines.size()<=maxSize){
                // Example: height 200 and three lines of 40 give (200-120)/2+40 = 80, the first
                // baseline of a vertically centered block.
                startY=(getHeight()-lines.size()*TextHeight)/2+TextHeight;
            }
        }
        //靠下
        else if(vertical==3){
            if (lines.size()<maxSize){
                // Leaves an 18-pixel margin below the last line; unlike centering, it needs
                // strictly fewer than maxSize lines.
                startY=getHeight()-lines.size()*TextHeight-18.0f+TextHeight;
            }
        }

        if (!historyColor.isEmpty()){//有历史数据进来
            String hisPosition[];
            // Splits only when a comma appears after the first character. Each entry must parse as
            // an integer, and there must be one per colored piece, or parsing or indexing throws.
            if (historyColor.indexOf(",")>0){
                hisPosition=historyColor.split(",");
            }else{
                hisPosition=new String[]{historyColor};
            }

            // Mode 3 draws the segments saved in dazzleTextBuffer; if that buffer is empty,
            // nothing is drawn in this mode.
            if(dazzleType==3){
                if (!TextUtils.isEmpty(dazzleTextBuffer.toString())){
                    int k=0;

                    StringBuffer sb=new StringBuffer();

                    String sourceText[]=dazzleTextBuffer.toString().split(",");
                    // x1 is where the next segment starts, x2 is the line's aligned start and y is
                    // the baseline. lineNum counts wraps, and lastLineNum records the line on
                    // which x1 was last placed.
                    float x1=0,x2=0,y=startY;
                    float limitLine=getWidth();
                    int lineNum=0;
                    int lastLineNum=-1;
                    for(int i=0;i<sourceText.length;i++){
                        // On even segment indices x2 is recomputed from the wrapped line at the
                        // same index, joined with the next line when there is one. Left alignment
                        // starts at 0.
                        if (i%2==0){
                            if (horizontal==1){
                                x2=0.0f;
                            }
                            else if (horizontal==2){
                                if ((i+1)<lines.size()){
                                    x2=getWidth()/2.0f-textPaint.measureText(lines.get(i)+lines.get(i+1))/2;
                                }
                                else if (i<lines.size()){
                                    x2=getWidth()/2.0f-textPaint.measureText(lines.get(i))/2;
                                }
                            }
                            else if (horizontal==3){
                                if ((i+1)<lines.size()){
                                    x2=getWidth()-textPaint.measureText(lines.get(i)+lines.get(i+1));
                                }
                                else if (i<lines.size()){
                                    x2=getWidth()-textPaint.measureText(lines.get(i));
                                }
                            }
                        }

                        if (sourceText[i].replaceAll("\n","").length()>0){
                            float len=textPaint.measureText(sourceText[i]);
                            // A segment that overruns the width from x1 is cut: res counts the
                            // leading characters that still fit, at most one less than its length.
                            // The head goes on this line and the rest on the next at x2, or at 0
                            // once lineNum reaches the segment count, both in the same color.
                            if ((x1+len)>limitLine){
                                int res=0;
                                for(int s=1;s<sourceText[i].length();s++){
                                    if ((x1+textPaint.measureText(sourceText[i],0,(res+1)))>limitLine){
                                        break;
                                    }
                                    res++;
                                }
                                sb.append(sourceText[i].substring(0,res));
                                String nextStr=sourceText[i].substring(res);
                                String x=hisPosition[k];
                                k++;
                                int postion=Integer.parseInt(x);
                                textPaint.setColor(ContextCompat.getColor(mContext,colorArray[postion]));
                                canvas.drawText(sourceText[i].substring(0,res), x1, y, textPaint);
                                y+=TextHeight;
                                lineNum++;

                                float nextX2=0.0f;
                                if (lineNum<sourceText.length){
                                    nextX2=x2;
                                }

                                canvas.drawText(nextStr,nextX2,y,textPaint);
                                x1=nextX2+textPaint.measureText(nextStr);

                                // Marks this line so the next segment continues after the wrapped
                                // rest instead of restarting at x2.
                                lastLineNum=lineNum;

                                sb.delete(0,sb.length());
                                sb.append(nextStr);
                            }
                            else {
                                // The first segment placed on a line starts at the aligned x2;
                                // later ones continue from x1.
                                if (lastLineNum!=lineNum){
                                    x1=x2;
                                    lastLineNum=lineNum;
                                }
                                String x=hisPosition[k];
                                k++;
                                int postion=Integer.parseInt(x);
                                textPaint.setColor(ContextCompat.getColor(mContext,colorArray[postion]));
                                canvas.drawText(sourceText[i], x1, y, textPaint);
                                sb.append(sourceText[i]);
                                x1=x1+len;
                            }
                        }
                        else{
                            // An empty segment only moves the baseline down; x1 returns to 0 only
                            // when nothing has been placed since the last wrap.
                            y+=TextHeight;
                            if (lastLineNum!=lineNum){
                                x1=0;
                                lastLineNum=lineNum;
                            }
                        }
                    }
                }
            }
            else{
                // k indexes the history, strLen totals the characters mode 2 has drawn, and
                // dazzleBuffer is emptied so it records only this draw.
                int k=0;
                int strLen=0;
                dazzleBuffer.delete(0,dazzleBuffer.length());
                for(int i=0;i<lines.size();i++){
                    // Codes other than 1 to 3 leave x at 0. Centering starts half the line's width
                    // left of the middle, and right alignment ends the line at the view's width.
                    float x=0.0f;
                    if (horizontal==1){
                        x=0.0f;
                    }
                    else if (horizontal==2){
                        x=getWidth()/2.0f-textPaint.measureText(lines.get(i))/2;
                    }else if(horizontal==3){
                        x=getWidth()-textPaint.measureText(lines.get(i));
                    }

                    // Empty lines from repeated or trailing newlines draw nothing but still
                    // advance the baseline.
                    if (lines.get(i).replaceAll("\n","").length()>0){
                        if (dazzleType==0){
                            canvas.drawText(lines.get(i), x, startY, textPaint);
                        }
                        else if(dazzleType==3){
                            String x1=hisPosition[k];
                            k++;
                            int postion=Integer.parseInt(x1);
                            textPaint.setColor(ContextCompat.getColor(mContext,colorArray[postion]));
                            if (dazzleBuffer.toString().length()>0){
                                dazzleBuffer.append(",");
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(lines.get(i));
                            dazzleBuffer.append(postion);
                            canvas.drawText(lines.get(i), x, startY, textPaint);
                        }
                        else if(dazzleType==1){
                            // Mode 1 uses one index per character: for "AB" with history "3,5", A
                            // uses colorArray[3], and B, at x plus A's width, uses colorArray[5].
                            int l=1;
                            String str=lines.get(i);
                            for(int j=0;j<str.length();j++){
                                String x1=hisPosition[k];
                                k++;
                                int postion=Integer.parseInt(x1);
                                textPaint.setColor(ContextCompat.getColor(mContext,colorArray[postion]));
                                if (dazzleBuffer.toString().length()>0){
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(postion);
                                String text=str.substring(j,l);
                                canvas.drawText(text, x, startY, textPaint);
                                x=x+textPaint.measureText(text);
                                l++;
                            }
                        }
                        else if(dazzleType==2){
                            // Mode 2 uses one index per two characters. For "ABCDE" then "FGH",
                            // the first line draws AB, CD and E with three indices and leaves
                            // strLen 5. Since 5 is odd, F takes E's color, then GH takes the next
                            // index, so pairs run across line breaks.
                            String str=lines.get(i);
                            int l=str.length()<2?str.length():2;
                            int m=0;
                            if ((strLen%2)!=0){
                                // The carried character reads no history and adds nothing to
                                // dazzleBuffer, because its index was already recorded with its
                                // pair.
                                textPaint.setColor(ContextCompat.getColor(mContext,colorArray[lastPosition]));
                                String text=str.substring(0,1);
                                canvas.drawText(text, x, startY, textPaint);
                                x=x+textPaint.measureText(text);
                                l=str.length()>2?3:str.length();
                                m=1;
                            }

                            for(int j=m;j<str.length();){
                                String x1=hisPosition[k];
                                k++;
                                int postion=Integer.parseInt(x1);
                                textPaint.setColor(ContextCompat.getColor(mContext,colorArray[postion]));
                                if (dazzleBuffer.toString().length()>0){
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(postion);
                                String text=str.substring(j,l);
                                canvas.drawText(text, x, startY, textPaint);
                                x=x+textPaint.measureText(text);
                                // Moves the end of the window on by two, or by one when two would
                                // pass the end, so a final single character becomes its own piece.
                                int nextL=(l+2)>str.length()?(l+1):l+2;
                                lastPosition=postion;
                                j=l;
                                l=nextL;
                            }
                            strLen+=str.length();
                        }
                    }
                    startY+=TextHeight;
                }
                if (canDraw){
                    historyColor="";
                }
            }
        }
        else{
            // Without a history, only mode 0 draws; the other modes leave the view blank until a
            // history is set.
            for(int i=0;i<lines.size();i++){
                float x=0.0f;
                if (horizontal==1){
                    x=0.0f;
                }
                else if (horizontal==2){
                    x=getWidth()/2.0f-textPaint.measureText(lines.get(i))/2;
                }else if(horizontal==3){
                    x=getWidth()-textPaint.measureText(lines.get(i));
                }
                if (dazzleType==0){
                    canvas.drawText(lines.get(i), x, startY, textPaint);
                }
                startY+=TextHeight;
            }
        }

    }

    //按换行符和可用宽度把文字拆分成多行
    private List<String> autoSplit2(String text, Paint p,float limitLine)
    {
        // Grows a window [i,k) one character at a time. A newline at the window's end closes a
        // line without it, and a window wider than limitLine minus one pixel closes a line before
        // its last character. Reaching the end adds the remainder. "A", newline, newline, "B"
        // gives A, an empty line and B.
        int len = text.length();
        List<String> mCurLines = new ArrayList<String>();
        mCurLines.clear();
        float textwidth = p.measureText(text);
        if (text.contains("\n")){
            int k=1;
            for(int i=0;i<len;){
                if (text.substring(i,k).contains("\n")){
                    mCurLines.add(text.substring(i,k-1));
                    i=k;
                } else if(k-i>1 && (p.measureText(text, i, k)+1)>limitLine){
                    mCurLines.add(text.substring(i,k-1));
                    k--;
                    i=k;
                }
                if(k==len){
                    mCurLines.add(text.substring(i,k));
                    break;
                }
                k++;
            }
        }
        else if ((textwidth + 1) <= limitLine)
        {
            // Text with no newline that fits with a pixel to spare is one line; empty text lands
            // here as one empty line when the width is at least 1.
            mCurLines.add(text);
        }
        else{
            // Same wrapping without the newline check; empty text reaches it only with a width
            // under 1, and then the list comes back empty.
            int k=1;
            for(int i=0;i<len;){
                if(k-i>1 && (p.measureText(text, i, k)+1)>limitLine){
                    mCurLines.add(text.substring(i,k-1));
                    k--;
                    i=k;
                }
                if(k==len){
                    mCurLines.add(text.substring(i,k));
                    break;
                }
                k++;
            }
        }
        return mCurLines;
    }

    /**
     * Range and memory for randomColor.
     */
    int minNumber=0;   //定义颜色标号最小值
    int maxNumber = 7;  //定义颜色标号最大值
    int lastNumber = -1;   //定义颜色标号

    /**
     * Returns 0 to 6, never the previous result: nextInt(7) is already 0 to 6, so the modulo by 8
     * leaves it as is. On a repeat the result moves up one, or from 6 down to 5; for example,
     * previous 6 and draw 6 return 5.
     */
    private int randomColor(){
        int colorType = new Random().nextInt(maxNumber);
        colorType = (colorType % (maxNumber - minNumber +1));
        //和上一个值判断  如果不一样,使用此值
        if (lastNumber != colorType){
            lastNumber = colorType;
        }
        else{
            //如果一样   返回 原值 + 1  或者 原值  - 1
            if (colorType >= 0 && colorType <= 5){
                lastNumber++;
            }
            else {
                lastNumber--;
            }

        }
        return lastNumber;
    }


    public int getDazzleType() {
        return dazzleType;
    }

    /**
     * Redraws at once, unlike setDazzleBuffer and setDazzleTextBuffer, which wait for the next
     * draw.
     */
    public void setDazzleType(int dazzleType) {
        this.dazzleType = dazzleType;
        invalidate();
    }

    /**
     * Returns the field itself, so what it holds changes with each later line-based draw.
     */
    public StringBuffer getDazzleBuffer() {
        return dazzleBuffer;
    }

    /**
     * Stores the history and the clear-after-use flag only; the new colors appear on the next
     * draw.
     */
    public void setDazzleBuffer(String dazzleBuffer,boolean canDraw) {
        this.historyColor=dazzleBuffer;
        this.canDraw=canDraw;
    }

    public StringBuffer getDazzleTextBuffer() {
        return dazzleTextBuffer;
    }

    /**
     * Replaces the saved segments; mode 3 needs one history index per segment.
     */
    public void setDazzleTextBuffer(String dazzleTextBuffer) {
        this.dazzleTextBuffer.delete(0,this.dazzleTextBuffer.toString().length());
        this.dazzleTextBuffer.append(dazzleTextBuffer);
    }

    public int getHorizontal() {
        return horizontal;
    }

    /**
     * The canDraw argument only decides whether to redraw now and does not change the field of
     * that name.
     */
    public void setHorizontal(int horizontal,boolean canDraw) {
        this.horizontal = horizontal;
        if (canDraw){
            invalidate();
        }
    }

    /**
     * 1 to 3 mean top, center and bottom; any other value keeps the top placement.
     */
    public void setVertical(int vertical,boolean canDraw) {
        this.vertical = vertical;
        if (canDraw){
            invalidate();
        }
    }

    /**
     * Set by each constructor and used to resolve color resources while drawing.
     */
    private Context mContext;
}
