package com.zalmevel.ebuilder.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the host platform: today's date and the time now, as text.
 */
public class DateUtil {

    /** yyyy-MM-dd */
    public static String getCurrDate() {
        return now("yyyy-MM-dd");
    }

    /** yyyy-MM-dd */
    public static String getCurrentDate() {
        return getCurrDate();
    }

    /** HH:mm:ss */
    public static String getCurrTime() {
        return now("HH:mm:ss");
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrDateTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy */
    public static String getCurrentYear() {
        return now("yyyy");
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }
}
