/*
 * Keeps a static list of live payment Activities so that exit flows can finish them all, only
 * those of one class, or a single one. A lazily created holder-class singleton gives access to it.
 * The list is created on the first addActivity and set back to null by finishAllActivity, so every
 * method guards against null. AppExit finishes everything, asks ActivityManager to restart the
 * package and then ends the process.
 */
package com.lanvelix.cyberpay.assist.common.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;

/**
 * 名称：Activity管理类，便于代码退出流程的处理
 */
public class PayActivityManager {
	
	//静态的Activity集合
	private static ArrayList activities;

	
	
	 /* 内部类实现单例模式
	 * 延迟加载
	 */
	private static class SinglePayActivityManager{
		private static final PayActivityManager instance = new  PayActivityManager();
	}
	

	/**
	 * 获取单例
	 * @return
	 */
	public static PayActivityManager getInstance(){
		return SinglePayActivityManager.instance;
	}
	
	
	//隐藏默认构造器
	private PayActivityManager(){}
	
	/**
	 * 添加到container中
	 */
	public void addActivity(Activity act) {
		if (activities == null) {
			activities = new ArrayList();
		}
		// Duplicates are allowed; finishActivity(Activity) later removes only one occurrence per
		// call.
		activities.add(act);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void finishAllActivity() {
		if (activities != null && activities.size() > 0) {
			for (Object activity : activities) {
				if (activity != null) {
					((Activity)activity).finish();
				}
			}
			// Setting the list to null makes the next addActivity start a fresh one.
			activities.clear();
			activities = null;
		}
	}

	/**
	 * 退出指定activity
	 * 
	 * @param activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null && activities != null && activities.contains(activity)) {
			activities.remove(activity);
			activity.finish();
		}
	}
	
	/***
	 * 根据class退出多个activity
	 * 
	 * @param clz
	 */
	public void finishActivity(Class clz) {
		// 遍历副本，finishActivity会从集合中移除元素
		for (Object activity : activities == null ? new ArrayList() : new ArrayList(activities)) {
			// The class must match exactly; subclasses of clz are not finished.
			if (((Activity)activity).getClass().equals(clz)) {
				finishActivity((Activity)activity);
			}
		}
	}
	
	
	
	/***
	 * 结束应用
	 * @param context
	 */
	public void AppExit(Context context) {
	    try {
	        // Activities are finished before the process exits. Any exception along the way is
	        // swallowed, so System.exit may not be reached.
	        finishAllActivity();
	        ActivityManager activityMgr= (ActivityManager)context
	                        .getSystemService(Context.ACTIVITY_SERVICE);
	        activityMgr.restartPackage(context.getPackageName());
	        System.exit(0);
	    } catch (Exception e) { }
	}

}
