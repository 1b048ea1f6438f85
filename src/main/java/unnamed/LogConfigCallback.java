/*
 * Receives the log-config reply for LogConfigManager. It accepts the reply only when its request
 * id matches the manager's outstanding one, then stores and persists the config under the
 * manager's lock.
 */
package unnamed;

class LogConfigCallback implements ResultCallback {
    final LogConfigManager manager;

    LogConfigCallback(LogConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallback(int errorCode, ResponseObject result, long requestId, int messageType) {
        Logger.debug("BlcLogConfigManager", "onResult = " + result + " error = " + errorCode);
        // Replies to an older or unknown request are only logged. Clearing requestId to 0 lets
        // checkLogConfig issue a new request.
        if (requestId == this.manager.requestId) {
            this.manager.requestId = 0L;
            // A failed or non-LogConfig result leaves the manager's config untouched, which after
            // checkLogConfig means it stays null.
            if (result == null || !(result instanceof LogConfig)) {
                Logger.error("BlcLogConfigManager", "mBlcListener getRunConfig error code=" + errorCode);
                return;
            }
            Logger.info("BlcLogConfigManager", "mBlcListener getLogConfig success");
            try {
                synchronized (this.manager.lock) {
                    this.manager.logConfig = (LogConfig) result;
                    this.manager.applyConfig(this.manager.logConfig);
                }
            } catch (Exception e) {
                Logger.warn("BlcLogConfigManager", "", e);
            }
        } else {
            Logger.info("BlcLogConfigManager", "On result null code = " + errorCode + " " + result);
        }
    }
}
