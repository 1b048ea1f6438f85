/*
 * Decides whether the app is in the background by finding the process named after the package
 * among running processes and checking its importance.
 */
package com.prilerex.sztv.util.widget.baidupush;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 判断应用是否在后台
 */
public class BackGroudProcessUtil {

	/**
	 * 本应用进程不在前台时返回true
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				// Only the process whose name equals the package is checked.
				if (process.processName.equals(context.getPackageName())) {
					// Any importance other than foreground, including visible, counts as
					// background.
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null list or an unmatched process is reported as not in the background.
		return false;
	}
}
