/*
 * Runs each task on its own newly started thread, with no pool and no handle returned to the
 * caller.
 */
package com.lanvelix.cyberpay.assist.common.util;

/**
 * 后台线程执行
 */
public class ThreadUtil {

	public static void run(Runnable runnable) {
		new Thread(runnable).start();
	}
}
