package unnamed;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

/** What a Request needs to reach the network: a context and an optional proxy with its credentials. */
public interface NetworkInfoProvider {
	Context getContext();

	HttpHost getProxyHost();

	UsernamePasswordCredentials getCredentials();
}
