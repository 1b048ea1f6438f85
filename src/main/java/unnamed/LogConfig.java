/*
 * Holds the log-upload settings the server returns: a send limit, a mode and a uid. The defaults
 * of limit 0 and mode 1 match the values LogConfigManager restores on reset.
 */
package unnamed;

public final class LogConfig extends BaseResult {
    private int logLimit = 0;
    private int logMode = 1;
    private String uid;

    public void setLogLimit(int logLimit) {
        this.logLimit = logLimit;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    public int getLogLimit() {
        return this.logLimit;
    }

    public void setLogMode(int logMode) {
        this.logMode = logMode;
    }

    public int getLogMode() {
        return this.logMode;
    }
}
