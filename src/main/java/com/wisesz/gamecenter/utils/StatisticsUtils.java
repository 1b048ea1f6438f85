/*
 * Lazily created singleton that counts module clicks in shared preferences.
 */
package com.wisesz.gamecenter.utils;

import android.content.Context;

import com.prilerex.sztv.util.SharedprefUtil;

/**
 * 模块点击统计：按模块编号累计点击次数（保存在 SharedPreferences "stat_module_<id>"）
 */
public class StatisticsUtils {

	private static StatisticsUtils instance;

	public static synchronized StatisticsUtils getInstance() {
		if (instance == null) {
			instance = new StatisticsUtils();
		}
		return instance;
	}

	public void statmoduleclick(Context context, int moduleId) {
		String key = "stat_module_" + moduleId;
		// A missing key starts at 0, so the first click on module 7 stores 1 under
		// "stat_module_7".
		SharedprefUtil.save(context, key, SharedprefUtil.getInt(context, key, 0) + 1);
	}
}
