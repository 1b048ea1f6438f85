/*
 * Returns the fixed endpoint addresses used by the log-config and log-upload requesters.
 */
package unnamed;

public class ServerUrls {
    private static String authUrl = "http://auth.example/AuthViafly/do.aspx";

    public static String getLogConfigUrl() {
        return "http://config.example/do.aspx";
    }

    public static String getUploadLogUrl() {
        return "http://log.example/ossp/uplog.aspx";
    }
}
