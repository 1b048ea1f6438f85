/*
 * Reads cached skin columns from the app's shared preferences, where each skin's list is stored as
 * a JSON string under PREFIX plus its pid. isCache scans every stored key for that prefix, and
 * querrByPid parses a single entry with Gson into SkinProgramListImpl and returns its list.
 */
package com.prilerex.sztv.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prilerex.sztv.mainPage.SkinProgramListImpl;
import com.prilerex.sztv.util.StaticMethod;

import java.util.List;

/**
 * 皮肤栏目缓存：每个皮肤（pid）的栏目名称与图标，以 getSkinProgram 的结果存在 "pifu_<pid>" 下
 */
public class PifuUesrTagCache {
	private static final String PREFIX = "pifu_";
	private SharedPreferences mShare;

	public PifuUesrTagCache(Context context) {
		mShare = StaticMethod.getSharedPreferences(context);
	}

	/** 有缓存的皮肤时返回1，否则0 */
	public int isCache() {
		for (String key : mShare.getAll().keySet()) {
			if (key.startsWith(PREFIX)) {
				// Returns 1 as soon as any key has the prefix, even if its value is empty, though
				// querrByPid treats an empty value as no cache.
				return 1;
			}
		}
		return 0;
	}

	/** 该皮肤缓存的栏目，没有时为null */
	public List<SkinProgramListImpl.Program> querrByPid(String pid) {
		String json = mShare.getString(PREFIX + pid, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, SkinProgramListImpl.class).getList();
	}
}
