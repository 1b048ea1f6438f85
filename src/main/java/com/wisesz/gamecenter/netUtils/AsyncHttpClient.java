/*
 * Posts form data on a new thread for each call and reports through
 * LoadCacheResponseLoginouthandler. sendStart is queued before the thread starts. After that, a
 * single sendResult follows, whether the request succeeds, gets an HTTP error or throws. Both
 * handler calls post to the main looper, so the callbacks arrive in that order on the UI thread.
 * One timeout value covers both connect and read.
 */
package com.wisesz.gamecenter.netUtils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 异步HTTP请求：在工作线程发送，结果经 LoadCacheResponseLoginouthandler 回到主线程
 */
public class AsyncHttpClient {
	private final int mTimeout;

	/** timeout 为连接和读取超时（毫秒） */
	public AsyncHttpClient(int timeout, int maxConnections) {
		mTimeout = timeout;
	}

	/** POST 表单参数，contentType 作为请求的 Content-Type，headers 可为 null */
	public void post01(Context context, final String url, final Map<String, String> headers,
			final Map<String, Object> params, final String contentType, final LoadCacheResponseLoginouthandler handler) {
		handler.sendStart();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Keys and values are URL-encoded as UTF-8 and joined with '&', so {a=1, b=x
					// y} becomes "a=1&b=x+y"; a null value becomes the text "null".
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, Object> e : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(mTimeout);
					conn.setReadTimeout(mTimeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					// Status codes of 300 and above read the error stream, which can be null,
					// hence the null checks in the loop and before close.
					InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					if (in != null) {
						in.close();
					}
					String content = bytes.toString("UTF-8");
					// A null error marks success; on an HTTP error the response body is still
					// passed along with "HTTP <code>".
					handler.sendResult(code < 300 ? null : "HTTP " + code, content);
				} catch (Exception e) {
					// Any exception, including one from a null params map or a failed connection,
					// is reported as its text with no content.
					handler.sendResult(e.toString(), null);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
