/*
 * Formats timestamps given as decimal strings: one as an absolute date and time, one relative to
 * now.
 */
package com.prilerex.sztv.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {

	/**
	 * 毫秒数转为“年-月-日 时:分”
	 */
	public static String getFormatTime(String millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Input is in milliseconds. Whitespace is trimmed, non-numeric text throws
		// NumberFormatException, and the device's time zone is used.
		return format.format(new Date(Long.parseLong(millis.trim())));
	}

	/**
	 * 距今的时间，dateline为秒数，如“5分钟前”；超过一周显示日期
	 */
	public static String getLastTime(String dateline) {
		// Seconds are converted to milliseconds for the date fallback.
		long time = Long.parseLong(dateline.trim()) * 1000;
		long seconds = (System.currentTimeMillis() - time) / 1000;
		// Buckets use floor division, e.g. 7199 s gives 1小时前 and 86400 s gives 1天前. A future time
		// yields negative seconds and shows 刚刚.
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 60 * 60) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 60 * 60) {
			return seconds / (60 * 60) + "小时前";
		} else if (seconds < 7 * 24 * 60 * 60) {
			return seconds / (24 * 60 * 60) + "天前";
		}
		// Seven days or more shows only the date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
