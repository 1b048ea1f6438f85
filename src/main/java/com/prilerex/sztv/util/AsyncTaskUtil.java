/*
 * Null-tolerant status checks for an AsyncTask. A null task counts as finished but not as running,
 * and a task that was created but not yet executed counts as neither.
 */
package com.prilerex.sztv.util;

import android.os.AsyncTask;

/**
 * AsyncTask状态判断，未创建的任务视为已结束
 */
public class AsyncTaskUtil {

	public static boolean isAsyncTaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
	}

	public static boolean isAsyncTaskRunning(AsyncTask<?, ?, ?> task) {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}
}
