/*
 * Posts a byte body over HTTP on one new thread per call and reports the reply bytes or a failure
 * to the listener. post captures the caller's looper, runs send on the worker and posts the
 * outcome back to that looper. send picks a direct or proxied connection, writes the body and
 * reads the whole reply.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * One HTTP POST, sent on its own thread. The listener is called on the looper of the thread that
 * posted (directly from the worker when that thread has none).
 */
public class Request {
	private final long id;
	private final int type;
	private final NetworkInfoProvider provider;
	private RequestListener listener;

	Request(long id, int type, NetworkInfoProvider provider) {
		this.id = id;
		this.type = type;
		this.provider = provider;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void post(final String url, final byte[] body) {
		// Looked up on the calling thread before the worker starts; inside the worker, myLooper
		// would give the worker's own looper, and a plain Thread has none.
		Looper looper = Looper.myLooper();
		final Handler handler = looper == null ? null : new Handler(looper);
		new Thread("Request-" + id) {
			@Override
			public void run() {
				Runnable done;
				try {
					final byte[] answer = send(url, body);
					done = new Runnable() {
						public void run() {
							// The listener field is read at delivery time, so a listener set after
							// post still gets the answer; with none set, the outcome is dropped.
							if (listener != null) listener.onResult(answer, Request.this);
						}
					};
				} catch (final Exception e) {
					Logger.error("Request", "post " + url, e);
					done = new Runnable() {
						public void run() {
							// Any exception from send, including a non-200 status or a timeout,
							// arrives here with this same code and the exception's text.
							if (listener != null) listener.onError(801701, String.valueOf(e), Request.this);
						}
					};
				}
				if (handler == null) done.run();
				else handler.post(done);
			}
		}.start();
	}

	private byte[] send(String url, byte[] body) throws Exception {
		HttpHost proxyHost = provider == null ? null : provider.getProxyHost();
		HttpURLConnection conn;
		if (proxyHost != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.getHostName(), proxyHost.getPort()));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			UsernamePasswordCredentials credentials = provider.getCredentials();
			if (credentials != null) {
				String auth = credentials.getUserName() + ":" + credentials.getPassword();
				// NO_WRAP keeps the encoded value on one header line; user u and password p give
				// u:p and the header value Basic dTpw.
				conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString(auth.getBytes("utf-8"), Base64.NO_WRAP));
			}
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(body == null ? new byte[0] : body);
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as success; any other status, even another 2xx, becomes an
			// exception.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
