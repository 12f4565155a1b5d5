package com.zalmevel.seconddev.cm.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * 查询条件里的日期分组：把分组值转为日期区间 [起, 止)，均为 yyyy-MM-dd，无界的一端为空串
 */
public class DateGroupUtil {

    /**
     * groupJson 为 JSON 数组：首项为分组（1 今天、2 本周、3 本月、4 本季、5 本年、6 指定区间，
     * 其后两项为起止日期，止日含当天），或直接是起止日期。无法解析时抛出异常。
     */
    public static String[] getDateGroupScope(String groupJson) {
        JSONArray array = JSON.parseArray(groupJson);
        // An empty array is treated like group 0, with no bounds.
        String first = array.isEmpty() ? "" : Util.null2String(array.get(0)).trim();
        LocalDate today = LocalDate.now();
        switch (first) {
            case "":
            case "0":
                return new String[]{"", ""};
            case "1":
                return range(today, today);
            case "2":
                // Weeks run Monday to Sunday within the current ISO week, so on a Sunday the start
                // is six days back.
                return range(today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.SUNDAY));
            case "3":
                return range(today.withDayOfMonth(1), today.with(TemporalAdjusters.lastDayOfMonth()));
            case "4":
                // This is the first month of the quarter. For May (5), (5-1)/3*3+1 = 4, so the
                // quarter runs from April 1 to June 30.
                LocalDate quarter = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
                return range(quarter, quarter.plusMonths(3).minusDays(1));
            case "5":
                return range(today.withDayOfYear(1), today.with(TemporalAdjusters.lastDayOfYear()));
            case "6":
                return bounds(array, 1);
            default:
                // Any other first item is taken as the start date itself, with the next item as
                // the end date.
                return bounds(array, 0);
        }
    }

    private static String[] range(LocalDate from, LocalDate to) {
        // One day is added to the end date, so the end is exclusive and callers should compare the
        // end with <.
        return new String[]{from.toString(), to.plusDays(1).toString()};
    }

    private static String[] bounds(JSONArray array, int start) {
        String from = array.size() > start ? Util.null2String(array.get(start)).trim() : "";
        String to = array.size() > start + 1 ? Util.null2String(array.get(start + 1)).trim() : "";
        // Dates must be yyyy-MM-dd. Any other form throws DateTimeParseException.
        return new String[]{from.isEmpty() ? "" : LocalDate.parse(from).toString(),
                to.isEmpty() ? "" : LocalDate.parse(to).plusDays(1).toString()};
    }
}
