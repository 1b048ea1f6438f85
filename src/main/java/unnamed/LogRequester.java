/*
 * Starts log-configuration fetches and log uploads, each returning a request id.
 */
package unnamed;

import java.util.ArrayList;

public interface LogRequester
{
    public long getLogConfig();
    
    public long uploadLog(ArrayList<String> log);
}
