/*
 * Sends GET, form POST, gzip form POST and multipart upload requests through one request method.
 * That method writes an optional fixed-length body, rejects status codes outside 200 to 299,
 * unzips gzip responses and returns the whole body in memory. The wrappers encode parameters as
 * UTF-8 form text and decode responses as UTF-8; sendPost returns null on IO failure instead of
 * throwing.
 */
package com.prilerex.sztv.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP请求（UTF-8），返回响应正文；非2xx响应抛出IOException
 */
public class HttpClientUtil {
	/**
	 * Both timeouts are 20 seconds and have package access, so other classes in this package can
	 * reuse them.
	 */
	static final int CONNECT_TIMEOUT = 20000;
	static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";
	private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	/**
	 * GET，params拼接在url的查询串后，可为null
	 */
	public static String executeGet(String url, Map<String, String> params) throws IOException {
		String query = encodeParams(params);
		if (query.length() > 0) {
			// Example: "a?x=1" with {y=2} becomes "a?x=1&y=2", and "a" becomes "a?y=2"; with null
			// or empty params the url stays unchanged.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return new String(request("GET", url, null, null, false, CONNECT_TIMEOUT, READ_TIMEOUT), CHARSET);
	}

	/**
	 * 表单POST
	 */
	public static String executePost(String url, Map<String, String> params) throws IOException {
		return executePost(url, params, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * 指定超时（毫秒）的表单POST
	 */
	public static String executePost(String url, Map<String, String> params, int connectTimeout,
			int readTimeout) throws IOException {
		// A null map gives an empty body, which request still sends with a length of 0, because an
		// empty array is not null.
		byte[] body = encodeParams(params).getBytes(CHARSET);
		return new String(request("POST", url, body, FORM_TYPE, false, connectTimeout, readTimeout), CHARSET);
	}

	/**
	 * 表单POST，请求服务器以gzip压缩返回
	 */
	public static String executeGzipPost(String url, Map<String, String> params) throws IOException {
		byte[] body = encodeParams(params).getBytes(CHARSET);
		return new String(request("POST", url, body, FORM_TYPE, true, CONNECT_TIMEOUT, READ_TIMEOUT), CHARSET);
	}

	/**
	 * 以multipart表单（字段file）上传本地文件，返回响应正文，失败返回null
	 */
	public static String sendPost(Context context, String uploadUrl, String localFilePath) {
		// The timestamp makes the boundary unlikely to occur inside the file bytes.
		String boundary = "----sztv" + System.currentTimeMillis();
		File file = new File(localFilePath);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			// The whole file is copied into memory before sending, so an upload needs heap space
			// for the full file size.
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The leading CRLF ends the file part, and the trailing two dashes mark the end of the
			// form.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			byte[] result = request("POST", uploadUrl, body.toByteArray(),
					"multipart/form-data; boundary=" + boundary, false, CONNECT_TIMEOUT, READ_TIMEOUT);
			return new String(result, CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发送请求并读出响应（gzip响应自动解压）
	 */
	public static byte[] request(String method, String url, byte[] body, String contentType, boolean gzip,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Sends the exact size as Content-Length, so the connection does not have to
				// buffer the body again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Checked before getInputStream, which throws for error codes, so the failure reports
			// the code together with the url.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			// Decodes only when the response is actually gzip; otherwise the raw bytes are
			// returned, even if gzip was requested.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
				// A null value is sent as "key=" with nothing after it, and entries follow the
				// map's iteration order.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			}
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
