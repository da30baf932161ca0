/*
 * Draws the view's text itself, wrapping it into lines with autoSplit3, placing each line by the
 * horizontal and vertical alignment codes, and coloring it by dazzleType: one color for all the
 * text, one per line, one per character, or one per two-character pair. The colors chosen are kept
 * in dazzleBuffer as comma-separated colorArray indices, and the type 3 line texts are kept in
 * dazzleTextBuffer. A redraw with unchanged text and no pending update replays the stored pattern.
 * A new pattern is made only after the text changes, or after setDazzleType, setDazzleBuffer or
 * setUpdate(true) sets isUpdate. A color list passed to setDazzleBuffer is then replayed in place
 * of random picks.
 */
package com.yj.led.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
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

/**
 * The text is painted only by the code in onDraw here, since it does not call super.onDraw; text
 * size and typeface still come from the base view's paint.
 */
public class MyTextView extends AppCompatTextView {

    private int dazzleType = 0; //0 静止 3 整体闪 1 逐字闪 2 交叉闪
    /**
     * Palette indexed by the numbers stored in dazzleBuffer and historyColor; randomColor returns
     * 0 to 6, one value per entry, so its bounds must change together with this array.
     */
    private int[] colorArray = {R.color.borderRed, R.color.borderGreen, R.color.borderYellow, R.color.borderBlue, R.color.borderCyan, R.color.borderPurple, R.color.colorWhite};
    /**
     * Comma-separated colorArray indices in draw order: one per non-empty line for type 3, one per
     * character for type 1, one per pair for type 2; onDraw replays them while the text is
     * unchanged and no update is pending.
     */
    private StringBuffer dazzleBuffer = new StringBuffer();
    /**
     * For type 3, the line texts the colors belong to, comma-joined, with a newline entry standing
     * for each empty line.
     */
    private StringBuffer dazzleTextBuffer = new StringBuffer();
    /**
     * Color index of the last pair drawn in type 2, reused for a first character whose pair began
     * on the previous line.
     */
    private int lastPosition = -1;
    /**
     * Comma-separated indices given through setDazzleBuffer; when non-empty, a regenerating draw
     * uses them instead of random colors.
     */
    private String historyColor = "";
    /**
     * When true, historyColor is cleared after one draw, so later regenerations return to random
     * colors.
     */
    private boolean canDraw = false;
    private int horizontal = 1;//水平对齐方式
    private int vertical = 0;//垂直对齐方式
    /**
     * Forces the next onDraw to build a new pattern instead of replaying dazzleBuffer; onDraw
     * resets it afterwards.
     */
    private boolean isUpdate = false;
    private boolean isBlack = false;//白色字体背景黑色
    private float lines = 1.0f;//最大行数
    /**
     * Text of the last generated pattern; because it starts empty, the first non-empty draw always
     * takes the generating path.
     */
    private String oldText = "";

    /**
     * Used to resolve colorArray resources and to convert dp to pixels.
     */
    private Context mContext;

    public MyTextView(Context context) {
        super(context);
        mContext = context;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 重绘文本
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float baseline;
        TextPaint textPaint = this.getPaint();

        // Only the static type takes the view's text color; the other types set the paint color
        // for each piece they draw.
        if (dazzleType == 0) {
            textPaint.setColor(getCurrentTextColor());
        }

        String text = getText().toString();
        // Empty text draws nothing and leaves oldText and both buffers untouched.
        if (text.length() == 0) return;

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Line height, used as the distance between consecutive baselines.
        float textHeight = fontMetrics.descent - fontMetrics.ascent;

        // When Constant reports a screen height of 16, the spacing shrinks by 10dp, or with
        // isBlack becomes the view height minus 10dp.
        if (Constant.INSTANCE.getScreenHeight() == 16) {
            if (isBlack) {
                textHeight = getHeight() - DensityUtils.INSTANCE.dip2px(mContext, 10f);
            } else {
                textHeight -= DensityUtils.INSTANCE.dip2px(mContext, 10f);
            }
        }
        // Wrap at the current view width; explicit newlines also end lines.
        List<String> textSplit3 = autoSplit3(text, textPaint, getWidth());
        /**
         * 文本行数是否超出控件高度
         */

        boolean isMoreLine = textSplit3.size() * textPaint.getTextSize() > getHeight();

        // Replay path: same text and no pending update, so colors come back from dazzleBuffer in
        // stored order and the pattern stays steady across ordinary redraws. isMoreLine, true when
        // line count times text size exceeds the height, turns off centering and bottom alignment
        // so overflowing text starts at the top.
        if (!isUpdate && oldText.equals(getText().toString())) {
            String[] split;
            // A list of several indices is split on commas; a single index becomes a one-element
            // array.
            if (dazzleBuffer.toString().indexOf(",") > 0) {
                split = dazzleBuffer.toString().split(",");
            } else {
                split = new String[]{dazzleBuffer.toString()};
            }
            // n walks split; allN counts characters drawn so far, for the pair parity of type 2;
            // lastColor carries the last pair's color into the next line.
            int n = 0;
            float vf = 0;
            int allN = 0;
            int lastColor = 0;
            float x;
            // Vertical 2 centers the block and 3 puts it 5px above the bottom; anything else
            // starts at the top. Example: height 100 and 2 lines of 30 give vf 20 when centered
            // (baselines 50 and 80) or 35 at the bottom (baselines 65 and 95).
            if (vertical == 2 && !isMoreLine) {
                vf = (getHeight() - (textSplit3.size() * textHeight)) / 2f;
            } else if (vertical == 3 && !isMoreLine) {
                vf = (getHeight() - (textSplit3.size() * textHeight)) - 5;
            }
            // drawText takes a baseline, so the first line sits one line height below the top of
            // the block.
            baseline = vf + textHeight;
            for (int i = 0; i < textSplit3.size(); i++) {
                if (horizontal == 1) {
                    x = 0;
                } else if (horizontal == 2) {
                    x = (getWidth() / 2f) - ((textPaint.measureText(textSplit3.get(i))) / 2f);
                } else if (horizontal == 3) {
                    x = (getWidth() - textPaint.measureText(textSplit3.get(i))) - 0;
                } else {
                    x = 0;
                }
                // A line that is empty once newlines are removed draws nothing and uses no color
                // index, but still advances the baseline.
                if (textSplit3.get(i).replaceAll("\n", "").length() > 0) {
                    if (dazzleType == 0) {
                        canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                    } else if (dazzleType == 3) {
                        // Type 3: one stored index per non-empty line.
                        int p = Integer.parseInt(split[n]);
                        int color = colorArray[p];
                        textPaint.setColor(ContextCompat.getColor(mContext, color));
                        if (textSplit3.get(i).length() > 0) {
                            canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                        }
                        n++;
                    } else if (dazzleType == 1) {
                        String s = textSplit3.get(i);
                        int start = 0, end = 1;
                        // Type 1: one character per step, each with its own index, moving x by the
                        // measured width of the character.
                        for (; start < s.length(); end++) {
                            int p = Integer.parseInt(split[n]);
                            int color = colorArray[p];
                            textPaint.setColor(ContextCompat.getColor(mContext, color));
                            String ss = s.substring(start, end);
                            canvas.drawText(ss, x, baseline, textPaint);
                            x += textPaint.measureText(ss);
                            start = end;
                            n++;
                        }
                    } else if (dazzleType == 2) {
                        String s = textSplit3.get(i);
                        // Type 2 cuts the line into pairs: for "ABCDE" the chunks are AB, CD, then
                        // E, since end grows by 2, or by 1 when only one character is left.
                        int start = 0, end = s.length() < 2 ? s.length() : 2;
                        // An odd count means the previous line ended with half a pair, so the
                        // first character reuses that pair's color without reading an index, and
                        // pairing restarts at the second character. After "ABC", a line "DEF"
                        // draws D in C's color, then EF.
                        if (allN % 2 != 0) {
                            int p = lastColor;
                            int color = colorArray[p];
                            textPaint.setColor(ContextCompat.getColor(mContext, color));
                            String ss = s.substring(start, start + 1);
                            canvas.drawText(ss, x, baseline, textPaint);
                            x += textPaint.measureText(ss);
                            start++;
                            if (s.length() > 2) {
                                end = 3;
                            } else {
                                end = s.length();
                            }
                        }
                        for (; start < s.length(); end = end + 2 > s.length() ? end + 1 : end + 2) {
                            int p = Integer.parseInt(split[n]);
                            lastColor = p;
                            int color = colorArray[p];
                            textPaint.setColor(ContextCompat.getColor(mContext, color));
                            String ss = s.substring(start, end);
                            canvas.drawText(ss, x, baseline, textPaint);
                            x += textPaint.measureText(ss);
                            n++;
                            start = end;
                        }
                        // Only non-empty lines add to the parity count.
                        allN += s.length();
                    }
                }
                baseline += textHeight;
            }

        } else {

            // Generating path: for non-static types both buffers are rebuilt from scratch; for
            // type 0 they keep their earlier contents.
            if (dazzleType != 0) {
                dazzleBuffer.delete(0, dazzleBuffer.toString().length());
                dazzleTextBuffer.delete(0, dazzleTextBuffer.toString().length());
            }

            // No supplied list: colors come from randomColor, and each index is recorded as its
            // piece is drawn.
            if (historyColor.isEmpty()) {

                int n = 0;
                float vf = 0;
                if (vertical == 2 && !isMoreLine) {
                    vf = (getHeight() - (textSplit3.size() * textHeight)) / 2f;
                } else if (vertical == 3 && !isMoreLine) {
                    vf = getHeight() - (textSplit3.size() * textHeight) - 5;
                }
                baseline = vf + textHeight;
                for (int i = 0; i < textSplit3.size(); i++) {
                    float x;
                    if (horizontal == 1) {
                        x = 0;
                    } else if (horizontal == 2) {
                        x = (getWidth() / 2f) - ((textPaint.measureText(textSplit3.get(i))) / 2f);
                    } else if (horizontal == 3) {
                        x = getWidth() - textPaint.measureText(textSplit3.get(i));
                    } else {
                        x = 0;
                    }
                    if (textSplit3.get(i).replaceAll("\n", "").length() > 0) {
                        if (dazzleType == 0) {
                            canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                        } else if (dazzleType == 3) {
                            int c1 = randomColor();
                            int color = colorArray[c1];
                            textPaint.setColor(ContextCompat.getColor(mContext, color));
                            // A comma goes in only between entries, so neither buffer starts with
                            // one.
                            if (dazzleBuffer.toString().length() > 0) {
                                dazzleBuffer.append(",");
                            }
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(textSplit3.get(i));
                            dazzleBuffer.append(c1);
                            if (textSplit3.get(i).length() > 0) {
                                canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                            }
                        } else if (dazzleType == 1) {
                            String s = textSplit3.get(i);
                            int start = 0, end = 1;
                            for (; start < s.length(); end++) {
                                int c1 = randomColor();
                                int color = colorArray[c1];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(c1);
                                String ss = s.substring(start, end);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                start = end;
                            }
                        } else if (dazzleType == 2) {
                            String s = textSplit3.get(i);
                            int start = 0, end = s.length() < 2 ? s.length() : 2;
                            // Same pair carry-over as the replay path, with n as the character
                            // count and lastPosition as the carried color.
                            if (n % 2 != 0) {
                                int p = lastPosition;
                                int color = colorArray[p];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                String ss = s.substring(start, start + 1);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                start++;
                                if (s.length() > 2) {
                                    end = 3;
                                } else {
                                    end = s.length();
                                }
                            }
                            for (; start < s.length(); end = end + 2 > s.length() ? end + 1 : end + 2) {
                                int c1 = randomColor();
                                int color = colorArray[c1];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(c1);
                                String ss = s.substring(start, end);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                lastPosition = c1;
                                start = end;
                            }
                            n += s.length();
                        }
                    } else {
                        // An empty type 3 line still gets a newline entry in dazzleTextBuffer, so
                        // that list keeps one entry per line while dazzleBuffer skips the line.
                        if (dazzleType == 3) {
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append("\n");

                        }
                    }
                    baseline += textHeight;
                }

            } else {

                // Supplied list: colors are read from historyColor in draw order and copied into
                // dazzleBuffer, so later replays and getDazzleBuffer show the same pattern.
                String[] split;
                if (historyColor.indexOf(",") > 0) {
                    split = historyColor.split(",");
                } else {
                    split = new String[]{historyColor};
                }
                int alLn = 0, n = 0;
                float vf = 0;
                if (vertical == 2 && !isMoreLine) {
                    vf = (getHeight() - (textSplit3.size() * textHeight)) / 2f;
                } else if (vertical == 3 && !isMoreLine) {
                    vf = getHeight() - (textSplit3.size() * textHeight) - 5;
                }
                baseline = vf + textHeight;
                for (int i = 0; i < textSplit3.size(); i++) {
                    float x;
                    if (horizontal == 1) {
                        x = 0;
                    } else if (horizontal == 2) {
                        x = (getWidth() / 2f) - ((textPaint.measureText(textSplit3.get(i))) / 2f);
                    } else if (horizontal == 3) {
                        x = getWidth() - textPaint.measureText(textSplit3.get(i));
                    } else {
                        x = 0;
                    }
                    if (textSplit3.get(i).replaceAll("\n", "").length() > 0) {
                        if (dazzleType == 0) {
                            canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                        } else if (dazzleType == 3) {
                            int p = Integer.parseInt(split[n]);
                            int color = colorArray[p];
                            textPaint.setColor(ContextCompat.getColor(mContext, color));
                            if (dazzleBuffer.toString().length() > 0) {
                                dazzleBuffer.append(",");
                            }
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(textSplit3.get(i));
                            dazzleBuffer.append(p);
                            if (textSplit3.get(i).length() > 0) {
                                canvas.drawText(textSplit3.get(i), x, baseline, textPaint);
                            }
                            n++;
                        } else if (dazzleType == 1) {
                            String s = textSplit3.get(i);
                            int start = 0, end = 1;
                            for (; start < s.length(); end++) {
                                int p = Integer.parseInt(split[n]);
                                int color = colorArray[p];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(p);
                                String ss = s.substring(start, end);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                start = end;
                                n++;
                            }
                        } else if (dazzleType == 2) {
                            String s = textSplit3.get(i);
                            int start = 0, end = s.length() < 2 ? s.length() : 2;
                            if (alLn % 2 != 0) {
                                int p = lastPosition;
                                int color = colorArray[p];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                String ss = s.substring(start, start + 1);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                start++;
                                if (s.length() > 2) {
                                    end = 3;
                                } else {
                                    end = s.length();
                                }
                            }
                            for (; start < s.length(); end = end + 2 > s.length() ? end + 1 : end + 2) {
                                int p = Integer.parseInt(split[n]);
                                int color = colorArray[p];
                                textPaint.setColor(ContextCompat.getColor(mContext, color));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(p);
                                String ss = s.substring(start, end);
                                canvas.drawText(ss, x, baseline, textPaint);
                                x += textPaint.measureText(ss);
                                lastPosition = p;
                                n++;
                                start = end;
                            }
                            alLn += s.length();
                        }
                    } else {
                        if (dazzleType == 3) {
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append("\n");
                        }
                    }
                    baseline += textHeight;
                }

                // With canDraw false the list is kept and reused on every regeneration.
                if (canDraw) {
                    historyColor = "";
                }
            }

            // Record what was drawn, so the next draw of the same text replays instead of
            // regenerating.
            oldText = getText().toString();
            isUpdate = false;
        }
    }

    /**
     * 实现文本的分行。
     *
     * @param text     要绘制的文本。
     * @param paint    画笔
     * @param maxWidth 最大有效宽度。
     * @return 文本按照有效宽度分行后的字符串数组。
     */
    private String[] autoSplit(String text, Paint paint, float maxWidth) {
        // Greedy width-only split that ignores newlines: it grows end until the slice is wider
        // than maxWidth, then closes the line one character earlier. The array is sized as
        // ceil(total width / maxWidth).
        int length = text.length();
        float textWidth = paint.measureText(text);
        if (textWidth <= maxWidth) {
            return new String[]{text};
        }
        int start = 0, end = 1, i = 0;
        int lines = (int) Math.ceil(textWidth / maxWidth);
        String[] lineTexts = new String[lines];
        while (start < length) {
            if (paint.measureText(text, start, end) > maxWidth) {
                lineTexts[i++] = text.substring(start, end - 1);
                start = end - 1;
                end -= 1;
            }
            if (end == length) {
                lineTexts[i] = text.substring(start, end);
                break;
            }
            end += 1;
        }
        return lineTexts;
    }

    /**
     * 实现文本的分行。
     *
     * @param text     要绘制的文本。
     * @param paint    画笔
     * @param maxWidth 最大有效宽度。
     * @return 文本按照有效宽度及换行符分行后的字符串列表。
     */
    private List<String> autoSplit3(String text, Paint paint, float maxWidth) {
        int length = text.length();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = paint.measureText(text);
        List<String> list = new ArrayList<>();
        list.clear();
        int start = 0, end = 1;
        // A newline ends the current line and is dropped, so two newlines in a row give an empty
        // entry; width still forces breaks between newlines.
        if (text.contains("\n")) {
            while (start < length) {
                if (text.substring(start, end).contains("\n")) {
                    list.add(text.substring(start, end - 1));
                    start = end;
                } else if (paint.measureText(text, start, end) > maxWidth && end - start > 1) {
                    list.add(text.substring(start, end - 1));
                    start = end - 1;
                    end -= 1;
                } else if (end == length) {
                    list.add(text.substring(start, end));
                    break;
                }
                end += 1;
            }
        } else if (textWidth <= maxWidth) {
            list.add(text);
        } else {
            // With maxWidth 0, as before layout, each character lands on its own line.
            while (start < length) {
                if (paint.measureText(text, start, end) > maxWidth && end - start > 1) {
                    list.add(text.substring(start, end - 1));
                    start = end - 1;
                    end -= 1;
                } else if (end == length) {
                    list.add(text.substring(start, end));
                    break;
                }
                end += 1;
            }
        }

        return list;
    }

    /**
     * Bounds and previous result for randomColor; lastNumber persists between calls so that
     * consecutive picks differ.
     */
    int minNumber = 0;
    int maxNumber = 7;
    int lastNumber = -1;

    /**
     * Picks an index from nextInt(7), which the % 8 leaves unchanged, so the range is 0 to 6. It
     * never returns the same index twice in a row: a repeat moves up by one, or from 6 down to 5.
     * For example, a previous 3 and a new draw of 3 give 4.
     */
    private int randomColor() {
        int number = new Random().nextInt(maxNumber) % (maxNumber - minNumber + 1);
        if (lastNumber != number) {
            lastNumber = number;
        } else {
            if (number >= 0 && number <= 5) {
                lastNumber++;
            } else {
                lastNumber--;
            }

        }
        return lastNumber;
    }

    public int getDazzleType() {
        return dazzleType;
    }

    /**
     * Marks an update and redraws, so the next draw builds a new pattern for the new type.
     */
    public void setDazzleType(int dazzleType) {
        isUpdate = true;
        this.dazzleType = dazzleType;
        invalidate();
    }

    /**
     * Returns the live buffer that onDraw keeps rewriting, not a snapshot.
     */
    public StringBuffer getDazzleBuffer() {
        return dazzleBuffer;
    }

    /**
     * Stores a color list to replay on the next regenerating draw and marks an update; it does not
     * invalidate, so the list shows at the next redraw.
     */
    public void setDazzleBuffer(String s, boolean canDraw) {
        this.isUpdate = true;
        this.historyColor = s;
        this.canDraw = canDraw;
    }

    public void setUpdate(boolean update) {
        this.isUpdate = update;
    }

    public StringBuffer getDazzleTextBuffer() {
        return dazzleTextBuffer;
    }

    /**
     * Replaces the buffer's contents; the next regenerating type 3 draw rebuilds it.
     */
    public void setDazzleTextBuffer(String s) {
        this.dazzleTextBuffer.delete(0, this.dazzleTextBuffer.toString().length());
        this.dazzleTextBuffer.append(s);
    }

    /**
     * 获取水平对齐方式
     *
     * @return
     */
    public int getHorizontal() {
        return horizontal;
    }

    /**
     * 设置水平对齐方式
     *
     * @param horizontal
     */
    public void setHorizontal(int horizontal, boolean isRefresh) {
        // Changes only the position: isUpdate is not set, so a redraw of the same text replays the
        // same colors at the new alignment.
        this.horizontal = horizontal;
        if (isRefresh) {
            invalidate();
        }
    }

    /**
     * 设置垂直对齐方式
     *
     * @param vertical
     */
    public void setVertical(int vertical, boolean isRefresh) {
        // Like setHorizontal, this keeps the stored colors and moves only where the block is
        // drawn.
        this.vertical = vertical;
        if (isRefresh) {
            invalidate();
        }
    }

    /**
     * Takes effect at the next redraw, and changes spacing only when Constant reports a screen
     * height of 16.
     */
    public void setBlack(boolean black) {
        this.isBlack = black;
    }

    public void setLines(float lines) {
        this.lines = lines;
        LogUtils.e("-----最大行数" + lines);
    }
}
