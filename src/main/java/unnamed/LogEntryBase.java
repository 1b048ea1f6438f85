/*
 * Base for log records. Subclasses name a type and may add their own fields; fillCommonFields
 * collects type, usedapp, apcode, version and df; toString renders every collected field. Fields
 * live in a LinkedHashMap, so the output lists them in the order they were first put.
 */
package unnamed;

import android.content.Context;

import com.iflytek.net.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LogEntryBase {
    protected Context context;
    private Map<String, Object> fields;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    protected ConfigManager sdkCore;

    public LogEntryBase(Context context) {
        this.context = context;
        this.sdkCore = ConfigManager.getInstance(context);
        this.fields = new LinkedHashMap<>();
    }

    protected String getApCode() {
        return this.sdkCore.getDeviceInfo().getApCode().toString();
    }

    protected String getDeviceFlag() {
        return this.sdkCore.getDeviceInfo().getDeviceFlag();
    }

    protected String getPackageName() {
        return this.context.getPackageName();
    }

    protected String getVersion() {
        return this.sdkCore.getDeviceInfo().getVersion();
    }

    protected abstract String getLogType();

    /**
     * Formats with the pattern year-month-day hour:minute:second.millisecond in the default time
     * zone. Any exception returns the empty string.
     */
    public final String formatTime(long timeMillis) {
        String time = "";
        try {
            Date date = new Date(timeMillis);
            return this.dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }


    /**
     * A null key or value is dropped, so an optional field simply does not appear in the output.
     * Putting an existing key replaces its value but keeps its first position.
     */
    public final void putField(String key, Object value) {
        if (!(key == null || value == null)) {
            this.fields.put(key, value);
        }
    }

    public void fillCommonFields() {
        putField("type", getLogType());
        putField("usedapp", getPackageName());
        putField("apcode", getApCode());
        putField("version", getVersion());
        putField("df", getDeviceFlag());
    }

    /**
     * Example: fields type=oplog and usedapp=pkg give "type:oplog;usedapp:pkg;", with every pair
     * ending in a semicolon. With no fields the result is "".
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : this.fields.keySet()) {
            Object obj = this.fields.get(key);
            sb.append(key).append(":").append(obj).append(";");
        }
        return sb.toString();
    }
}
