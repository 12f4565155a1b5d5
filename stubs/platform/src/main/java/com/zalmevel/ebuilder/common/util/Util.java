package com.zalmevel.ebuilder.common.util;

/**
 * Stand-in for the host platform: value conversion.
 */
public class Util {

    /** The number that the text holds, or -1 when it holds none. */
    public static long getLongValue(String value) {
        return com.zalmevel.datasource.utils.Util.getLongValue(value);
    }
}
