/*
 * Static helpers shared by the screens: a blank-string test, a GET that turns I/O failure into
 * null, an install check and launch by package name, string-to-stream conversion, device id lookup
 * and short toasts.
 */
package com.prilerex.sztv.subway.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.prilerex.sztv.util.HttpClientUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 常用工具方法
 */
public class AppUtils {

	public static boolean isBlank(String str) {
		// Whitespace-only text counts as blank, so "  " gives true, as null does.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * GET取回文本，失败返回null
	 */
	public static String getdisclose(String url) {
		try {
			return HttpClientUtil.executeGet(url, null);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers must treat null as failure; the stack trace is only printed.
			return null;
		}
	}

	/**
	 * 是否已安装该包名的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动该包名应用的入口界面
	 */
	public static void startAppByPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed or has no launcher activity yields no intent, so nothing
		// starts. NEW_TASK lets a non-Activity context start it.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static InputStream String2InputStream(String str) {
		// Uses a fixed UTF-8 encoding, so the bytes do not depend on the platform default charset;
		// a null str throws.
		return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; without it the platform can throw a SecurityException.
		return tm.getDeviceId();
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
