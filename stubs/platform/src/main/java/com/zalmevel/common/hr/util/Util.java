// Stands in for the host platform.
package com.zalmevel.common.hr.util;

/**
 * Stand-in for the host platform: value conversions of the HR module.
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }
}
