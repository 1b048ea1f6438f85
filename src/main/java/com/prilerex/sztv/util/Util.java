/*
 * Throttles taps app-wide. A call 500 ms or more after the last accepted one records its time and
 * returns false. Calls inside that window return true without moving it.
 */
package com.prilerex.sztv.util;

/**
 * 防止按钮连续点击
 */
public class Util {
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * 距上次点击不足500毫秒时返回true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
