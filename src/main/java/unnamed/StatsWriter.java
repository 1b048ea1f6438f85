/*
 * Receives operation codes with times, plus app, user and version identifiers.
 */
package unnamed;

public interface StatsWriter {
    void recordOperation(String code, long time);

    void setAppId(String appId);

    void setUserId(String userId);

    void setVersion(String version, int versionCode);
}
