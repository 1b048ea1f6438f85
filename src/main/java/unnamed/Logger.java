package unnamed;

import android.os.Environment;
import android.util.Log;

/**
 * SDK log switch: android.util.Log output and a debug copy of lines under external storage, both while enabled.
 */
public final class Logger {
	static boolean enabled = true;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static boolean isDebugEnabled() {
		return enabled;
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		warn(tag, msg, null);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.w(tag, msg, tr);
		}
	}

	public static void error(String tag, String msg) {
		error(tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, msg, tr);
		}
	}

	/** Appends the line to the file at path under external storage. */
	public static void writeLog(String path, String line) {
		if (enabled) {
			LogFileUtil.appendLine(Environment.getExternalStorageDirectory().getAbsolutePath() + path, line + "\n", false);
		}
	}
}
