/*
 * Relays AsyncHttpClient's start and result signals to a LoadDatahandler on the main thread
 * through a Handler bound to the main looper. sendStart and sendResult are package-private, so
 * only code in this package can fire them.
 */
package com.wisesz.gamecenter.netUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 把 AsyncHttpClient 的结果转到主线程交给 LoadDatahandler
 */
public class LoadCacheResponseLoginouthandler {
	private final LoadDatahandler mHandler;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public LoadCacheResponseLoginouthandler(Context context, LoadDatahandler handler) {
		mHandler = handler;
	}

	void sendStart() {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mHandler.onStart();
			}
		});
	}

	/** content 为 null 时为失败，error 为原因 */
	void sendResult(final String error, final String content) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				// A null error means success, whatever content holds.
				if (error == null) {
					mHandler.onSuccess(content);
				} else {
					mHandler.onFailure(error, content);
				}
				// onFinish runs after either outcome, so cleanup placed there is reached on
				// success and on failure.
				mHandler.onFinish();
			}
		});
	}
}
