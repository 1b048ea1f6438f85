/*
 * Posts form parameters to a map service URL by delegating unchanged to HttpClientUtil.executePost
 * with caller-chosen timeouts, returning its response text.
 */
package com.prilerex.sztv.util;

import java.io.IOException;
import java.util.HashMap;

/**
 * 图吧地图接口的表单POST
 */
public class MapBarHttpClientPost {

	public static String executePost(String url, HashMap<String, String> params, int connectTimeout,
			int readTimeout) throws IOException {
		return HttpClientUtil.executePost(url, params, connectTimeout, readTimeout);
	}
}
