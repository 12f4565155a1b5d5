package com.zalmevel.seconddev.chapanda.beisen.util;

import org.springframework.stereotype.Component;

/**
 * Null-safe conversions of the values that the data service answers.
 */
@Component
public class CommonUtils {

    /** The text of o, or "" for null. */
    public static String null2String(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** The whole number that o holds, or -1 when it holds none. */
    public static int getIntValue(Object o) {
        try {
            // Numbers are truncated toward zero (2.9 gives 2). Text is trimmed (" 42 " gives 42),
            // while null, "" and "2.9" all give -1, as does a real -1.
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(null2String(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
