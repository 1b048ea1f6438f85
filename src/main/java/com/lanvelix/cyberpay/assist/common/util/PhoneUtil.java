/*
 * Reads string settings from the private preferences file "cyberpay". setContext must run first,
 * because getValueFromSharedPreferences dereferences the stored Application.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.app.Application;
import android.content.Context;

/**
 * 应用设置读取
 */
public class PhoneUtil {

	private static Application context;

	public static void setContext(Application application) {
		context = application;
	}

	public static String getValueFromSharedPreferences(String key, String def) {
		return context.getSharedPreferences("cyberpay", Context.MODE_PRIVATE).getString(key, def);
	}
}
