/*
 * Static helpers convert between strings and java.time values using two fixed patterns, one for
 * the date only and one for date, hours and minutes. Two further methods build text from a
 * Calendar by hand without zero padding.
 */
package com.zalmevel.seconddev.customerservice.email;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Objects;

public class SecDateFormatUtils {

    public static final DateTimeFormatter FORMAT_HH_MM_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static final DateTimeFormatter FORMAT_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static String formatHHMM(LocalDateTime dateTime) {
        return FORMAT_HH_MM_PATTERN.format(dateTime);
    }

    public static String format(LocalDateTime dateTime) {
        return FORMAT_PATTERN.format(dateTime);
    }

    /**
     * The date-only pattern carries no time, so the parsed day is set to midnight. Text that
     * includes a time part fails to parse.
     */
    public static LocalDateTime parse(String date) {
        return LocalDate.parse(date, FORMAT_PATTERN).atStartOfDay();
    }

    public static LocalDateTime parseHHMM(String date) {
        return LocalDateTime.parse(date, FORMAT_HH_MM_PATTERN);
    }

    /**
     * Builds year-month-day hour:minute from the Calendar's fields without zero padding: day 5,
     * hour 9 and minute 7 print as 5, 9 and 7, not 05, 09 and 07. Calendar.MONTH counts from zero,
     * hence the +1 below. Returns an empty string for null.
     */
    public static String parse(Calendar instance) {
        if (Objects.isNull(instance)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        sb.append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(min);
        return sb.toString();
    }

    /**
     * Uses the same unpadded style for the time alone, so hour 9 and minute 7 give "9:7". Returns
     * an empty string for null.
     */
    public static String parseHHMM(Calendar instance) {
        if (Objects.isNull(instance)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        sb.append(hour).append(":").append(min);
        return sb.toString();
    }

}
