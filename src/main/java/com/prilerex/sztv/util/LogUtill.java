/*
 * Writes info and error messages to the Android log under one fixed tag, so all of the app's
 * output can be filtered together.
 */
package com.prilerex.sztv.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtill {
	private static final String TAG = "sztv";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
