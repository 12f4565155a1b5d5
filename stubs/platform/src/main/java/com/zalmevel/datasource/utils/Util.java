package com.zalmevel.datasource.utils;

/**
 * Stand-in for the host platform: value conversion.
 */
public class Util {

    /** The number that the value's text holds, or -1 when it holds none. */
    public static long getLongValue(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
