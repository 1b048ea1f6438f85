// Stand-in for the payment framework's communication helper: posts JSON to the payment server over HttpURLConnection and keeps the session cookie.
package com.lanvelix.cbframework.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvelix.cbframework.security.CBComPackage;
import com.lanvelix.cbframework.security.CBSessionManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CBCommunicationHelper {

	static final String SERVER = "http://cyberpay.bank.example/cyberpay/";
	private static int timeout = 60000;
	private static volatile String session;

	public static void setTimeout(int ms) {
		timeout = ms;
	}

	public static void clearSession() {
		session = null;
	}

	/** Posts the handshake data; the answer starts a new session. */
	public static JSONObject handshake(JSONObject data) {
		session = null;
		try {
			JSONObject answer = new JSONObject(new String(post("cbframework.do?act=handshake", data), "UTF-8"));
			session = answer.optString("SESSIONID", null);
			return answer;
		} catch (Exception e) {
			return null;
		}
	}

	public static CBComPackage businessRequest(String relPath, JSONObject json) throws Exception {
		byte[] answer = post(relPath, json);
		JSONObject result = new JSONObject(new String(answer, "UTF-8"));
		boolean ok = "AAAAAAA".equals(result.optString("RETCODE"))
				&& ("".equals(result.optString("RESPCODE")) || "AAAAAAA".equals(result.optString("RESPCODE")));
		if (relPath.startsWith("cbframework.do?act=login") && ok) {
			CBSessionManager.setSessionState(6);
		} else if (relPath.startsWith("cbframework.do?act=logout")) {
			CBSessionManager.setSessionState(2);
		}
		return new CBComPackage(answer);
	}

	public static Bitmap bitmapRequest(String relPath, JSONObject json) {
		try {
			byte[] image = post(relPath, json);
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] post(String relPath, JSONObject json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + relPath).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (session != null) {
				conn.setRequestProperty("Cookie", "CBSESSION=" + session);
			}
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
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
			conn.disconnect();
		}
	}
}
