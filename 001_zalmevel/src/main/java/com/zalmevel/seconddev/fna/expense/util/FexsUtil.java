/*
 * Static helpers for the expense customizations. The lenient converters turn any object into a
 * string, number, boolean, integer or long and fall back to a default instead of throwing. Around
 * them sit a code/msg result map, current date and year strings, yyyy-MM-dd parsing and comparison
 * built on stringToDate, SQL literal quoting, an MD5 hex digest, list reshaping helpers, and a
 * builder for one row of field DTOs in the cost log form. The class holds no state, and each date
 * formatter is created inside the call that uses it.
 */
package com.zalmevel.seconddev.fna.expense.util;

import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqDetailDto;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 报销二开通用工具：取值转换、返回结果、日期与 SQL 拼接辅助
 */
public class FexsUtil {

    /**
     * A null value gives the empty string; anything else goes through String.valueOf.
     */
    public static String getString(Object value) {
        return getString(value, "");
    }

    public static String getString(Object value, String def) {
        try {
            // String.valueOf on a non-null value calls its toString, and if that throws, def is
            // returned.
            return value == null ? def : String.valueOf(value);
        } catch (Exception e) {
            return def;
        }
    }

    public static BigDecimal getBigDecimal(Object value) {
        return getBigDecimal(value, BigDecimal.ZERO);
    }

    public static BigDecimal getBigDecimal(Object value, BigDecimal def) {
        try {
            // The text is trimmed before parsing, so " 12.50 " parses to 12.50. Text such as "abc"
            // or "" returns def, which is ZERO in the one-argument form, so a blank amount counts
            // as zero.
            return value == null ? def : new BigDecimal(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBool(Object value) {
        return getBool(value, false);
    }

    public static boolean getBool(Object value, boolean def) {
        try {
            // Boolean.valueOf is true only for "true" in any case. "1" or "yes" give false, not
            // def, because they parse without error.
            return value == null ? def : Boolean.valueOf(String.valueOf(value)).booleanValue();
        } catch (Exception e) {
            return def;
        }
    }

    public static Integer getInteger(Object value) {
        // The default here is null, so callers must null-check. Text like "1.5" or a number beyond
        // the int range also yields null.
        return getInteger(value, null);
    }

    public static Integer getInteger(Object value, Integer def) {
        try {
            return value == null ? def : Integer.valueOf(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static Long getLong(Object value) {
        return getLong(value, null);
    }

    public static Long getLong(Object value, Long def) {
        try {
            // Same rules as getInteger, but with the long range; for example "  42 " gives 42L.
            return value == null ? def : Long.valueOf(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 接口返回：code 0 成功，-1 失败
     */
    public static Map<String, Object> putReturnMap(int code, String msg) {
        // The result is a HashMap, so key order is not kept, and code is stored as a boxed
        // Integer.
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("code", code);
        returnMap.put("msg", msg);
        return returnMap;
    }

    /**
     * 当前时间：1 yyyy-MM-dd，2 yyyy-MM-dd HH:mm:ss，3 yyyy-MM-dd-HH-mm-ss
     */
    public static String date(int type) {
        SimpleDateFormat format = null;
        if (type == 1) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        } else if (type == 2) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if (type == 3) {
            format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        }
        // Each call builds its own SimpleDateFormat in the JVM default time zone, so no formatter
        // instance is shared between calls.
        return format.format(new Date());
    }

    /**
     * SQL 字符串常量：加单引号，内部的单引号与反斜杠转义
     */
    public static String getQuoStr(String value) {
        // Backslashes are doubled and every single quote is doubled. For example O'Brien\ becomes
        // 'O''Brien\\'. A null value becomes the empty literal ''.
        return "'" + getString(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    public static String MD5(String value) {
        try {
            // Hashes the UTF-8 bytes of getString(value), so a null input is hashed as empty text
            // rather than throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(getString(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two lowercase hex digits, negative bytes included, so
                // the result is always 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked exception is only rewrapped as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 按日期（yyyy-MM-dd，只取前10位）比较：小于返回负数，等于0，大于正数
     */
    public static int compareDate(String date1, String date2) {
        Date d1 = stringToDate(date1);
        Date d2 = stringToDate(date2);
        // If either side cannot be parsed, the result is 0, so an invalid date compares as equal
        // to any date.
        if (d1 == null || d2 == null) {
            return 0;
        }
        return d1.compareTo(d2);
    }

    public static String getCurrentDateString() {
        return date(1);
    }

    public static String getCurrentYear() {
        // Read from a Calendar in the JVM default time zone and locale.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String getYearFirstDay() {
        // Built as text, for example "2024-01-01"; no date object is involved.
        return getCurrentYear() + "-01-01";
    }

    public static String getYearEnd() {
        return getCurrentYear() + "-12-31";
    }

    /**
     * 毫秒时间戳转 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateToString(Long time) {
        // Formats in the JVM default time zone; a null timestamp gives the empty string.
        return time == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * yyyy-MM-dd 转毫秒时间戳
     */
    public static long getTimeStampByDateStr(String dateStr) {
        Date date = stringToDate(dateStr);
        // Unparseable input gives 0L. Otherwise the result is the millis of local midnight of that
        // day.
        return date == null ? 0L : date.getTime();
    }

    /**
     * yyyy-MM-dd（只取前10位）转日期，无法解析返回 null
     */
    public static Date stringToDate(String dateStr) {
        String value = getString(dateStr).trim();
        // Text shorter than 10 characters cannot hold yyyy-MM-dd, so it is rejected before
        // parsing.
        if (value.length() < 10) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects values such as 2024-02-30 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            // Only the first 10 characters are parsed, so "2024-05-06 07:08:09" gives 2024-05-06
            // and the time part is ignored.
            return format.parse(value.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 两个日期之间的月数，起止月份都计入：2024-06-15 至 2024-12-31 为 7 个月；任一日期为空返回 0
     */
    public static int getMonths(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        // Days are ignored and Calendar.MONTH is zero-based, but both months are offset alike. For
        // 2023-11 to 2024-02: 1*12 + 1 - 10 + 1 = 4. An end month before the start month gives 0
        // or less, for example 2024-05 to 2024-03 gives -1.
        return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
    }

    /**
     * 列名统一转小写
     */
    public static List<Map<String, Object>> keyToLowerCase(List<Map<String, Object>> list) {
        // Always returns a new list, and a null input gives an empty one. Each row is copied into
        // a LinkedHashMap, so column order is kept.
        List<Map<String, Object>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Map<String, Object> row : list) {
            Map<String, Object> lower = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                // Locale.ROOT keeps lower-casing independent of the server locale. Two keys that
                // differ only in case collide, and the later one wins.
                lower.put(entry.getKey() == null ? null : entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
            }
            result.add(lower);
        }
        return result;
    }

    /**
     * 按 size 条一组拆分
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        // Walks the list in steps of size. For 5 items and size 2 the slices are [0,2), [2,4) and
        // [4,5). Each slice is copied, so the chunks do not depend on the source list.
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }

    /**
     * "1,2,3" 转 Long 列表，空段跳过
     */
    public static List<Long> splitToLongList(String value, String separator) {
        List<Long> result = new ArrayList<>();
        // split takes a regular expression, so a separator like "|" or "." must be escaped by the
        // caller. "1,,2, " gives [1, 2] because blank parts are skipped, while a non-numeric part
        // makes Long.valueOf throw.
        for (String part : getString(value).split(separator)) {
            if (!part.trim().isEmpty()) {
                result.add(Long.valueOf(part.trim()));
            }
        }
        return result;
    }

    /**
     * 员工活动费用操作记录（uf_yghdxfjl）一行：人员、金额变动、流程数据id、操作动作（0冻结 1解冻 2释放）、是否已退费、年度
     */
    public static List<EBDataReqDetailDto> getCostLog(String ry, String jebd, int operate, String mainId, Map<String, String> ebFieldMap, String sfysf) {
        // operate 1 maps to "1", operate 2 to "2", and any other value, 0 included, maps to "0".
        String czdz = "0";
        switch (operate) {
            case 1:
                czdz = "1";
                break;
            case 2:
                czdz = "2";
                break;
            default:
                break;
        }
        List<EBDataReqDetailDto> row = new ArrayList<>();
        // ebFieldMap turns the logical keys into the form's field ids; a key missing from the map
        // gives a null field id.
        row.add(new EBDataReqDetailDto(ebFieldMap.get("ry"), ry, false));
        row.add(new EBDataReqDetailDto(ebFieldMap.get("jebd"), jebd, false));
        row.add(new EBDataReqDetailDto(ebFieldMap.get("lcsjid"), mainId, false));
        row.add(new EBDataReqDetailDto(ebFieldMap.get("czdz"), czdz, false));
        // A null sfysf leaves the field out of the row entirely instead of writing an empty value.
        if (sfysf != null) {
            row.add(new EBDataReqDetailDto(ebFieldMap.get("sfysf"), sfysf, false));
        }
        // The year is always the current year at the time of the call, whatever the other
        // arguments are.
        row.add(new EBDataReqDetailDto(ebFieldMap.get("nd"), getCurrentYear(), false));
        return row;
    }
}
