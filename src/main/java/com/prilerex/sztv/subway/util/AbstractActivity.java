/*
 * Activity base that adds a connectivity check and an app-exit call that is passed on to the
 * shared Constant helper.
 */
package com.prilerex.sztv.subway.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilerex.sztv.util.Constant;

public class AbstractActivity extends Activity {

	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * connected; a missing service or no active network gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 退出应用 */
	public void killApp() {
		Constant.killApp();
	}
}
