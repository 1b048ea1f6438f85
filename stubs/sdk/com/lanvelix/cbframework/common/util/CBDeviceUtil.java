// Stand-in for the payment framework's device helper: facts about the phone for the handshake.
package com.lanvelix.cbframework.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanvelix.cbframework.CBFramework;

public class CBDeviceUtil {

	public static String getDeviceType() {
		return "Android";
	}

	public static String getPhonePhoneManuFacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrowserCoreVersion() {
		return "WebKit";
	}

	public static String getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) CBFramework.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info == null ? "" : info.getTypeName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneISP() {
		try {
			TelephonyManager tm = (TelephonyManager) CBFramework.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			return String.valueOf(tm.getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}
}
