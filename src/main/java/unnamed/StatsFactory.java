/*
 * Creates one ChannelStatsWriter lazily and returns it to every caller. The channel passed on the
 * first call is the one kept, and the one-argument form uses a default channel. setDebugEnabled
 * just forwards to MobileLogger.
 */
package unnamed;

import android.content.Context;

public class StatsFactory {
    private static ChannelStatsWriter writer = null;

    public static StatsWriter getInstance(Context context) {
        return getInstance(context, "channelOfOfficial");
    }

    public static synchronized StatsWriter getInstance(Context context, String channel) {
        StatsWriter statsWriter;
        synchronized (StatsFactory.class) {
            if (writer == null) {
                writer = new ChannelStatsWriter(context, channel);
            }
            statsWriter = writer;
        }
        return statsWriter;
    }

    public static void setDebugEnabled(boolean on) {
        MobileLogger.setDebugEnabled(on);
    }
}
