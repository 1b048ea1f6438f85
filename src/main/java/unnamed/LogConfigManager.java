/*
 * Decides whether logs may be uploaded by comparing a persisted send count with a server-supplied
 * limit, and refreshes that limit whenever DateUtils.compareDate reports that the last fetch time
 * and now differ. isUploadLog goes through getLogConfig; when that yields null it calls
 * checkLogConfig, which clears the cached config and count and sends one request.
 * LogConfigCallback later stores the reply and calls applyConfig, which stamps the fetch time and
 * writes limit, mode and uid to SettingStore. The lock guards logConfig and sendCount, and the
 * stored values let a new instance resume through loadCacheConfig.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.net.config.ConfigManager;
import com.iflytek.settings.SettingStore;

import java.util.Date;

public class LogConfigManager {
    private static LogConfigManager instance;
    private long lastConfigTime = 0L;
    /**
     * Id of the outstanding config request, or 0 when there is none. LogConfigCallback matches
     * replies against it and clears it.
     */
    long requestId = 0L;
    Object lock = new Object();
    private int sendCount = 0;
    private ResultCallback resultCallback = new LogConfigCallback(this);
    private NetworkInfoProvider networkInfoProvider = new LogConfigNetworkAdapter(this);
    Context mContext;
    ConfigManager sdkCore;
    private SettingStore settingStore;
    private LogRequester requester;
    LogConfig logConfig;

    /**
     * SettingStore.init runs before SettingStore.getInstance. logConfig is created before
     * loadCacheConfig so the cached values have an object to be copied into.
     */
    public LogConfigManager(Context mContext) {
        this.mContext = mContext;
        SettingStore.init(mContext);
        this.sdkCore = ConfigManager.getInstance(this.mContext);
        this.sdkCore.getDeviceInfo().setChannel("108ViaFlySDK");
        this.settingStore = SettingStore.getInstance();
        String url = ServerUrls.getLogConfigUrl() + "?c=9001";
        this.requester = LogUploaderFactory.createUploader(this.resultCallback, this.networkInfoProvider, this.sdkCore.getDeviceInfo(), url);
        this.logConfig = new LogConfig();
        loadCacheConfig();
        Logger.info("BlcLogConfigManager", "BlcLogConfigManager URL = " + url);
    }

    /**
     * The first caller's context is kept and later contexts are ignored.
     */
    public static LogConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogConfigManager(context);
        }
        return instance;
    }

    /**
     * Called by LogConfigCallback while it holds the lock. The fetch time is saved first, so
     * getLogConfig treats the config as current even if a later write throws. An empty uid leaves
     * the previously cached uid in place.
     */
    void applyConfig(LogConfig config) {
        this.lastConfigTime = System.currentTimeMillis();
        this.settingStore.setLong("com.iflytek.cmccLAST_GET_LOG_CONFIG_TIME", this.lastConfigTime);
        try {
            if (!TextUtils.isEmpty(config.getUid())) {
                Logger.info("BlcLogConfigManager", "config uid = " + config.getUid());
                this.settingStore.setString("com.iflytek.cmccUID_CACHE", config.getUid());
            }
            Logger.info("BlcLogConfigManager", "config loglimit = " + config.getLogLimit());
            Logger.info("BlcLogConfigManager", "config logmode = " + config.getLogMode());
            this.settingStore.setInt("com.iflytek.cmccLAST_GET_LOG_LIMIT", config.getLogLimit());
            this.settingStore.setInt("com.iflytek.cmccLAST_GET_LOG_MODE", config.getLogMode());
        } catch (Exception e) {
            Logger.warn("BlcLogConfigManager", "", e);
        }
    }

    private void resetSendCount() {
        synchronized (this.lock) {
            this.sendCount = 0;
            this.settingStore.setInt("com.iflytek.cmccSEND_LOG_COUNT", this.sendCount);
        }
    }

    /**
     * Nulling logConfig makes getLogConfig return null, which makes isUploadLog trigger a fetch.
     * The persisted limit and mode fall back to 0 and 1.
     */
    private void resetLogConfig() {
        synchronized (this.lock) {
            this.logConfig = null;
            this.settingStore.setInt("com.iflytek.cmccLAST_GET_LOG_LIMIT", 0);
            this.settingStore.setInt("com.iflytek.cmccLAST_GET_LOG_MODE", 1);
        }
    }

    /**
     * A stored fetch time later than now is clamped to now, so the cached config counts as freshly
     * fetched.
     */
    private void loadCacheConfig() {
        this.lastConfigTime = this.settingStore.getLong("com.iflytek.cmccLAST_GET_LOG_CONFIG_TIME");
        if (this.lastConfigTime > System.currentTimeMillis()) {
            Logger.info("BlcLogConfigManager", "loadCacheConfig date error,reset to now.");
            this.lastConfigTime = System.currentTimeMillis();
        }
        this.sendCount = this.settingStore.getInt("com.iflytek.cmccSEND_LOG_COUNT", 0);
        if (this.logConfig != null) {
            this.logConfig.setUid(this.settingStore.getString2("com.iflytek.cmccUID_CACHE"));
            int lim = this.settingStore.getInt("com.iflytek.cmccLAST_GET_LOG_LIMIT", 0);
            int mode = this.settingStore.getInt("com.iflytek.cmccLAST_GET_LOG_MODE", 1);
            this.logConfig.setLogLimit(lim);
            this.logConfig.setLogMode(mode);
        }
    }

    /**
     * Acts only when compareDate reports that the last fetch time and now differ. The config and
     * count are reset before the request, so isUploadLog returns false until a reply arrives. A
     * second call while requestId is non-zero sends nothing.
     */
    public void checkLogConfig() {
        Date now = new Date(System.currentTimeMillis());
        if (DateUtils.compareDate(new Date(this.lastConfigTime), now) != 0) {
            resetLogConfig();
            resetSendCount();
            // a non-zero id means a request is still pending
            if (this.requestId == 0L) {
                this.requestId = this.requester.getLogConfig();
            } else {
                Logger.warn("BlcLogConfigManager", "checkLogConfig is running.");
            }
        } else {
            Logger.warn("BlcLogConfigManager", "checkLogConfig not get interval < ONE_DAY");
        }
    }

    /**
     * Reads under the lock so that a config stored by LogConfigCallback is seen whole. A stale
     * config is dropped here, but no request is sent; fetching is left to callers such as
     * isUploadLog.
     */
    public LogConfig getLogConfig() {
        LogConfig config;
        synchronized (this.lock) {
            Date now = new Date(System.currentTimeMillis());
            if (DateUtils.compareDate(new Date(this.lastConfigTime), now) != 0) {
                resetLogConfig();
            }
            config = this.logConfig;
        }
        return config;
    }

    /**
     * The count is written through to SettingStore so that loadCacheConfig restores it in a new
     * instance.
     */
    public void incrementSendCount() {
        synchronized (this.lock) {
            this.sendCount++;
            this.settingStore.setInt("com.iflytek.cmccSEND_LOG_COUNT", this.sendCount);
        }
    }

    /**
     * Example: with limit 3 and sendCount 2 this returns true; once incrementSendCount makes the
     * count 3 it returns false. With the default limit 0 it always returns false. A null config
     * returns false and starts a fetch.
     */
    public boolean isUploadLog() {
        boolean ret = false;
        LogConfig config = getLogConfig();
        if (config == null) {
            Logger.info("BlcLogConfigManager", "isUploadLog log config info is null");
            checkLogConfig();
        } else {
            try {
                if (this.sendCount >= config.getLogLimit()) {
                    Logger.info("BlcLogConfigManager", "isUploadLog upload count >= max count");
                } else {
                    ret = true;
                }
            } catch (Exception e) {
                Logger.warn("BlcLogConfigManager", "", e);
            }
        }
        return ret;
    }

    /**
     * Returns mode 1 when the config has been reset to null, the same default that resetLogConfig
     * writes.
     */
    public int getLogMode() {
        return this.logConfig != null ? this.logConfig.getLogMode() : 1;
    }
}
