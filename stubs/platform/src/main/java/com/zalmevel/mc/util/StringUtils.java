// Stands in for the host platform.
package com.zalmevel.mc.util;

/**
 * Stand-in for the host platform: string helpers of the message center.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
