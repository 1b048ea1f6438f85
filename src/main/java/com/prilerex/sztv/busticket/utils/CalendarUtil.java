/*
 * Formats a Calendar for display: a date string in the calendar's own time zone, and a Chinese
 * weekday name.
 */
package com.prilerex.sztv.busticket.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期显示
 */
public class CalendarUtil {
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getDayString(Calendar calendar, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	public static String getWeekDay(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting one indexes the Sunday-first array.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
