/*
 * Forwards operation codes to a process-wide StatsWriter. The writer is configured once, with app
 * id and version, when the single MobileAgentLogger is created, and it is given a user id before
 * each recorded operation. The debug setting is copied from Logger when the writer is set up.
 */
package unnamed;

import android.content.Context;

import com.iflytek.net.config.ConfigManager;

public class MobileAgentLogger {
    private static MobileAgentLogger instance;
    private Context context;
    private StatsWriter statsWriter;
    private String userId = null;

    private MobileAgentLogger(Context context) {
        this.context = context;
        initStatsWriter();
    }

    /**
     * Both the method and the inner block lock the class, so only one instance is ever created.
     * The first caller's context is kept.
     */
    public static synchronized MobileAgentLogger getInstance(Context context) {
        MobileAgentLogger mobileAgentLogger;
        synchronized (MobileAgentLogger.class) {
            if (instance == null) {
                instance = new MobileAgentLogger(context);
            }
            mobileAgentLogger = instance;
        }
        return mobileAgentLogger;
    }

    private void initStatsWriter() {
        StatsFactory.setDebugEnabled(Logger.isDebugEnabled());
        this.statsWriter = StatsFactory.getInstance(this.context);
        if (this.statsWriter != null) {
            this.statsWriter.setAppId("com.iflytek.cmcc");
            this.statsWriter.setVersion("1.0.1189", 1189);
        }
    }

    /**
     * Fetches the user id again whenever it is null or shorter than two characters, so a later
     * call picks up an id that only becomes available after startup. The id is then passed to the
     * writer.
     */
    private void ensureUserId() {
        if (this.userId == null || this.userId.length() < 2) {
            this.userId = ConfigManager.getInstance(this.context).getDeviceInfo().getUserId();
            if (this.statsWriter != null) {
                this.statsWriter.setUserId(this.userId);
            }
        }
    }

    /**
     * Null or empty codes are ignored. When the writer is null, only the log line is written.
     */
    public void listenOperation(String OpCode, long time) {
        if (OpCode != null && OpCode.length() != 0) {
            ensureUserId();
            if (this.statsWriter != null) {
                this.statsWriter.recordOperation(OpCode, time);
            }
            Logger.warn("MobileAgentLogger", "listenOperation OK  cpaCode=" + OpCode);
        }
    }
}
