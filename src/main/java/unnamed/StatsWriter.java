package unnamed;

/**
 * Sink for operation statistics and app, user and version metadata.
 */
public interface StatsWriter {
    void recordOperation(String str, long j);

    void setAppId(String str);

    void setUserId(String str);

    void setVersion(String str, int i);
}
