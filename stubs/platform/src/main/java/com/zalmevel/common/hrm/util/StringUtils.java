// Stands in for the host platform.
package com.zalmevel.common.hrm.util;

/**
 * Stand-in for the host platform: string checks of the HR module.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
