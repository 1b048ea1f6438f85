// Stand-in for the payment framework's bug reporter: logs an uncaught crash with the crash message, then hands it on.
package com.lanvelix.cbframework.bugreporter;

import com.lanvelix.cbframework.log.CBLogger;

public class CBBugReporter {

	private static String crashMsg = "";
	private static boolean installed;

	public static synchronized void setAutoReport(boolean autoReport) {
		if (autoReport && !installed) {
			installed = true;
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					CBLogger.d(crashMsg);
					CBLogger.t(e);
					if (previous != null) {
						previous.uncaughtException(t, e);
					}
				}
			});
		}
	}

	public static void setCrashMsg(String msg) {
		crashMsg = msg;
	}
}
