/*
 * Shows long or short toasts and opens the app's private preferences file. That same file backs
 * SharedprefUtil, so values from either class are visible to the other.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * 常用静态方法：提示和应用的偏好设置
 */
public class StaticMethod {

	// 全应用共用的偏好设置文件，SharedprefUtil也读写它
	private static final String PREFS_NAME = "sztv";

	public static void showToast(Context context, String msg) {
		// Toasts need a thread with a Looper, normally the UI thread.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app. The same name always yields the same
		// preferences file.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		// Same read as SharedprefUtil.getBoolean on the same file.
		return getSharedPreferences(context).getBoolean(key, defValue);
	}
}
