/*
 * A text view that wraps its text into lines itself and paints each line with drawText in one of
 * four color modes. onDraw splits the text with autoSplit3 and places the lines using the
 * horizontal and vertical settings. It then either replays the color indices stored in
 * dazzleBuffer, or picks new ones and writes them back into dazzleBuffer. New indices come from
 * randomColor, or from a list passed in through setDazzleBuffer. The setters raise isUpdate so the
 * next draw picks colors again instead of replaying the stored ones.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Colors are chosen by index into colorArray. The index lists kept in dazzleBuffer and
 * historyColor are what make a color layout repeatable across draws.
 */
public class MyTextView2 extends AppCompatTextView {
    private Context mContext;
    /**
     * Color mode read in onDraw: 0 uses the view's text color, 1 one color per character, 2 one
     * per pair of characters, 3 one per line. Any other value draws no text at all.
     */
    private int dazzleType = 0;
    /**
     * Stored and supplied indices point into this array. randomColor only returns 0 to 6, which
     * matches its seven entries.
     */
    private int[] colorArray = new int[]{
            R.color.borderRed,
            R.color.borderGreen,
            R.color.borderYellow,
            R.color.borderBlue,
            R.color.borderCyan,
            R.color.borderPurple,
            R.color.colorPrimary};
    /**
     * Comma-separated color indices in drawing order, one per colored segment (character, pair or
     * line, by mode), for example "3,0,5". A fresh draw fills it and a replay draw reads it back,
     * so both must walk the segments in the same order.
     */
    private StringBuffer dazzleBuffer = new StringBuffer();
    /**
     * Mode 3 only: the drawn lines joined by commas, with a blank line recorded as "\n". It runs
     * parallel to the per-line indices, except that blank lines get no index.
     */
    private StringBuffer dazzleTextBuffer = new StringBuffer();
    /**
     * Color index of the last pair drawn in mode 2 on the fresh paths. A line that begins mid-pair
     * paints its first character with it. It persists across draws.
     */
    private int lastPosition = -1;
    /**
     * Index list given through setDazzleBuffer. When it is not empty, a fresh draw uses it instead
     * of random colors.
     */
    private String historyColor = "";
    /**
     * When true, historyColor is cleared after one use, so later fresh draws go back to random
     * colors.
     */
    private boolean canDraw = false;
    private int horizontal = 1;//1 居左,2 居中,3 居右
    private int vertical = 0;//1 居上,2 居中,3 居下
    /**
     * True forces the next draw to pick colors again even if the text is unchanged. onDraw resets
     * it after every fresh draw.
     */
    private boolean isUpdate = false;
    /**
     * Text seen by the last fresh draw. A different current text also forces a fresh draw.
     */
    private String oldText = "";

    public MyTextView2(Context context) {
        super(context);
        // Kept for resolving the color resources in onDraw.
        this.mContext = context;
    }

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public MyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Three paths share the same layout code and differ only in where the color indices come from:
     * the replay path reads dazzleBuffer; the fresh path reads randomColor or historyColor and
     * rewrites dazzleBuffer. Each path walks lines, then segments, in the same order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Only mode 0 takes the view's text color; the other modes set the paint color per
        // segment.
        if (dazzleType == 0) {
            paint.setColor(getCurrentTextColor());
        }
        String currentStr = getText().toString();

        Rect rect = new Rect();
        paint.getTextBounds(currentStr, 0, currentStr.length(), rect);
        // Line height is the ink height of the whole text's bounds plus 0.5. It therefore depends
        // on which glyphs occur, not on font metrics.
        float lineSpace = 0.5f;

        float viewY = 0f;
        float lineHeight = rect.bottom - rect.top + lineSpace;

        // Breaks at newlines and wherever the next character would pass the view width; a blank
        // line comes back as an empty string.
        List<String> list = autoSplit3(currentStr, paint, getWidth());
        boolean crossScreen = false;
        // The height test counts lines by text size, not lineHeight. When the text is judged
        // taller than the view, the vertical setting is ignored and drawing starts at the top.
        if (list.size() * paint.getTextSize() > getHeight()) {
            crossScreen = true;
        }
        // Replay path: the text is the same and no setter asked for new colors, so the stored
        // indices are reused. Without this, every redraw would pick new random colors. The buffers
        // are only read here, never changed.
        if (!isUpdate && oldText.equals(getText().toString())) {
            // 文本未变化时，按上次记录的颜色重绘
            String[] arr = new String[1];
            // A single index has no comma, so it is wrapped in a one-element array. A comma is
            // only appended after content, so it is never the first character.
            if (dazzleBuffer.toString().indexOf(",") > 0) {
                arr = dazzleBuffer.toString().split(",");
            } else {
                arr[0] = dazzleBuffer.toString();
            }

            float viewXText = 0f;
            // Vertical 2 centres the block and 3 puts its bottom 5 pixels above the view's bottom;
            // other values leave it at the top. Example: height 100 and three lines of 20 give 20
            // for centring.
            if (vertical == 2 && !crossScreen) {
                viewY = (getHeight() - (lineHeight * list.size())) / 2;
            } else if (vertical == 3 && !crossScreen) {
                viewY = getHeight() - (lineHeight * list.size()) - 5;
            }
            // drawText takes a baseline y, so the first line is moved down one line height from
            // the block's top; in the example above it lands at 40.
            viewY += lineHeight;
            // colorIndex walks the stored list in order. temp counts the mode 2 characters drawn
            // so far so that pairs can span line breaks. lastColor carries an unfinished pair's
            // color into the next line.
            int colorIndex = 0;
            int temp = 0;
            int lastColor = 0;
            for (int i = 0; i < list.size(); i++) {
                viewXText = 0f;
                // Horizontal 1 and any unlisted value draw from x 0, 2 centres the line on the
                // width, and 3 ends it at the right edge.
                if (horizontal == 1) {
                } else if (horizontal == 2) {
                    viewXText = getWidth() / 2f - paint.measureText(list.get(i)) / 2;
                } else if (horizontal == 3) {
                    float viewX = 0f;
                    viewX = getWidth() - paint.measureText(list.get(i)) - viewX;
                    viewXText = viewX;
                }

                // Blank lines take no color index on any path, which keeps replay aligned with
                // what the fresh path recorded.
                if (list.get(i).replaceAll("\n", "").length() > 0) {
                    if (dazzleType == 0) {
                        canvas.drawText(list.get(i), viewXText, viewY, paint);
                    } else if (dazzleType == 3) {
                        int colorValue = Integer.parseInt(arr[colorIndex]);
                        paint.setColor(ContextCompat.getColor(mContext, colorArray[colorValue]));
                        if (list.get(i).length() > 0) {
                            canvas.drawText(list.get(i), viewXText, viewY, paint);
                        }
                        colorIndex++;
                    } else if (dazzleType == 1) {
                        // Each character is drawn alone and x advances by its measured width, so
                        // the characters sit where the whole line would have put them.
                        String str = list.get(i);
                        int start = 0;
                        int end = 1;
                        while (start < str.length()) {
                            int colorValue = Integer.parseInt(arr[colorIndex]);
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[colorValue]));
                            String subStr = str.substring(start, end);
                            canvas.drawText(subStr, viewXText, viewY, paint);
                            viewXText += paint.measureText(subStr);
                            colorIndex++;
                            start = end;
                            end++;
                        }
                    } else if (dazzleType == 2) {
                        // Characters are colored in pairs. When temp is odd, the line's first
                        // character completes the previous line's last pair and takes no index.
                        // Example: lines "ABC" and "DEF" draw AB with the first index, C with the
                        // second, D again with the second, and EF with the third.
                        String str = list.get(i);
                        int start = 0;
                        int end = 2;
                        if (end > str.length()) {
                            end = str.length();
                        }

                        if (temp % 2 != 0) {
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[lastColor]));
                            String subStr = str.substring(0, 1);
                            canvas.drawText(subStr, viewXText, viewY, paint);
                            viewXText += paint.measureText(subStr);
                            // Sets where the pair loop resumes after the borrowed character:
                            // characters 1 and 2, or only character 1 on a two-character line. A
                            // one-character line has nothing left.
                            if (str.length() > 2) {
                                start = 1;
                                end = 3;
                            } else if (str.length() > 1) {
                                start = 1;
                                end = 2;
                            } else {
                                start = 1;
                                end = 1;
                            }
                        }
                        // Each step draws start..end and then moves on two characters; when that
                        // passes the end, only the last character is left. Example: "ABCDE" gives
                        // AB, CD, E.
                        while (start < str.length()) {
                            lastColor = Integer.parseInt(arr[colorIndex]);
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[lastColor]));
                            String subStr = str.substring(start, end);
                            canvas.drawText(subStr, viewXText, viewY, paint);
                            viewXText += paint.measureText(subStr);
                            start = end;
                            end += 2;
                            if (end > str.length()) {
                                end = start + 1;
                            }
                            colorIndex++;
                        }
                        // The running total's parity decides whether the next line opens with a
                        // leftover character.
                        temp += str.length();
                    }
                }
                viewY += lineHeight;
            }
        } else {
            // Fresh path: clear both lists so they hold only what this draw writes; mode 0 appends
            // nothing to them.
            if (dazzleType != 0) {
                dazzleBuffer.delete(0, dazzleBuffer.toString().length());
                dazzleTextBuffer.delete(0, dazzleTextBuffer.toString().length());
            }
            // No list was supplied, so each color comes from randomColor and is appended to
            // dazzleBuffer as it is used.
            if (historyColor.isEmpty()) {
                float viewXText = 0f;
                if (vertical == 2 && !crossScreen) {
                    viewY = (getHeight() - (lineHeight * list.size())) / 2;
                } else if (vertical == 3 && !crossScreen) {
                    viewY = getHeight() - (lineHeight * list.size()) - 5;
                }
                viewY += lineHeight;
                int temp = 0;
                for (int i = 0; i < list.size(); i++) {
                    viewXText = 0f;
                    if (horizontal == 1) {
                    } else if (horizontal == 2) {
                        viewXText = getWidth() / 2f - paint.measureText(list.get(i)) / 2;
                    } else if (horizontal == 3) {
                        float viewX = 0f;
                        viewX = getWidth() - paint.measureText(list.get(i)) - viewX;
                        viewXText = viewX;
                    }

                    if (list.get(i).replaceAll("\n", "").length() > 0) {
                        if (dazzleType == 0) {
                            canvas.drawText(list.get(i), viewXText, viewY, paint);
                        } else if (dazzleType == 3) {
                            // Each non-blank line gets one index, and its text goes to
                            // dazzleTextBuffer in the same order.
                            int randomValue = randomColor();
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                            if (dazzleBuffer.toString().length() > 0) {
                                dazzleBuffer.append(",");
                            }
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(list.get(i));
                            dazzleBuffer.append(randomValue);
                            if (list.get(i).length() > 0) {
                                canvas.drawText(list.get(i), viewXText, viewY, paint);
                            }
                        } else if (dazzleType == 1) {
                            String str = list.get(i);
                            int start = 0;
                            int end = 1;
                            while (start < str.length()) {
                                int randomValue = randomColor();
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(randomValue);
                                String subStr = str.substring(start, end);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                start = end;
                                end++;
                            }
                        } else if (dazzleType == 2) {
                            String str = list.get(i);
                            int start = 0;
                            int end = 2;
                            if (end > str.length()) {
                                end = str.length();
                            }

                            if (temp % 2 != 0) {
                                // The carried color comes from the lastPosition field, set by the
                                // loop below on the previous line.
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[lastPosition]));
                                String subStr = str.substring(0, 1);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                if (str.length() > 2) {
                                    start = 1;
                                    end = 3;
                                } else if (str.length() > 1) {
                                    start = 1;
                                    end = 2;
                                } else {
                                    start = 1;
                                    end = 1;
                                }
                            }
                            while (start < str.length()) {
                                int randomValue = randomColor();
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(randomValue);
                                String subStr = str.substring(start, end);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                start = end;
                                end += 2;
                                if (end > str.length()) {
                                    end = start + 1;
                                }
                                lastPosition = randomValue;
                            }
                            temp += str.length();
                        }
                    } else {
                        // A blank line is kept in dazzleTextBuffer as "\n" but adds no color
                        // index.
                        if (dazzleType == 3) {
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append("\n");
                        }
                    }
                    viewY += lineHeight;

                }
            } else {
                // Supplied-list path: the same drawing as above, but each index is read in order
                // from historyColor and copied into dazzleBuffer, so a later replay repeats it.
                String[] arr = new String[1];
                if (historyColor.indexOf(",") > 0) {
                    arr = historyColor.split(",");
                } else {
                    arr[0] = historyColor;
                }

                int colorIndex = 0;
                int temp = 0;

                float viewXText = 0f;
                if (vertical == 2 && !crossScreen) {
                    viewY = (getHeight() - (lineHeight * list.size())) / 2;
                } else if (vertical == 3 && !crossScreen) {
                    viewY = getHeight() - (lineHeight * list.size()) - 5;
                }
                viewY += lineHeight;
                for (int i = 0; i < list.size(); i++) {
                    viewXText = 0f;
                    if (horizontal == 1) {
                    } else if (horizontal == 2) {
                        viewXText = getWidth() / 2f - paint.measureText(list.get(i)) / 2;
                    } else if (horizontal == 3) {
                        float viewX = getWidth();
                        viewX = viewX - paint.measureText(list.get(i));
                        viewXText = viewX;
                    }

                    if (list.get(i).replaceAll("\n", "").length() > 0) {
                        if (dazzleType == 0) {
                            canvas.drawText(list.get(i), viewXText, viewY, paint);
                        } else if (dazzleType == 3) {
                            int randomValue = Integer.parseInt(arr[colorIndex]);
                            paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                            if (dazzleBuffer.toString().length() > 0) {
                                dazzleBuffer.append(",");
                            }
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append(list.get(i));
                            dazzleBuffer.append(randomValue);
                            if (list.get(i).length() > 0) {
                                canvas.drawText(list.get(i), viewXText, viewY, paint);
                            }
                            colorIndex++;
                        } else if (dazzleType == 1) {
                            String str = list.get(i);
                            int start = 0;
                            int end = 1;
                            while (start < str.length()) {
                                int randomValue = Integer.parseInt(arr[colorIndex]);
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(randomValue);
                                String subStr = str.substring(start, end);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                start = end;
                                end++;
                                colorIndex++;
                            }
                        } else if (dazzleType == 2) {
                            String str = list.get(i);
                            int start = 0;
                            int end = 2;
                            if (end > str.length()) {
                                end = str.length();
                            }

                            if (temp % 2 != 0) {
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[lastPosition]));
                                String subStr = str.substring(0, 1);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                if (str.length() > 2) {
                                    start = 1;
                                    end = 3;
                                } else if (str.length() > 1) {
                                    start = 1;
                                    end = 2;
                                } else {
                                    start = 1;
                                    end = 1;
                                }
                            }
                            while (start < str.length()) {
                                int randomValue = Integer.parseInt(arr[colorIndex]);
                                paint.setColor(ContextCompat.getColor(mContext, colorArray[randomValue]));
                                if (dazzleBuffer.toString().length() > 0) {
                                    dazzleBuffer.append(",");
                                }
                                dazzleBuffer.append(randomValue);
                                String subStr = str.substring(start, end);
                                canvas.drawText(subStr, viewXText, viewY, paint);
                                viewXText += paint.measureText(subStr);
                                start = end;
                                end += 2;
                                if (end > str.length()) {
                                    end = start + 1;
                                }
                                lastPosition = randomValue;
                                colorIndex++;
                            }
                            temp += str.length();
                        }
                    } else {
                        if (dazzleType == 3) {
                            if (dazzleTextBuffer.toString().length() > 0) {
                                dazzleTextBuffer.append(",");
                            }
                            dazzleTextBuffer.append("\n");
                        }
                    }
                    viewY += lineHeight;
                }
                // With canDraw set, the supplied list serves this draw only; otherwise every fresh
                // draw uses it again.
                if (canDraw) {
                    historyColor = "";
                }
            }
            // Recording the text and clearing the flag makes the next draw of the same text take
            // the replay path.
            oldText = getText().toString();
            isUpdate = false;
        }
    }

    /**
     * Greedy split into an array of ceil(textWidth / width) entries. When start..end gets too
     * wide, the line ends one character earlier and that character starts the next. Example with
     * characters 5 wide and width 10: "ABCD" gives n 2, ABC measures 15 so AB is cut, and CD
     * measures exactly 10 and ends the text.
     */
    private String[] autoSplit(String text, Paint p, float width) {
        int length = text.length();
        float textWidth = p.measureText(text);
        if (textWidth <= width) {
            return new String[]{text};
        }
        int start = 0, end = 1, i = 0, n = (int) Math.ceil(textWidth / width);
        String[] lines = new String[n];
        while (start < length) {
            if (p.measureText(text, start, end) > width) { //文本宽度超出控件宽度时
                lines[i++] = text.substring(start, end - 1);
                end--;
                start = end;
            }
            if (end == length) { //不足一行的文本
                lines[i++] = text.substring(start, end);
                break;
            }
            end += 1;
        }
        return lines;
    }

    /**
     * Like autoSplit3, but a line counts as one pixel wider than measured, so text that exactly
     * fills the width still wraps. An overflowing character always moves to the next line. A
     * trailing newline here adds an empty final line, because the end check follows the newline
     * branch directly.
     */
    private List<String> autoSplit2(String text, Paint p, float width) {
        int length = text.length();
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        float textWidth = p.measureText(text);
        List<String> lines = new ArrayList<>();
        lines.clear();

        if (text.contains("\n")) {
            int start = 0, end = 1;
            while (start < length) {
                String subString = text.substring(start, end);
                if (subString.contains("\n")) {
                    lines.add(text.substring(start, end - 1));
                    start = end;
                } else if ((p.measureText(text, start, end) + 1) > width) { //文本宽度超出控件宽度时
                    lines.add(text.substring(start, end - 1));
                    end--;
                    start = end;
                }
                if (end == length) { //不足一行的文本
                    lines.add(text.substring(start, end));
                    break;
                }
                end++;
            }
            return lines;
        }

        if ((textWidth + 1) <= width) {
            lines.add(text);
            return lines;
        }

        int start = 0, end = 1;
        while (start < length) {
            if ((p.measureText(text, start, end) + 1) > width) { //文本宽度超出控件宽度时
                lines.add(text.substring(start, end - 1));
                end--;
                start = end;
            }
            if (end == length) { //不足一行的文本
                lines.add(text.substring(start, end));
                break;
            }
            end++;
        }
        return lines;
    }

    /**
     * Splits text into lines no wider than width, breaking after each newline and before the
     * character that would overflow.
     */
    private List<String> autoSplit3(String text, Paint p, float width) {
        int length = text.length();
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        float textWidth = p.measureText(text);
        List<String> lines = new ArrayList<>();
        lines.clear();

        if (text.contains("\n")) {
            int start = 0, end = 1;
            while (start < length) {
                String subString = text.substring(start, end);
                // Substrings grow one character at a time, so a newline is always their last
                // character. The text before it becomes a line and the newline itself is dropped.
                // Example: "A\n\nB" gives A, an empty line, and B.
                if (subString.contains("\n")) {
                    lines.add(text.substring(start, end - 1));
                    start = end;
                } else if (p.measureText(text, start, end) > width) { //文本宽度超出控件宽度时
                    // The character that overflows is left out and starts the next line, unless it
                    // is alone on the line.
                    if (end - 1 > start) { end--; }
                    // Keeping a lone over-wide character on its own line means start always
                    // advances, so the loop ends even when one character is wider than the view.
                    lines.add(text.substring(start, end));
                    start = end;
                } else if (end == length) { //不足一行的文本
                    lines.add(text.substring(start, end));
                    return lines;
                }
                // After a break, end equals start, so this makes the next line begin with one
                // character.
                end++;
            }
            return lines;
        }

        // Text without newlines that fits comes back as one line; an empty string comes back as
        // one empty line.
        if ((textWidth) <= width) {
            lines.add(text);
            return lines;
        }

        // Same greedy scan without newline handling. Example with characters 5 wide and width 12:
        // ABC measures 15, so AB is a line and C starts the next.
        int start = 0, end = 1;
        while (start < length) {
            if ((p.measureText(text, start, end)) > width) { //文本宽度超出控件宽度时
                if (end - 1 > start) { end--; }
                lines.add(text.substring(start, end));
                start = end;
            } else if (end == length) { //不足一行的文本
                lines.add(text.substring(start, end));
                return lines;
            }
            end++;
        }
        return lines;
    }

    /**
     * Returns an index from 0 to 6: nextInt(7) is already below 8, so the modulo leaves it
     * unchanged. If it equals the previous result, the next index up is used, or 5 after 6. Two
     * calls in a row therefore never return the same index; for example, previous 3 and drawn 3
     * returns 4.
     */
    private int randomColor() {
        Random rand = new Random();
        int result = rand.nextInt(maxNumber) % (maxNumber - minNumber + 1);

        // 与上一次相同时改用相邻的颜色，避免连续重复
        if (lastNumber != result) {
            lastNumber = result;
        } else {
            if (result >= 0 && result <= 5) {
                lastNumber++;
            } else {
                lastNumber--;
            }
        }
        return lastNumber;
    }

    /**
     * State for randomColor. lastNumber starts at -1, which no draw can equal, so the first call
     * is never adjusted.
     */
    int minNumber = 0;
    int maxNumber = 7;
    int lastNumber = -1;

    public int getDazzleType() {
        return dazzleType;
    }

    /**
     * Raising isUpdate and invalidating makes the new mode pick fresh colors rather than replay
     * indices recorded for the old one.
     */
    public void setDazzleType(int dazzleType) {
        isUpdate = true;
        this.dazzleType = dazzleType;
        invalidate();
    }

    /**
     * Returns the field itself, so the caller sees whatever the latest fresh draw writes.
     */
    public StringBuffer getDazzleBuffer() {
        return dazzleBuffer;
    }

    /**
     * Despite the parameter name, the list goes into historyColor for the next fresh draw. No
     * invalidate is called, so it takes effect on the next draw started elsewhere.
     */
    public void setDazzleBuffer(String dazzleBuffer, boolean canDraw) {
        isUpdate = true;
        this.historyColor = dazzleBuffer;
        this.canDraw = canDraw;
    }

    /**
     * Lets a caller force (true) or cancel (false) a new color pick on the next draw.
     */
    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public StringBuffer getDazzleTextBuffer() {
        return dazzleTextBuffer;
    }

    /**
     * Replaces the contents in place, so a reference from getDazzleTextBuffer sees the new text.
     * The next fresh draw in a non-zero mode clears it again.
     */
    public void setDazzleTextBuffer(String dazzleTextBuffer) {
        this.dazzleTextBuffer.delete(0, this.dazzleTextBuffer.toString().length());
        this.dazzleTextBuffer.append(dazzleTextBuffer);
    }

    public int getHorizontal() {
        return horizontal;
    }

    /**
     * Read at draw time; passing false delays the visible change until the next redraw. isUpdate
     * is left alone, so the stored colors replay at the new position.
     */
    public void setHorizontal(int horizontal, boolean isInvalidate) {
        this.horizontal = horizontal;
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * Same as setHorizontal: colors are kept and only the block's vertical placement changes.
     */
    public void setVertical(int vertical, boolean isInvalidate) {
        this.vertical = vertical;
        if (isInvalidate) {
            invalidate();
        }
    }
}
