/*
 * Checks whether the GPS location provider is enabled and opens the system location settings so
 * the user can switch it on.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * 检测GPS开关类
 */
public class GPSUtil {
	
	public static boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	public static void openGPS(Context context) {

		Intent GPSIntent = new Intent();
		// This action string is the system's location source settings screen.
		GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		context.startActivity(GPSIntent);
	}
}
