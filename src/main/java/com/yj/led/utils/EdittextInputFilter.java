package com.yj.led.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdittextInputFilter implements InputFilter {
    Pattern pattern =  Pattern.compile("^[a-zA-Z0-9]\\W");
    Pattern nonBmpPattern = Pattern.compile("[^\\u0000-\\uFFFF]");
    //[emoji表情]
    Pattern emojiPattern = Pattern.compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\ud83e\\udc00-\\ud83e\\udfff]|"
            +"|[\\u2600-\\u27ff]");
    Pattern chineseCharPattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        pattern.matcher(source);
        Matcher nonBmpMatcher = nonBmpPattern.matcher(source);
        Matcher emojiMather = emojiPattern.matcher(source);
        Matcher chinesematcher = chineseCharPattern.matcher(source);
        if (source.toString().equals(" ") || source.toString().contentEquals("\n") || nonBmpMatcher.matches() || emojiMather.matches() || chinesematcher.matches()) {
            return "";
        }
        return null;
    }

}
