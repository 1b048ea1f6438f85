/*
 * Keeps the map engine and the application context in static fields, builds configured location
 * clients and converts coordinates. initEngineManager must run first, because getLocationClient
 * builds its client from the stored context. destroy stops and clears the engine, and a later init
 * creates a new one.
 */
package com.prilerex.sztv.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;

/**
 * 百度地图引擎、定位和坐标转换
 */
public class BaiduMapUtil {

	private static Context mContext;

	private static BMapManager mBMapManager;

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** 克拉索夫斯基椭球长半轴和偏心率平方 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static void initEngineManager(Context context) {
		// The application context is stored rather than the caller's, so the static field does not
		// keep an activity alive.
		mContext = context.getApplicationContext();
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(mContext);
		}
		// start runs on every init, including when the engine already existed.
		mBMapManager.start();
	}

	public static BMapManager getManager() {
		return mBMapManager;
	}

	/**
	 * 返回已设置好选项和监听的定位客户端，由调用者start()
	 */
	public static LocationClient getLocationClient(BDLocationListener listener) {
		LocationClient client = new LocationClient(mContext);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in bd09ll, the same system that changeToGps takes as input.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// A span of 5000 ms asks for a new fix every five seconds once the caller starts the
		// client.
		option.setScanSpan(5000);
		client.setLocOption(option);
		client.registerLocationListener(listener);
		return client;
	}

	/**
	 * 百度坐标(bd09)转GPS坐标(WGS84)：先转火星坐标(gcj02)，再近似反算WGS84。返回 {lat, lng}
	 */
	public static double[] changeToGps(String lat, String lng) {
		// Null text throws NullPointerException and malformed text throws NumberFormatException,
		// so callers must pass numbers.
		double bdLat = Double.parseDouble(lat);
		double bdLng = Double.parseDouble(lng);
		// bd09 -> gcj02
		double x = bdLng - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLng = z * Math.cos(theta);
		double gcjLat = z * Math.sin(theta);
		// gcj02 -> wgs84
		double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
		double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
		double radLat = gcjLat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Converts the fitted offsets into degrees using the ellipsoid's meridian radius for
		// latitude and its parallel radius, scaled by cos(latitude), for longitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		// Latitude comes first, which is the reverse of the x/y order used in the formulas above.
		return new double[] { gcjLat - dLat, gcjLng - dLng };
	}

	private static double transformLat(double x, double y) {
		// Fixed polynomial and sine fit; x and y are longitude and latitude measured from 105 and
		// 35, as changeToGps passes them.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Does nothing when no engine exists; afterwards getManager returns null until
	 * initEngineManager runs again.
	 */
	public static void destroy() {
		if (mBMapManager != null) {
			mBMapManager.stop();
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}
}
