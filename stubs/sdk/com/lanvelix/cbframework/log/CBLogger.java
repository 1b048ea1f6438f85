// Stand-in for the payment framework's logger: writes to the Android log.
package com.lanvelix.cbframework.log;

import android.util.Log;

public class CBLogger {

	public static void d(String msg) {
		Log.d("CBFramework", String.valueOf(msg));
	}

	public static void t(Throwable t) {
		Log.e("CBFramework", String.valueOf(t), t);
	}
}
