/*
 * Thin form-POST entry for metro and vote requests. It passes the url, the parameters and both
 * timeouts unchanged to the shared HTTP helper and lets its IOException through.
 */
package com.prilerex.sztv.subway.util;

import com.prilerex.sztv.util.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * 地铁、投票接口的表单POST
 */
public class HttpClientContext {

	public static String executePost(String url, HashMap<String, String> params, int connectTimeout,
			int readTimeout) throws IOException {
		return HttpClientUtil.executePost(url, params, connectTimeout, readTimeout);
	}
}
