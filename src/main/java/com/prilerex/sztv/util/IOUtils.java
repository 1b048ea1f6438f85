/*
 * Fetches a URL's content as bytes with a GET through HttpClientUtil.request, using the shared
 * default connect and read timeouts.
 */
package com.prilerex.sztv.util;

import java.io.IOException;
import java.net.URL;

/**
 * 读取网络资源
 */
public class IOUtils {

	public static byte[] readBytes(URL url) throws IOException {
		return HttpClientUtil.request("GET", url.toString(), null, null, false,
				HttpClientUtil.CONNECT_TIMEOUT, HttpClientUtil.READ_TIMEOUT);
	}
}
