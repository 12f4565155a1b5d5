/*
 * Formats the current date and time with fixed patterns and does arithmetic on yyyy-MM-dd and
 * yyyy-MM-dd HH:mm:ss text. Every call builds its own SimpleDateFormat, so no formatter is shared
 * between calls. Parsing goes through getString2Date, and the methods built on it turn a parse
 * failure into an empty string or -1 instead of an exception.
 */
package com.zalmevel.seconddev.cm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 当前日期时间的文本，以及日期、时间的加减与间隔
 */
public class TimeUtil {

    private static final String DATE = "yyyy-MM-dd";

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** yyyy-MM-dd */
    public static String getCurrentDateString() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    /** HH:mm:ss */
    public static String getOnlyCurrentTimeString() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** 本年第一天 yyyy-01-01 */
    public static String getFirstDayOfTheYear() {
        // Builds the text from the calendar year alone, without a formatter.
        return Calendar.getInstance().get(Calendar.YEAR) + "-01-01";
    }

    public static Date getString2Date(String date, String pattern) {
        try {
            // A ParseException gives null, but a null date or pattern throws instead. The
            // formatter is lenient by default, so out-of-range fields roll over; a month of 13,
            // for example, moves into the next year.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 日期加天数，格式 yyyy-MM-dd；日期无法解析时返回空串 */
    public static String dateAdd(String date, int days) {
        Date d = getString2Date(date, DATE);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar.add carries into month and year, so one day added to a month's last day gives
        // the first of the next month; negative days go backwards.
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(DATE).format(c.getTime());
    }

    /** 时间加秒数，格式 yyyy-MM-dd HH:mm:ss；无法解析时返回空串 */
    public static String timeAdd(String time, int seconds) {
        Date d = getString2Date(time, DATE_TIME);
        if (d == null) {
            return "";
        }
        // Multiplying by 1000L keeps the product in long, so large second counts do not overflow
        // int.
        return new SimpleDateFormat(DATE_TIME).format(new Date(d.getTime() + seconds * 1000L));
    }

    /** 从 from 到 to 的天数；无法解析时为 -1 */
    public static int dateInterval(String from, String to) {
        Date f = getString2Date(from, DATE);
        Date t = getString2Date(to, DATE);
        if (f == null || t == null) {
            return -1;
        }
        // Dividing by 86400000.0 and rounding absorbs the hour gained or lost at a daylight-saving
        // change, so a 23-hour or a 25-hour day still counts as 1.
        return (int) Math.round((t.getTime() - f.getTime()) / 86400000.0);
    }

    /** 从 from 到 to 的秒数；无法解析时为 -1 */
    public static long timeInterval(String from, String to) {
        Date f = getString2Date(from, DATE_TIME);
        Date t = getString2Date(to, DATE_TIME);
        if (f == null || t == null) {
            return -1;
        }
        // The result is negative when to is earlier than from.
        return (t.getTime() - f.getTime()) / 1000;
    }
}
