package com.zalmevel.seconddev.portal.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 日期工具: dates are written yyyy-MM-dd.
 */
public class DateUtil {

    /**
     * Formatters are immutable and can be shared across threads.
     */
    private static final DateTimeFormatter YEAR_MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    private static final DateTimeFormatter YEAR_MONTH_ZH = DateTimeFormatter.ofPattern("yyyy年MM月");

    public static LocalDate toLocalDate(Date date) {
        // Uses the server's default zone, so near midnight the day can differ from the user's.
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDate parseDate(String date) {
        // Accepts only yyyy-MM-dd; other text throws DateTimeParseException, and null throws too.
        return LocalDate.parse(date);
    }

    public static String formatDate(LocalDate date) {
        return date.toString();
    }

    /** The days from start to end (negative when end comes first). */
    public static long daysBetween(String start, String end) {
        return ChronoUnit.DAYS.between(parseDate(start), parseDate(end));
    }

    public static String getCurrentDateStr() {
        return formatDate(LocalDate.now());
    }

    public static String getCurrentYearStr() {
        return String.valueOf(LocalDate.now().getYear());
    }

    public static String getFirstDayOfMonth() {
        return getFirstDayOfMonthStr(getCurrentDateStr());
    }

    public static String getLastDayOfMonth() {
        // Zero months back means this month's own last day: 2024-02-10 gives 2024-02-29.
        return getLastDayOfPreviousMonthStr(getCurrentDateStr(), 0);
    }

    public static String getFirstDayOfMonthStr(String date) {
        return formatDate(parseDate(date).withDayOfMonth(1));
    }

    public static String getFirstDayOfYearStr() {
        return getFirstDayOfYearStr(getCurrentDateStr());
    }

    public static String getFirstDayOfYearStr(String date) {
        return formatDate(parseDate(date).withDayOfYear(1));
    }

    /** The first day of the month before the date's. */
    public static String getFirstDayOfPreviousMonthStr(String date) {
        return getFirstDayOfPreviousMonthStr(date, 1);
    }

    /** The first day of the month that lies the given number of months before the date's. */
    public static String getFirstDayOfPreviousMonthStr(String date, int months) {
        // 2024-03-31 with 1 gives 2024-02-01; the day is set after the shift, so short months
        // don't matter.
        return formatDate(parseDate(date).minusMonths(months).withDayOfMonth(1));
    }

    /** The last day of the month before the date's. */
    public static String getLastDayOfPreviousMonthStr(String date) {
        return getLastDayOfPreviousMonthStr(date, 1);
    }

    /** The last day of the month that lies the given number of months before the date's (0: its own). */
    public static String getLastDayOfPreviousMonthStr(String date, int months) {
        LocalDate month = parseDate(date).minusMonths(months);
        // minusMonths clamps the day first (2024-03-31 minus 1 is 2024-02-29), then the month's
        // length sets the end.
        return formatDate(month.withDayOfMonth(month.lengthOfMonth()));
    }

    /** 2024-03-15 gives 2024-03. */
    public static String formatToYearMonth(String date) {
        return parseDate(date).format(YEAR_MONTH);
    }

    /** 2024-03-15 gives 2024年03月. */
    public static String formatToYearMonth_ZH(String date) {
        return formatToYearMonth_ZH(parseDate(date));
    }

    public static String formatToYearMonth_ZH(LocalDate date) {
        return date.format(YEAR_MONTH_ZH);
    }
}
