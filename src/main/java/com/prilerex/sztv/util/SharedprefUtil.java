/*
 * Saves and reads string, int and boolean values by key. Each call fetches the shared preferences
 * from StaticMethod afresh.
 */
package com.prilerex.sztv.util;

import android.content.Context;

/**
 * 读写应用的偏好设置（与StaticMethod.getSharedPreferences同一文件）
 */
public class SharedprefUtil {

	public static void save(Context context, String key, String value) {
		// commit writes synchronously, so the caller waits until the value is stored.
		StaticMethod.getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void save(Context context, String key, int value) {
		StaticMethod.getSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static void save(Context context, String key, boolean value) {
		StaticMethod.getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Reading a key with a getter of another type than it was saved with throws
	 * ClassCastException, e.g. getInt on a key saved as a String.
	 */
	public static String get(Context context, String key, String defValue) {
		return StaticMethod.getSharedPreferences(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		// Returns defValue only when the key was never saved.
		return StaticMethod.getSharedPreferences(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return StaticMethod.getSharedPreferences(context).getBoolean(key, defValue);
	}
}
