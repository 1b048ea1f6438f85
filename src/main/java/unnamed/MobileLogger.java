/*
 * Static logging helpers. logDebug, logInfo and logDebugWithThrowable write to Android's Log with
 * the tag prefixed by "Mobile", but only while debugEnabled is set. appendToSdkLog appends lines
 * to a file on external storage and caps its size.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class MobileLogger {

    protected static boolean debugEnabled = false;

    /**
     * Creates the parent directories and the file as needed, optionally truncates the file,
     * appends the UTF-8 bytes and returns the resulting file length. An IOException returns 0,
     * which appendToSdkLog treats as being under the cap.
     */
    private static int writeToFile(String path, String str, boolean newFile) {
        int subSize = 0;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                if (newFile) {
                    raf.setLength(0);
                }
                raf.seek(raf.length());
                raf.write(str.getBytes("utf-8"));
                subSize = (int) raf.length();
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            String msg = "save file failed. " + path;
            if (debugEnabled) {
                Log.d(new StringBuilder(String.valueOf("Mobile")).append("").toString(), msg, e);
            }
        }
        return subSize;
    }

    /**
     * When an append pushes the file past 5242880 bytes (5 MiB), the file is rewritten to hold
     * only this message. The log therefore restarts instead of growing further.
     */
    public static void appendToSdkLog(String msg) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filename = path + "/ViaFly/" + "sdk_cmcc.log";
        msg = msg + "\n";
        if (writeToFile(filename, msg, false) > 5242880) {
            writeToFile(filename, msg, true);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d("Mobile" + tag, msg);
        }
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable th) {
        if (debugEnabled) {
            Log.d("Mobile" + tag, msg, th);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i("Mobile" + tag, msg);
        }
    }
}
