// Stand-in for the payment framework's top-activity manager: remembers the activity in front.
package com.lanvelix.cbframework.messagecenter;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CBTopActivityManager {

	private static WeakReference<Activity> top = new WeakReference<Activity>(null);

	public static void onActivityResume(Activity activity) {
		top = new WeakReference<Activity>(activity);
	}

	public static void onActivityPause() {
		top = new WeakReference<Activity>(null);
	}
}
