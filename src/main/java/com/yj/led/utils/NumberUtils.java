/*
 * Rounds a float to at most one decimal digit by formatting it as text and parsing it back.
 */
package com.yj.led.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {
    /**
     * 保留一位小数点
     */
    public static float formatNumber(float number) {
        NumberFormat formater = null;

        // Locale.US fixes the decimal separator as a dot, which Float.parseFloat needs.
        formater = NumberFormat.getNumberInstance(Locale.US);
        formater.setMaximumFractionDigits(1);//设置（保留小数的）最大位数
        // 结果要再解析为float，不能带千位分隔符
        formater.setGroupingUsed(false);
      String value=formater.format(number);

        return Float.parseFloat(value);
    }
}
