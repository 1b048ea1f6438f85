/*
 * Form POST helper that passes both caller-chosen timeouts straight to HttpClientUtil.executePost
 * and lets its IOException propagate.
 */
package com.prilerex.sztv.violation.util;

import com.prilerex.sztv.util.HttpClientUtil;

import java.io.IOException;
import java.util.Map;

/**
 * 指定超时的表单POST
 */
public class HttpClientPost {

	/**
	 * platform为调用方的平台标识（均传"2"），不随请求发送
	 */
	public static String executePost(String url, Map<String, String> params, int connectTimeout,
			int readTimeout, String platform) throws IOException {
		return HttpClientUtil.executePost(url, params, connectTimeout, readTimeout);
	}
}
