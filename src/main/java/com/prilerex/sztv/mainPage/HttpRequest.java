/*
 * Sends the home page's two network requests through one shared instance. getLive sends a GET with
 * six per-category counts, and getEmail sends a signed POST for the user's message count. Both
 * block the calling thread and give back the raw response body.
 */
package com.prilerex.sztv.mainPage;

import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页的请求：轮播图列表、未读私信数；失败时返回""
 */
public class HttpRequest {

	private static HttpRequest instance;

	/**
	 * Lazily creates the single instance; synchronized so two threads racing on first use cannot
	 * each build one.
	 */
	public static synchronized HttpRequest getInstance() {
		if (instance == null) {
			instance = new HttpRequest();
		}
		return instance;
	}

	/** 轮播图：依次为新闻、节目、广告、专题、图片新闻、视频新闻各取的条数 */
	public String getLive(int news, int program, int ad, int subject, int image, int video) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("news", news + "");
		params.put("program", program + "");
		params.put("ad", ad + "");
		params.put("subject", subject + "");
		params.put("image", image + "");
		params.put("video", video + "");
		// Every count is sent as a decimal string, so passing 0 sends "0" rather than leaving the
		// category out.
		return get(Constant.IP + "main/live/list", params);
	}

	/** 用户的私信数：list2.noreadCount 为未读数 */
	public String getEmail(int userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		// The sign value is computed from the same userId string that is sent, so the two
		// parameters always describe the same user.
		params.put("sign", MD5HashUtil.sign(userId + ""));
		try {
			return HttpClientUtil.executePost(Constant.IP + "ucenter/message/count", params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private String get(String url, Map<String, String> params) {
		try {
			return HttpClientUtil.executeGet(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
