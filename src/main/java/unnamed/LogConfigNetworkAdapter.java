/*
 * Gives the requester built in LogConfigManager the manager's Android context, plus the proxy host
 * and credentials held by its ConfigManager. All three are read from the manager on every call
 * rather than cached.
 */
package unnamed;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

class LogConfigNetworkAdapter implements NetworkInfoProvider {
    final LogConfigManager manager;

    LogConfigNetworkAdapter(LogConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public Context getContext() {
        return this.manager.mContext;
    }

    @Override
    public HttpHost getProxyHost() {
        return this.manager.sdkCore.getProxyHost();
    }

    @Override
    public UsernamePasswordCredentials getCredentials() {
        return this.manager.sdkCore.getCredentials();
    }
}
