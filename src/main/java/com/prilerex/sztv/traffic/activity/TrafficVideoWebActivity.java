/*
 * Supplies one fixed page address to the shared ad-web base screen, which reads it through getUrl.
 */
package com.prilerex.sztv.traffic.activity;

import com.prilerex.sztv.common.BaseAdWeb;

/**
 * 路况视频（TAB第二页）：路况网站的视频页
 */
public class TrafficVideoWebActivity extends BaseAdWeb {
	public static final String VIDEO_URL = "http://traffic.example/m/traffic/video";

	@Override
	protected String getUrl() {
		return VIDEO_URL;
	}
}
