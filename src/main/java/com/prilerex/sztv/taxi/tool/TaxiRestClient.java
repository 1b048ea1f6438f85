/*
 * Each call runs on a new thread. onStart runs first on the caller's thread and the request runs
 * off it. The success or failure callback, then onFinish, is posted to the main looper. AREAFLAG
 * is read on each call, so changing it affects only later requests.
 */
package com.prilerex.sztv.taxi.tool;

import android.os.Handler;
import android.os.Looper;

import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.wxsz.http.AsyncHttpResponseHandler;
import com.wxsz.http.RequestParams;

import java.io.IOException;

/**
 * 出租车调度服务：方法名接在所在地区服务地址之后，表单POST，回调在主线程
 */
public class TaxiRestClient {

	/** 1:苏州 2:吴江 */
	public static int AREAFLAG = 1;

	private static final String SUZHOU_URL = "http://taxi.suzhou.example/TaxiService.asmx/";
	private static final String WUJIANG_URL = "http://taxi.wujiang.example/TaxiService.asmx/";
	private static final String WX_URL = Constant.IP + "taxi/wx/";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void post(String method, RequestParams params, AsyncHttpResponseHandler handler) {
		// Any AREAFLAG value other than 2 selects the first area address.
		send((AREAFLAG == 2 ? WUJIANG_URL : SUZHOU_URL) + method, params, handler);
	}

	public static void wxpost(String method, RequestParams params, AsyncHttpResponseHandler handler) {
		send(WX_URL + method, params, handler);
	}

	private static void send(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		handler.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				Throwable error = null;
				try {
					// params.toString() becomes the form body; only an IOException is turned into
					// onFailure.
					content = request(url, params.toString());
				} catch (IOException e) {
					error = e;
				}
				final String result = content;
				final Throwable failure = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (failure == null) {
								handler.onSuccess(result);
							} else {
								handler.onFailure(failure, failure.getMessage());
							}
						} finally {
							// onFinish runs even if the success or failure callback throws.
							handler.onFinish();
						}
					}
				});
			}
		}, "taxi-http").start();
	}

	private static String request(String url, String body) throws IOException {
		// The body is encoded as UTF-8 and sent with 20-second connect and read timeouts; the
		// reply bytes are decoded as UTF-8.
		return new String(HttpClientUtil.request("POST", url, body.getBytes("UTF-8"),
				"application/x-www-form-urlencoded; charset=UTF-8", false, 20000, 20000), "UTF-8");
	}
}
