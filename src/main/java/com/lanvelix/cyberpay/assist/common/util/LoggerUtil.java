package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanvelix.cbframework.log.CBLogger;

public class LoggerUtil {
	/**
	 * No setter exists in this class, so every method below does nothing while this stays false.
	 */
	private static boolean enabled = false;

	public static void debug(String debugInfo) {
		if (enabled) {
			// The one-argument form logs under the fixed tag "CyberPay".
			debug("CyberPay", debugInfo);
		}
	}

	/**
	 * Log output to LogCat and CBLogger
	 */
	public static void debug(String tag, String debugInfo) {
		if (enabled) {
			CBLogger.d(debugInfo);
			Log.d(tag, "------>> " + debugInfo);
		}
	}
	/**
	 * debug
	 * @param e
	 */
	public static void exception(Exception e) {
		if (enabled) {
			// Only the message goes to CBLogger, and it may be null; the stack trace goes to
			// standard error.
			CBLogger.d(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Print to System.out and CBLogger
	 */
	public static void systemOutPrintln(String debugInfo) {
		if (enabled) {
			CBLogger.d(debugInfo);
			System.out.println("------>> " + debugInfo);
		}
	}

	/**
	 * Toast
	 * 
	 * @param context
	 * @param debugInfo
	 */
	public static void viewToast(Context context, String debugInfo) {
		if (enabled) {
			Toast.makeText(context, debugInfo, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * debug warn
	 * 
	 * @param tag
	 * @param debugInfo
	 */
	public static void warn(String tag, String debugInfo) {
		if (enabled) {
			CBLogger.d(debugInfo);
			Log.w(tag, "------>> " + debugInfo);
		}
	}

}
