/*
 * Formats, parses and shifts dates and times, mostly as strings in the yyyy-MM-dd, yyyy-MM-dd
 * HH:mm and yyyy-MM-dd HH:mm:ss shapes. Most string-taking methods either parse with the fixed
 * yyyy-MM-dd pattern or pick a pattern from the string's length in parseToDateTime, work on a
 * Calendar from getCalendar, and format back through format(). Formatting and parsing with the
 * three main patterns share per-thread SimpleDateFormat instances held in ThreadLocals, so each
 * thread creates them once on first use. Parse failures mostly surface as null or an empty string,
 * which callers turn into 0, false, empty arrays or null.
 */
package com.zalmevel.seconddev.cm.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtil {

	/**
	 * initSimpleDateFormat serves FORMAT_FULL, FORMAT and FORMAT_DATE from per-thread cached
	 * formatters, matching by string equality; any other pattern gets a new SimpleDateFormat on
	 * every call.
	 */
	public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	public static final String FORMAT_TIME = "HH:mm";

	// 年月日格式：2000-01-01
	public static String getDate(Date date) {
		return getDate(date, FORMAT_DATE);
	}

	public static String getDate(String date) {
		return getDate(date, 0);
	}

	/**
	 * Parses only the yyyy-MM-dd form, and a failed parse gives null, which getDate(Date, int,
	 * String) turns into an empty string; for example ("2020-02-28", 2) gives "2020-03-01".
	 */
	public static String getDate(String date, int d) {
		Date d1 = DateUtil.parseToDate(date);
		return getDate(d1, d, FORMAT_DATE);
	}

	/**
	 * Unlike getDate(String), the input pattern is chosen by parseToDateTime from the string
	 * length, so "2020-05-01 08:30" reformatted with "HH:mm" gives "08:30".
	 */
	public static String formatDate(String date, String format) {
		Date d1 = DateUtil.parseToDateTime(date);
		return getDate(d1, 0, format);
	}

	public static String getDate(Date date, int d) {
		return getDate(date, d, FORMAT_DATE);
	}

	public static String getFullDate() {
		return getFullDate(getToday());
	}

	public static String getFullDate(Date date) {
		return getDate(date, FORMAT_FULL);
	}

	/**
	 * A null date gives an empty string, and a format that StringUtil.isNull rejects falls back to
	 * yyyy-MM-dd. The shift of d whole days, which may be negative, is applied to a new Calendar,
	 * so the caller's Date is left as it was.
	 */
	public static String getDate(Date date, int d, String format) {
		if (date == null)
			return "";

		if (StringUtil.isNull(StringUtil.vString(format)))
			format = FORMAT_DATE;

		Calendar cal = getCalendar(date);
		cal = addDay(cal, d);
		return getDate(cal.getTime(), format);
	}

	// 年月日时间格式：2000-01-01 12:00
	public static String getDateTime() {
		return getDateTime(getToday());
	}

	public static String getDateTime(Date date) {
		return getDate(date, FORMAT);
	}

	// 带格式化日期
	public static String getDate(Date date, String format) {
		return format(date, format);
	}

	public static String getDate(Timestamp date, String format) {
		return format(date, format);
	}

	/**
	 * Current moment in a Locale.CHINA calendar; getYear(), getMonth(), getDate() and getTDate all
	 * read a new one on each call.
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance(Locale.CHINA);
	}

	/**
	 * Each of these three Calendar formatters returns an empty string for a null calendar, so they
	 * can take the null that getCalendar gives for an unparseable input.
	 */
	public static String getCalendarDate(Calendar cal) {
		return cal == null ? "" : getDate(cal.getTime());
	}

	public static String getCalendarDateTime(Calendar cal) {
		return cal == null ? "" : getDateTime(cal.getTime());
	}

	public static String getCalendarDate(Calendar cal, String format) {
		return cal == null ? "" : getDate(cal.getTime(), format);
	}


	/** 获取年份 */
	public static String getYear() {
		return getYear(getCalendar());
	}

	/** 获取月份 */
	public static String getMonth() {
		return getMonth(getCalendar());
	}

	/** 获取当天日期 */
	public static String getDate() {
		return getDate(getCalendar());
	}

	/** 获取年份，例：2000 */
	public static String getYear(Calendar cal) {
		return StringUtil.vString(cal.get(Calendar.YEAR));
	}

	/** 获取月份，例：1 */
	public static String getMonth(Calendar cal) {
		// Calendar.MONTH is zero-based, so one is added: January gives 0 + 1 = "1", with no zero
		// padding.
		return StringUtil.vString(cal.get(Calendar.MONTH) + 1);
	}

	/** 获取当天日期，例：1 */
	public static String getDate(Calendar cal) {
		return StringUtil.vString(cal.get(Calendar.DATE));
	}
	
	/** 获取 日历、日期类 的天数，例：1 */
	public static String geCalendartDate(String date) {
		// The input pattern is chosen by length, and the result is the day of the month only, e.g.
		// "2020-05-17 08:30" gives "17".
		return getDate(getCalendar(date));
	}

	/**
	 * 获取 日历、日期类 的天数，例：1
	 * 
	 * @param date
	 *            日期类
	 */
	public static String geCalendartDate(Date date) {
		return getDate(getCalendar(date));
	}

	
	@SuppressWarnings("unused")
	private static ConcurrentHashMap<String, String> htDate1 = new ConcurrentHashMap<String, String>();

	/**
	 * Any exception from building the formatter or formatting is swallowed, and the empty string
	 * created first is returned.
	 */
	private static String format(Object date, String format) {
		String sdate = new String();
		try {
			SimpleDateFormat df = initSimpleDateFormat(format);
			sdate = df.format(date);
		} catch (Exception e) {

		}
		return sdate;
	}

	/**
	 * Current instant as a Date; every no-argument overload such as getFullDate() and
	 * getFirstDayOfYear() starts from it.
	 */
	public static Date getToday() {
		Calendar gc = GregorianCalendar.getInstance();
		gc.setTime(new java.util.Date());
		return gc.getTime();
	}

	/** 获取服务器当前日期 */
	public static String getCurrentDate() {
		// Today as yyyy-MM-dd; the no-argument week and quarter helpers pass this string on to
		// their String overloads.
		return getDate(getToday());
	}
	
	/** 获取服务器当前时间戳 */
	public static Long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** 获取系统时间的前一天 */
	public static String getYesterday() {
		return getTDate(-1);
	}
	
	/** 获取系统时间的前后T天时间*/
	public static String getTDate(int c) {
		// c is a day offset from now, so -1 gives yesterday and 1 tomorrow; the result carries no
		// time of day.
		Calendar cal = addDay(getCalendar(), c);
		return getCalendarDate(cal);
	}

	public static Date parseToDate(String sDate) {
		return parseToDate(sDate, FORMAT_DATE);
	}

	/**
	 * SimpleDateFormat keeps mutable state while formatting and parsing, so one instance per
	 * pattern is kept for each thread instead of one shared by all threads.
	 */
	private static ThreadLocal<SimpleDateFormat> fullLocal = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> dateLocal = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> fmtLocal = new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<Boolean> initLocal = new ThreadLocal<Boolean>();

	/**
	 * On the first call on a thread this creates the three formatters and sets initLocal to true;
	 * later calls on that thread return at once.
	 */
	private static void init() {
		if (initLocal.get() != null && initLocal.get() == true) {
			return;
		}
		initLocal.set(true);
		fullLocal.set(new SimpleDateFormat(FORMAT_FULL));
		dateLocal.set(new SimpleDateFormat(FORMAT_DATE));
		fmtLocal.set(new SimpleDateFormat(FORMAT));
	}

	/**
	 * init() must run first, or a thread that has never formatted would get null from the
	 * ThreadLocals. The cached instances are reused by later calls on the same thread, so callers
	 * must not change their pattern or settings.
	 */
	private static SimpleDateFormat initSimpleDateFormat(String pattern) {
		init();
		if (FORMAT_FULL.equals(pattern))
			return fullLocal.get();
		else if (FORMAT.equals(pattern))
			return fmtLocal.get();
		else if (FORMAT_DATE.equals(pattern))
			return dateLocal.get();
		else
			return new SimpleDateFormat(pattern);
	}

	/**
	 * Only ParseException is caught, giving null. SimpleDateFormat is lenient by default and
	 * parses from the start without needing the whole text, so "2020-02-30" gives 2020-03-01, and
	 * "2020-05-01 08:30" with yyyy-MM-dd gives midnight of 2020-05-01.
	 */
	public static Date parseToDate(String sDate, String pattern) {
		Date date = null;
		try {
			SimpleDateFormat sf = initSimpleDateFormat(pattern);
			date = sf.parse(sDate);
		} catch (ParseException e) {

		}
		return date;
	}

	/** 智能格式匹配日期 */
	public static Date parseToDateTime(String sDate) {
		// Length 10 means yyyy-MM-dd, length 19 means yyyy-MM-dd HH:mm:ss, and every other length,
		// such as 16 for "2020-05-01 08:30", is tried as yyyy-MM-dd HH:mm. A null string throws
		// from length().
		switch (sDate.length()) {
		case 10: {
			return parseToDate(sDate, FORMAT_DATE);
		}
		case 19: {
			return parseToDate(sDate, FORMAT_FULL);
		}
		default: {
			return parseToDate(sDate, FORMAT);
		}
		}
	}

	public static Calendar getCalendar(String datetime) {
		return getCalendar(parseToDateTime(datetime));
	}

	/**
	 * Returns null for a null date. addMinute(String), addSecond and timeInterval test for that
	 * null, and addDay passes it through.
	 */
	public static Calendar getCalendar(Date datetime) {

		if (datetime == null)
			return null;

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(datetime);

		return cal;
	}

	/**
	 * Changes the given calendar and returns the same instance for chaining; unlike addDay, a null
	 * calendar throws.
	 */
	public static Calendar addMinute(Calendar cal, int param) {
		cal.add(Calendar.MINUTE, param);
		return cal;
	}

	/**
	 * Gives null when the input does not parse. The result is yyyy-MM-dd HH:mm, e.g. ("2020-05-01
	 * 23:50", 15) gives "2020-05-02 00:05".
	 */
	public static String addMinute(String datetime, int param) {
		Calendar cal = getCalendar(datetime);

		if (cal == null)
			return null;

		cal.add(Calendar.MINUTE, param);
		return getCalendarDateTime(cal);
	}

	/**
	 * The result is formatted with getCalendarDateTime, so seconds are not shown: ("2020-05-01
	 * 08:30:50", 15) gives "2020-05-01 08:31".
	 */
	public static String addSecond(String datetime, int param) {
		Calendar cal = getCalendar(datetime);

		if (cal == null)
			return null;

		cal.add(Calendar.SECOND, param);
		return getCalendarDateTime(cal);
	}

	/**
	 * Accepts null and returns it, so getDate and addDate can pass an unparsed result straight
	 * through. Adding to DAY_OF_MONTH rolls over month and year ends.
	 */
	public static Calendar addDay(Calendar cal, int param) {
		if (cal != null)
			cal.add(Calendar.DAY_OF_MONTH, param);
		return cal;
	}

	/**
	 * Calendar.add keeps the day within the new month, so 2021-01-31 plus one month gives
	 * 2021-02-28.
	 */
	public static Calendar addMonth(Calendar cal, int param) {
		cal.add(Calendar.MONTH, param);
		return cal;
	}

	public static Calendar addYear(Calendar cal, int param) {
		cal.add(Calendar.YEAR, param);
		return cal;
	}

	/**
	 * Gives an empty string for unparseable input, e.g. ("2020-12-31", 1) gives "2021-01-01";
	 * getTimeMinutes uses it to get tomorrow's date.
	 */
	public static String addDate(String date, int param) {
		Calendar cal = addDay(getCalendar(date), param);
		return cal != null ? getDate(cal.getTime()) : "";
	}
	
	/**
	 * 字符串转换为日期
	 * @param strTime
	 * @return
	 */
	public static Date strToDate(String strTime) {
		if (strTime == null || strTime.trim().length() <= 0) {
			return null;
		}
		Date date = null;
		// The first pattern that parses wins, so within each family the longer patterns come
		// first.
		List<String> list = new ArrayList<String>(0);
		list.add("yyyy-MM-dd HH:mm:ss");
		list.add("yyyyMMddHHmmssSSS");
		list.add("yyyy-MM-dd HH:mm");
		list.add("yyyyMMdd HH:mm");
		list.add("yyyyMMddHHmmss");
		list.add("yyyy-MM-dd");
		list.add("yyyyMMdd");
		list.add("yyyy-MM");
		list.add("yyyyMM");
		list.add("yyyy");
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String format = (String) iter.next();
			// A pattern is skipped when only one of the input and the pattern contains a dash
			// after position 0, so dashed inputs never try the compact patterns.
			if (((strTime.indexOf("-") > 0) && (format.indexOf("-") < 0))
					|| ((strTime.indexOf("-") < 0) && (format.indexOf("-") > 0))) {
				continue;
			}
			// A pattern shorter than the input is skipped. For "20200501" the three longer compact
			// patterns fail because the text runs out before their time fields, and "yyyyMMdd"
			// then succeeds.
			if (strTime.length() > format.length()) {
				continue;
			}
			date = DateUtil.parseStrToDate(strTime, format);
			if (date != null) {
				break;
			}
		}
		return date;
	}
	/**
	 * 根据格式把字符串转换成日期
	 * @param time
	 * @param timeFromat
	 * @return
	 */
	public static Date parseStrToDate(String time, String timeFromat) {
		// A new formatter is built on each call, so any pattern works. A bad pattern or a failed
		// parse is swallowed and gives null.
		if (time == null || time.equals("")) {
			return null;
		}
		Date date = null;
		try {
			DateFormat dateFormat = new SimpleDateFormat(timeFromat);
			date = dateFormat.parse(time);
		} catch (Exception e) {
		}
		return date;
	}
	/**
	 * 将一个日期加减年月日时间，正数为加，负数为减
	 * 
	 * @param date
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @param millisecond
	 * @return Date
	 */
	public static Date addDate(Date date, int year, int month, int day,
			int hour, int minute, int second, int millisecond) {
		// Uses a default-locale Calendar. The fields are added one after another, so the order
		// matters at month ends: 2021-01-31 with month 1 and day 1 gives 2021-02-28 and then
		// 2021-03-01.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.YEAR, year);
		c.add(Calendar.MONTH, month);
		c.add(Calendar.DATE, day);
		c.add(Calendar.HOUR, hour);
		c.add(Calendar.MINUTE, minute);
		c.add(Calendar.SECOND, second);
		c.add(Calendar.MILLISECOND, millisecond);
		return c.getTime();
	}

	/** 获取当前年份第一天 */
	public static String getFirstDayOfYear() {
		return getFirstDayOfYear(getToday());
	}

	/**
	 * 获取某一日期当前年份第一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getFirstDayOfYear(Date date) {
		Calendar cal = getCalendar(date);
		// Sets January 1 of the date's year; the time of day stays but getDate drops it.
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		return getDate(cal.getTime());
	}


	/**
	 * 将一个Time对象转换成字符串
	 * 
	 * @param time
	 * @param timeFromat
	 * @return
	 */
	public static String parseDateToStr(java.util.Date time, String timeFromat) {
		// Builds a new formatter on each call, so it never shares the cached ones.
		DateFormat dateFormat = new SimpleDateFormat(timeFromat);
		return dateFormat.format(time);
	}

	/** 获取当前年份最后一天 */
	public static String getLastDayOfYear() {
		return getLastDayOfYear(getToday());
	}

	/**
	 * 获取某一日期当前年份最后一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getLastDayOfYear(Date date) {
		Calendar cal = getCalendar(date);
		// Month 12 resolves leniently to January of the next year, and day 0 to the day before its
		// first day, so any date in 2020 gives "2020-12-31".
		cal.set(Calendar.MONTH, 12);
		cal.set(Calendar.DATE, 0);
		return getDate(cal.getTime());
	}

	/**
	 * <b>功能描述</b>:获取日期的所在第几周
	 * 
	 * @param date
	 *            时间
	 * @return int 第几周
	 */
	public static int getWeekOfYear(Date date) {
		Calendar c = new GregorianCalendar();
		// Weeks start on Monday and week 1 is the first full Monday-to-Sunday week, so earlier
		// days count in the previous year: 2021-01-01, a Friday, gives 52.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(7);
		c.setTime(date);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/* 取得所在周的第一天（星期一） */
	public static Calendar getFirstWeekCalendar(Date time) {
		Calendar cal = getCalendar(time);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK numbers Sunday 1 to Saturday 7 in every locale. A Sunday is first moved back
		// to Saturday so that it joins the week that began the Monday before.
		if (1 == dayWeek) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		// 设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		// 获得当前日期是一个星期的第几天
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
		// The Calendar is new and belongs to the caller, with the input's time of day kept;
		// getLastWeekDate and getLastDayOfWeek add 6 days to it to reach Sunday.
		return cal;
	}

	/**
	 * 取得所在周的第一天的日期
	 * 
	 * @param time
	 *            日期
	 */
	public static Date getFirstWeekDate(Date time) {
		Calendar cal = getFirstWeekCalendar(time);
		return cal.getTime();
	}
	
	/**
	 * 取得所在周的第一天的日期
	 * 
	 * @param time
	 *            日期
	 */
	public static String getFirstWeekDateToString(Date time) {
		return getDate(getFirstWeekDate(time));
	}

	/**
	 * 取得所在周的最后一天的日期
	 * 
	 * @param time
	 *            日期
	 */
	public static Date getLastWeekDate(Date time) {
		Calendar cal = getFirstWeekCalendar(time);
		cal.add(Calendar.DAY_OF_MONTH, 6);
		return cal.getTime();
	}
	
	/**
	 * 取得所在周的最后一天的日期
	 * 
	 * @param time
	 *            日期
	 */
	public static String getLastWeekDateToString(Date time) {
		return getDate(getLastWeekDate(time));
	}

	/**
	 * 获取服务器当前日期的月初日期
	 */
	public static Date getFirstDayOfMonth() {
		return getFirstDayOfMonth(getToday());
	}

	/**
	 * 获取服务器当前日期的月末日期
	 */
	public static Date getLastDayOfMonth() {
		return getLastDayOfMonth(getToday());
	}

	/**
	 * 获取某一日期的月初日期
	 * 
	 * @param date
	 *            时间
	 */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = getCalendar(date);
		int dom = c.get(Calendar.DAY_OF_MONTH);
		// Going back one less than the day of the month reaches the first: day 17 moves -16 days.
		c.add(Calendar.DAY_OF_MONTH, -dom + 1);
		return c.getTime();
	}

	/**
	 * 获取某一日期的月末日期
	 * 
	 * @param date
	 *            时间
	 */
	public static Date getLastDayOfMonth(Date date) {
		Calendar c = getCalendar(date);
		// After adding a month, going back that month's day of the month lands on the last day of
		// the original month: Jan 31 becomes Feb 29 in 2020, and going back 29 days gives Jan 31.
		c.add(Calendar.MONTH, 1);
		// 本月的第一天减1，也就是上个月的最后一天
		int dom = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.DAY_OF_MONTH, -dom);
		return c.getTime();
	}

	/** 获取服务器当前日期的月初日期 */
	public static String getFirstDayOfMonthToString() {
		return getFirstDayOfMonthToString(getToday());
	}

	/**
	 * 获取某一日期的月初日期
	 * 
	 * @param date
	 *            时间
	 */
	public static String getFirstDayOfMonthToString(Date date) {
		return getDate(getFirstDayOfMonth(date));
	}

	/** 获取服务器当前日期的月末日期 */
	public static String getLastDayOfMonthToString() {
		return getLastDayOfMonthToString(getToday());
	}

	/**
	 * 获取某一日期的月末日期
	 * 
	 * @param date
	 *            时间
	 */
	public static String getLastDayOfMonthToString(Date date) {
		return getDate(getLastDayOfMonth(date));
	}
	
	/** 本周开始日期 */
	public static String getFirstDayOfWeek() {
		return getFirstDayOfWeek(getCurrentDate());
	}

	/**
	 * 获取某一日期本周第一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getFirstDayOfWeek(String date) {
		return getDate(getFirstDayOfWeek(parseToDate(date)));
	}

	public static Date getFirstDayOfWeek(Date date) {
		Calendar cal = getFirstWeekCalendar(date);
		return cal.getTime();
	}

	/** 本周结束日期 */
	public static String getLastDayOfWeek() {
		return getLastDayOfWeek(getCurrentDate());
	}

	/**
	 * 获取某一日期本周最后一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getLastDayOfWeek(String date) {
		return getDate(getLastDayOfWeek(parseToDate(date)));
	}

	public static Date getLastDayOfWeek(Date date) {
		Calendar cal = getFirstWeekCalendar(date);
		cal.add(Calendar.DAY_OF_MONTH, 6);
		return cal.getTime();
	}
	
	/** 当前季度开始日期 */
	public static String getFirstDayOfQuarter() {
		return getFirstDayOfQuarter(getCurrentDate());
	}
	
	/**
	 * 获取某一日期当前季度开始日期
	 * 
	 * @param date
	 *            日期
	 */
	public static String getFirstDayOfQuarter(String date) {
		return getDate(getFirstDayOfQuarter(parseToDate(date)));
	}
	
	/**
	 * 获取某一日期当前季度开始日期
	 * 
	 * @param date
	 *            日期
	 */
	public static Date getFirstDayOfQuarter(Date date) {
		Calendar c = getCalendar(date);
		// Months 1 to 12 each match exactly one branch and move to the quarter's first month (0,
		// 3, 6 or 9). Day 1 is then set and the time of day is kept.
		int currentMonth = c.get(Calendar.MONTH) + 1;
		if (currentMonth >= 1 && currentMonth <= 3)
			c.set(Calendar.MONTH, 0);
		else if (currentMonth >= 4 && currentMonth <= 6)
			c.set(Calendar.MONTH, 3);
		else if (currentMonth >= 7 && currentMonth <= 9)
			c.set(Calendar.MONTH, 6);
		else if (currentMonth >= 10 && currentMonth <= 12)
			c.set(Calendar.MONTH, 9);
		c.set(Calendar.DATE, 1);
		return c.getTime();
	}
	
	/** 当前季度结束日期 */
	public static String getLastDayOfQuarter() {
		return getLastDayOfQuarter(getCurrentDate());
	}
	
	/**
	 * 获取某一日期当前季度结束日期
	 * 
	 * @param date
	 *            日期
	 */
	public static String getLastDayOfQuarter(String date) {
		return getDate(getLastDayOfQuarter(parseToDate(date)));
	}
	
	/**
	 * 获取某一日期当前季度结束日期
	 * 
	 * @param date
	 *            日期
	 */
	public static Date getLastDayOfQuarter(Date date) {
		Calendar c = getCalendar(date);
		int currentMonth = c.get(Calendar.MONTH) + 1;
		// The fixed days match the lengths of March, June, September and December. Calendar.set is
		// resolved only when read, so from May 31 setting month 5 and then day 30 gives June 30,
		// with no overflow through June 31.
		if (currentMonth >= 1 && currentMonth <= 3) {
			c.set(Calendar.MONTH, 2);
			c.set(Calendar.DATE, 31);
		} else if (currentMonth >= 4 && currentMonth <= 6) {
			c.set(Calendar.MONTH, 5);
			c.set(Calendar.DATE, 30);
		} else if (currentMonth >= 7 && currentMonth <= 9) {
			c.set(Calendar.MONTH, 8);
			c.set(Calendar.DATE, 30);
		} else if (currentMonth >= 10 && currentMonth <= 12) {
			c.set(Calendar.MONTH, 11);
			c.set(Calendar.DATE, 31);
		}
		return c.getTime();
	}
	
	/**
	 * 获取某一个日期当前年份第一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getFirstDayOfYear(String date) {
		return getDate(getFirstDayOfYear(parseToDate(date)));
	}
	
	/**
	 * 获取某一个日期当前年份最后一天
	 * 
	 * @param date
	 *            日期
	 */
	public static String getLastDayOfYear(String date) {
		return getDate(getLastDayOfYear(parseToDate(date)));
	}
	
	/**
	 * 获取某一个日期的月初日期
	 * 
	 * @param date
	 *            时间
	 */
	public static String getFirstDayOfMonth(String date) {
		return getDate(getFirstDayOfMonth(parseToDate(date)));
	}
	
	/**
	 * 获取某一日期的月末日期
	 * 
	 * @param date
	 *            时间
	 */
	public static String getLastDayOfMonth(String date) {
		return getDate(getLastDayOfMonth(parseToDate(date)));
	}

	/**
	 * Both strings are parsed by length through parseToDateTime, so they may mix date and
	 * date-time shapes.
	 */
	public static int compDate(String s1, String s2) {
		return compDate(parseToDateTime(s1), parseToDateTime(s2));
	}

	public static int compDate(Date d1, Date d2) {
		
		if (d1 == null || d2 == null)
			return -1;

		// Whole days from d1 to d2, cut toward zero: 2020-01-01 to 2020-01-03 12:00 is 2.5 days,
		// giving 2. A null on either side gives -1.
		return (int) ((d2.getTime() - d1.getTime()) / 3600 / 24 / 1000);
	}

	public static int dayDiff(String startDate, String endDate) {
		startDate = StringUtil.vString(startDate);
		endDate = StringUtil.vString(endDate);
		// Strings shorter than 10 characters give 0 before any parsing.
		if (StringUtil.isNull(startDate, endDate) || startDate.length() < 10
				|| endDate.length() < 10)
			return 0;
		// For two strings in the same shape, text order matches time order, so the sign flip makes
		// the result the size of the gap: ("2020-01-05", "2020-01-02") gives compDate -3, times
		// -1, which is 3.
		return ((startDate.compareTo(endDate) > 0) ? -1 : 1)
				* compDate(startDate, endDate);
	}

	public static boolean isInDateRange(String curDate, String startDate,
			String endDate) {
		return isInDateRange(parseToDateTime(curDate),
				parseToDateTime(startDate), parseToDateTime(endDate));
	}

	public static boolean isInDateRange(Date curDate, Date startDate,
			Date endDate) {
		// Both ends are inclusive, a null end leaves the range open, and a null current or start
		// date gives false.
		if (startDate == null || curDate == null)
			return false;

		if (curDate.compareTo(startDate) < 0)
			return false;

		return (endDate == null || curDate.compareTo(endDate) <= 0);
	}

	/**
	 * 获取两时间间隔（秒）
	 * 
	 * @param fromdatetime
	 *            开始时间
	 * @param todatetime
	 *            结束时间
	 * @return
	 */
	public static long timeInterval(String fromdatetime, String todatetime) {
		long value = 0;
		try {
			Calendar fromcalendar = getCalendar(fromdatetime);
			Calendar tocalendar = getCalendar(todatetime);

			if (fromcalendar == null || tocalendar == null)
				return 0;

			// Seconds from the first time to the second, negative when the second is earlier.
			// Unparseable input gives 0, and exceptions are swallowed, leaving 0.
			value = (tocalendar.getTime().getTime() - fromcalendar.getTime()
					.getTime()) / 1000;
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 换算小时
	 * 
	 * @param sec
	 *            秒
	 * @return
	 */
	public static double secToHour(long sec) {
		return secToHour(sec, 2);
	}

	/**
	 * 换算小时
	 * 
	 * @param sec
	 *            秒
	 * @param scale
	 *            精确度
	 * @return
	 */
	public static double secToHour(long sec, int scale) {
		// Zero or negative seconds give 0, otherwise hours rounded by StringUtil.round: 5400
		// seconds gives 1.5.
		return StringUtil.round(sec > 0 ? (double) sec / 60 / 60 : 0, scale);
	}

	/**
	 * 换算成工作日
	 * 
	 * @param hour
	 *            小时
	 * @return
	 */
	public static double hourToDay(double hour) {
		// This form divides by a 24-hour day, so 36 hours gives 1.5.
		return hourToDay(hour, 24);
	}

	/**
	 * 换算成工作日
	 * 
	 * @param hour
	 *            小时
	 * @param wh
	 *            工作小时（不大于0时按8）
	 * @return 保留两位精确小数
	 */
	public static double hourToDay(double hour, double wh) {
		return hourToDay(hour, wh, 2);
	}

	/**
	 * 换算成工作日
	 * 
	 * @param hour
	 *            小时
	 * @param wh
	 *            工作小时（不大于0时按8）
	 * @param scale
	 *            精度
	 * @return
	 */
	public static double hourToDay(double hour, double wh, int scale) {
		// A day length of zero or less is replaced by 8, so 20 hours with wh 0 gives 2.5.
		return StringUtil.round(hour / (wh <= 0 ? 8 : wh), scale);
	}

	/**
	 * 将时间段转换成 保存到map集合中
	 * 
	 * @param startTime
	 *            eg:21:04
	 * @param endTime
	 *            eg:21:05
	 * @param map
	 *            eg:".put(21:04,Date);.put(21:05,Date);"
	 * @return 出入map集合中转换成的'分钟'个数
	 */
	public static int totalTime(String startTime, String endTime,
			Map<String, Date> map) {
		boolean goOn = true;
		String thisDate = getCurrentDate(); // 当前日期...
		Date curDate = null; // 中间时间...
		int size = 0;

		// Returns 0 unless startTime sorts before endTime as text, and that check runs before the
		// strings are cut to HH:mm.
		if (StringUtil.isNull(startTime, endTime)
				|| startTime.compareTo(endTime) >= 0)
			return 0;

		// 截取到分钟，去掉多余部分
		if (startTime.length() > 5)
			startTime = startTime.substring(0, 5);

		if (endTime.length() > 5)
			endTime = endTime.substring(0, 5);

		// 添加时间进集合
		String curTime = startTime;

		while (goOn) {
			// Every key is today's date with the minute; keys run from startTime up to, but not
			// including, endTime, so 21:04 to 21:06 stores 21:04 and 21:05 and returns 2.
			curDate = parseToDateTime(thisDate + " " + curTime);
			size++;
			map.put(curTime, curDate);

			Calendar cal = getCalendar(curDate);

			// 每次加一分钟
			cal = addMinute(cal, 1);

			curTime = getDate(cal.getTime(), FORMAT_TIME);

			// The loop ends only when the minute just reached equals endTime exactly, so endTime
			// must be a zero-padded HH:mm value.
			if (curTime.equals(endTime))
				goOn = false;
		}

		return size;
	}

	/**
	 * 获取时间段内的所有小时数
	 * 
	 * @param startTime
	 *            eg:10:00
	 * @param endTime
	 *            eg:20:00
	 * @return eg:10,11,12,13,14,15,16,17,18,19
	 */
	public static Integer[] getHours(String startTime, String endTime) {
		boolean goOn = true;
		String thisDate = getCurrentDate(); // 当前日期...
		Date curDate = null; // 中间时间...
		int hour = 0;
		List<Integer> list = new ArrayList<Integer>();

		if (StringUtil.isNull(startTime, endTime)
				|| startTime.compareTo(endTime) >= 0)
			return list.toArray(new Integer[list.size()]);

		// 截取到分钟，去掉多余部分
		startTime = formatTime(startTime);
		endTime = formatTime(endTime);

		// 添加时间进集合
		String curTime = startTime;

		while (goOn) {
			curDate = parseToDateTime(thisDate + " " + curTime);
			Calendar cal = getCalendar(curDate);
			hour = cal.get(Calendar.HOUR_OF_DAY);

			// Each hour is added once, and the minute equal to endTime is never counted, so 10:30
			// to 11:15 gives [10, 11] and 10:00 to 20:00 gives 10 through 19.
			if (!list.contains(hour) && !curTime.equals(endTime))
				list.add(hour);

			cal = addMinute(cal, 1);
			curTime = getDate(cal.getTime(), FORMAT_TIME);

			if (curTime.equals(endTime))
				goOn = false;
		}

		return list.toArray(new Integer[list.size()]);
	}

	/**
	 * 获取时间字符串集合
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static String[] getTimeMinutes(String startTime, String endTime) {
		String thisDate = getCurrentDate(); // 当前日期...
		String nextDate = addDate(thisDate, 1); // 下一天日期

		// When startTime sorts after endTime, the end is placed on tomorrow so the range crosses
		// midnight: 23:58 to 00:01 gives today's 23:58 and 23:59 and tomorrow's 00:00.
		return getDateMinutes(thisDate + " " + startTime,
				(startTime.compareTo(endTime) > 0 ? nextDate : thisDate) + " "
						+ endTime);
	}

	/**
	 * 获取日期字符串集合(最小单位:分钟)
	 * 
	 * @param startDate
	 *            eg:2010-10-8 21:04
	 * @param endDate
	 *            eg:2010-10-18 21:04
	 * @return
	 */
	public static String[] getDateMinutes(String startDate, String endDate) {
		boolean goOn = true;
		List<String> list = new ArrayList<String>();

		// Returns an empty array unless startDate sorts before endDate; seconds and any text after
		// them are then cut off.
		if (StringUtil.isNull(startDate, endDate)
				|| startDate.compareTo(endDate) >= 0)
			return list.toArray(new String[list.size()]);

		// 截取到分钟，去掉多余部分
		if (startDate.length() > 16)
			startDate = startDate.substring(0, 16);

		if (endDate.length() > 16)
			endDate = endDate.substring(0, 16);

		if (parseToDateTime(startDate) == null
				|| parseToDateTime(endDate) == null)
			return list.toArray(new String[list.size()]);

		Date curDate = null; // 中间时间...

		// 添加时间进集合
		String curTime = startDate;

		while (goOn) {
			curDate = parseToDateTime(curTime);

			Calendar cal = getCalendar(curDate);

			// Entries run from startDate up to, but not including, endDate. New values come from
			// getDateTime as zero-padded yyyy-MM-dd HH:mm, so the loop stops only if endDate has
			// that exact shape.
			if (!list.contains(curTime) && !curTime.equals(endDate))
				list.add(curTime);

			cal = addMinute(cal, 1);
			curTime = getDateTime(cal.getTime());

			if (curTime.equals(endDate))
				goOn = false;
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取日期是星期几（以1973-01-01为基准，1表示星期一）
	 * 
	 * @param date
	 *            字符串type
	 * @return
	 */
	public static int getWeek(String date) {
		return getWeek(parseToDate(date));
	}

	/** 同上类型 */
	public static int getWeek(Date date) {
		// 1973-01-01 was a Monday. The remainder after whole weeks, counted in days, gives the
		// weekday: 1973-01-03 is 2 days on, so the result is 3 (Wednesday).
		Date d = parseToDate("1973-01-01");
		Date dd = parseToDate("1973-01-02");
		long oneDayTime = dd.getTime() - d.getTime();
		long weekTime = oneDayTime * 7;
		long count = date.getTime() - d.getTime();
		long many = count % weekTime;

		return (int) (many / oneDayTime) + 1;
	}

	/**
	 * 根据起止时间计算出总时长
	 * 
	 * @param startTime
	 *            起始时间；eg:21:05
	 * @param endTime
	 *            结束时间；eg:21:10
	 * @return 总时长（小时）
	 */
	public static double subTime(String startTime, String endTime) {

		// The end points are ordered as text first. When they had to be swapped, the gap is taken
		// as crossing midnight: 22:00 to 02:00 gives a gap of 20 from the hour and minute parts
		// that StringUtil.subTime returns, and 24 − 20 = 4.
		startTime = StringUtil.vString(startTime); // 防止传入null值
		endTime = StringUtil.vString(endTime); // 防止传入null值

		if (StringUtil.isNull(startTime, endTime))
			return 0;

		String tempTime = "";

		if (startTime.compareTo(endTime) > 0) {
			tempTime = startTime;
			startTime = endTime;
			endTime = tempTime;
		}

		String[] value = StringUtil.subTime(endTime, startTime).split("\\:"); // 根据起止时间计算出差值
		int hour = StringUtil.parseToInt(value[0]);
		int minute = StringUtil.parseToInt(value[1]);
		double result = hour + (minute / 60.00);

		if (tempTime.length() > 0) // 处理差值时间交叉的时间
			result = 24 - result;

		return result;
	}

	/** 计算指定日期所在月份的周数 */
	public static int countWeekOfMonth(String date) {
		return countWeekOfMonth(parseToDate(date));
	}

	/** 计算指定日期所在月份的周数 */
	public static int countWeekOfMonth(Date date) {
		return countWeekOfMonth(date, Calendar.SUNDAY);
	}

	/**
	 * 计算指定日期所在月份的周数
	 * 
	 * @param date
	 *            指定日期
	 * @param firstDay
	 *            该日期所属周中的第一天是哪一天，如:1表示星期日.
	 */
	public static int countWeekOfMonth(Date date, int firstDay) {
		// Counts the week rows the date's month spans when weeks start on firstDay, using the
		// calendar's actual maximum for WEEK_OF_MONTH.
		Calendar c = getCalendar(date);
		c.setFirstDayOfWeek(firstDay);
		return c.getActualMaximum(c.WEEK_OF_MONTH);
	}

	/** 计算指定日期所在月份的天数 */
	public static int countDayOfMonth(String date) {
		return countDayOfMonth(parseToDate(date));
	}

	/** 计算指定日期所在月份的天数 */
	public static int countDayOfMonth(Date date) {
		Calendar c = getCalendar(date);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// Gives 28 to 31 according to the month and leap year, e.g. 29 for any date in February
		// 2020.
		return c.getActualMaximum(c.DAY_OF_MONTH);
	}

	/**
	 * 获取时间段内的每一天
	 * 
	 * @param startDate
	 *            eg:2010-10-08
	 * @param endDate
	 *            eg:2010-10-18
	 * @return
	 */
	public static List<Date> toDateList(String startDate, String endDate) {

		List<Date> list = new ArrayList<Date>();

		// Returns an empty list if either string is null or blank by StringUtil.isNull, or if
		// endDate sorts before startDate as text.
		if (StringUtil.isNull(startDate, endDate)
				|| endDate.compareTo(startDate) < 0)
			return list;

		boolean isEnd = false;

		Calendar cal = getCalendar();

		String date = startDate;

		while (!isEnd) {
			// The end test comes before the add, so endDate itself is included: 2010-10-08 to
			// 2010-10-10 gives 3 dates, each at midnight. The next string comes from getDate as
			// zero-padded yyyy-MM-dd, so endDate must have that shape for the loop to stop.
			if (date.equals(endDate))
				isEnd = true;

			cal.setTime(parseToDate(date));
			list.add(cal.getTime());
			date = getDate(cal.getTime(), 1);
		}

		return list;
	}
	
	public static String stampToTime(String s) {
        // s is read as epoch milliseconds and shown as HH:mm:ss in the default time zone;
        // non-numeric text throws NumberFormatException.
        return getDate(new Date(new Long(s)), "HH:mm:ss");
    }
	
	
	
	
	
	/**
	 * 判断时间是否在时间段内
	 */
	public static boolean isInDateTimeRange(String curDateTime,
			String startDateTime, String endDateTime) {
		if (curDateTime == null || startDateTime == null)
			return false;

		// A positive interval from the current time to the start means the start is later, so the
		// time is outside. The end is inclusive, and a null end leaves the range open.
		if (timeInterval(curDateTime, startDateTime) > 0)
			return false;

		return (endDateTime == null || timeInterval(curDateTime, endDateTime) >= 0);
	}
	
	
	
	public static int geDayOfMonth(String date) {
        // The string must parse, since getCalendar gives null otherwise.
        Calendar cal = getCalendar(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }
    public static String getCurrentHourMin() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(new java.util.Date());
        return df.format(gc.getTime());
    }
	
	
    public static String formatDateTime(String dateTime) {
        String strDateTime = dateTime;
        int len = dateTime.length();
        // A 16-character minute value gets ":00" added, and anything longer than 19 characters is
        // cut to seconds, e.g. "2020-05-01 08:30:15.0" gives "2020-05-01 08:30:15".
        if (len ==16) {
        	strDateTime = dateTime + ":00";
        } else if (len > 19) {
        	strDateTime = dateTime.substring(0, 19);
        }
        return strDateTime;
    }
    public static String formatTime(String times) {
        // Keeps the first five characters, so "21:04:59" becomes "21:04"; getHours uses this to
        // compare against FORMAT_TIME output.
        if (times.length() > 5) {
            times = times.substring(0, 5);
        }
        return times;
    }
    
    /** 获取当前时间YYYYMMDDHHMISS */
	public static String getNowDateTimeStr() {
		Calendar c = Calendar.getInstance();
		// The current time as 14 digits from year to second, using the constant declared below.
		return new SimpleDateFormat(DATE_TIME_FORMAT_YYYYMMDDHHMISS).format(c.getTime());
	}
	
	/**
	 * These patterns pass straight to SimpleDateFormat. Because the cache matches by text,
	 * DATE_FORMAT_YYYY_MM_DD, DATE_TIME_FORMAT_YYYY_MM_DD_HH_MI and
	 * DATE_TIME_FORMAT_YYYY_MM_DD_HH_MI_SS still use the per-thread formatters when passed to
	 * format().
	 */
	public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static final String DATE_FORMAT_YYYY = "yyyy";
	public static final String DATE_FORMAT_YYYYMM = "yyyyMM";
	public static final String DATE_FORMAT_YYYY_MM = "yyyy-MM";
	public static final String DATE_FORMAT_YYMMDD = "yyMMdd";
	public static final String DATE_FORMAT_YY_MM_DD = "yy-MM-dd";
	public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
	public static final String DATE_FORMAT_POINTYYYYMMDD = "yyyy.MM.dd";
	public static final String DATE_TIME_FORMAT_YYYY年MM月DD日 = "yyyy年MM月dd日";
	
	public static final String DATE_FORMAT_YYYYMMDDHHmm = "yyyyMMddHHmm";
	public static final String DATE_TIME_FORMAT_YYYYMMDD_HH_MI = "yyyyMMdd HH:mm";
	public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MI = "yyyy-MM-dd HH:mm";
	public static final String DATE_TIME_FORMAT_YYYYMMDDHHMISS = "yyyyMMddHHmmss";
	public static final String DATE_TIME_FORMAT_YYYY_MM_DD_HH_MI_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TIME_FORMAT_YYYYMMDDHHMISSSSS = "yyyyMMddHHmmssSSS";
	public static final String DATE_FORMAT_MMDDHHMI = "MM-dd HH:mm";
}
