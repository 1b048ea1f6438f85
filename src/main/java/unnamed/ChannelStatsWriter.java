/*
 * Formats each recorded operation as one semicolon-separated line and sends it both to the debug
 * log and to the SDK log. The app id, user id and version come from the setters; until those are
 * called they print as "null", and the version code prints as 0.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes each operation, with the app, channel, user and version it was set up with, to the SDK log. */
public class ChannelStatsWriter implements StatsWriter {
	private final String channel;
	private String appId;
	private String userId;
	private String version;
	private int versionCode;

	public ChannelStatsWriter(Context context, String channel) {
		this.channel = channel;
	}

	@Override
	public void recordOperation(String code, long time) {
		// The time argument is epoch milliseconds, formatted in the default time zone with a new
		// formatter on each call.
		String line = "appid:" + appId + ";channel:" + channel + ";uid:" + userId + ";version:" + version + "/" + versionCode
				+ ";opcode:" + code + ";time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)) + ";";
		MobileLogger.logDebug("StatsWriter", line);
		MobileLogger.appendToSdkLog(line);
	}

	@Override
	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void setVersion(String version, int versionCode) {
		this.version = version;
		this.versionCode = versionCode;
	}
}
