/*
 * Keeps a shared static list of activities. clearTop finishes every listed activity, looping over
 * a copy so that changes to the list meanwhile cannot break the loop, and then empties the list.
 */
package com.prilerex.sztv.bus.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交模块打开的详情、搜索界面
 */
public class ConstantUtil {
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 关闭已记录的界面，回到公交首页
	 */
	public static void clearTop() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
