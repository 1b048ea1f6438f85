/*
 * Calls the user-center favorite endpoints to check, add or remove a favorite for the logged-in
 * user. Every call posts the same four parameters, the user id, its signature, the news id and the
 * type, and parses the JSON reply with Gson. The calls block on HTTP.
 */
package com.prilerex.sztv.news.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户收藏：type "1" 新闻，"2" 视频新闻，"3" 图片新闻。在工作线程中调用。
 */
public class NewsRestService {
	private static final String FAVORITE_URL = Constant.IP + "ucenter/favorite/";

	public static boolean isCollectedNews(String newsId, String type) throws IOException {
		BaseDataModel<Boolean> model = new Gson().fromJson(post("check", newsId, type),
				new TypeToken<BaseDataModel<Boolean>>() {
				}.getType());
		// True only when a reply was parsed, errorCode is "0" and data is TRUE; any other reply
		// counts as not collected.
		return model != null && "0".equals(model.getErrorCode()) && Boolean.TRUE.equals(model.getData());
	}

	public static BaseModel collectNews(String newsId, String type) throws IOException {
		// Returns the parsed reply without checking errorCode; callers must check it themselves.
		return new Gson().fromJson(post("add", newsId, type), BaseModel.class);
	}

	public static BaseModel deleteCollectedNews(String newsId, String type) throws IOException {
		return new Gson().fromJson(post("remove", newsId, type), BaseModel.class);
	}

	/**
	 * The action is appended to FAVORITE_URL, so "add" posts to .../ucenter/favorite/add.
	 */
	private static String post(String action, String newsId, String type) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Constant.userId));
		// The signature is MD5HashUtil.sign of the same user id string sent alongside it.
		params.put("sign", MD5HashUtil.sign(String.valueOf(Constant.userId)));
		params.put("newsId", newsId);
		params.put("type", type);
		return HttpClientUtil.executePost(FAVORITE_URL + action, params);
	}
}
