// Stand-in for the Umeng analytics agent (MobclickAgent): reports nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}
}
