/*
 * Writes debug log lines with the milliseconds since startTime appended, but only while
 * Logger.enabled is true.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedLogger {
    /**
     * Nothing here assigns it, so it stays zero and the T value is milliseconds since boot.
     */
    private static long startTime = 0;

    private static String appendElapsed(String msg) {
        long elapsed = SystemClock.elapsedRealtime();
        return msg + " T:" + (elapsed - startTime);
    }

    public static void logTimed(String tag, String msg) {
        if (Logger.enabled) {
            Log.d(tag, appendElapsed(msg));
        }
    }
}
