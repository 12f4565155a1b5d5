/*
 * Static helpers that treat null, blank and the text "null" as empty, parse numbers with a
 * fallback instead of throwing, round decimals and subtract HH:mm clock times.
 */
package com.zalmevel.seconddev.cm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串与数值的判断和转换
 */
public class StringUtil {

    /** null 转为空串 */
    public static String vString(Object s) {
        return s == null ? "" : s.toString();
    }

    /** 任一参数为 null、空白或文本 "null"（调用方常以 obj + "" 传入）即为真 */
    public static boolean isNull(String... values) {
        for (String v : values) {
            // Each argument is checked on its own, so isNull("a", "") is true; called with no
            // arguments the loop does nothing and the result is false.
            if (v == null || v.trim().isEmpty() || "null".equalsIgnoreCase(v.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }

    /** 非 null、非空白、也不是文本 "null" */
    public static boolean isNotNullAndEmpty(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equalsIgnoreCase(s.trim());
    }

    public static int parseToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            // Null input (trim throws) and non-numeric text both give 0, and "12.5" gives 0 as
            // well.
            return 0;
        }
    }

    /** "12.0" -> "12"；不是数字时取 def */
    public static String doubleStringToInt(String s, int def) {
        try {
            // The cast truncates toward zero: "12.9" gives "12" and "-3.7" gives "-3".
            return String.valueOf((int) Double.parseDouble(s.trim()));
        } catch (Exception e) {
            return String.valueOf(def);
        }
    }

    /** 四舍五入保留 scale 位小数 */
    public static double round(double v, int scale) {
        // Going through Double.toString avoids the exact binary value of the double, so
        // round(2.675, 2) gives 2.68 and not 2.67.
        return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 两个 HH:mm 时间之差，结果为 HH:mm */
    public static String subTime(String endTime, String startTime) {
        int minutes = toMinutes(endTime) - toMinutes(startTime);
        // Example: 18:30 minus 09:45 is 1110 - 585 = 525 minutes, which prints as "08:45".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static int toMinutes(String hhmm) {
        String[] v = vString(hhmm).split(":");
        // A missing or unparsable minutes part counts as 0, so "9" is 540 minutes and null is 0.
        return parseToInt(v[0]) * 60 + (v.length > 1 ? parseToInt(v[1]) : 0);
    }
}
