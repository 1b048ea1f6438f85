package com.prilerex.sztv.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 视频播放：交给系统的视频播放器
 */
public class BaiduVideoUtil {

	private static BaiduVideoUtil mInstance;

	private Context mContext;

	/** checkVersion 的结果：系统里有可用的视频播放器 */
	private boolean mPlayerReady;

	private BaiduVideoUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized BaiduVideoUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BaiduVideoUtil(context);
		}
		// Every call replaces the stored context with the latest caller's application context.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	/**
	 * 检查播放器：查找能播放网络视频的应用
	 */
	public void checkVersion() {
		mPlayerReady = playIntent(Uri.parse("http://"), "").resolveActivity(mContext.getPackageManager()) != null;
	}

	public void playViedo(String url, String title, String shareText, String imageUrl) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A false cached result is probed again on each play, so a player installed later is
		// picked up.
		if (!mPlayerReady) {
			checkVersion();
		}
		if (mPlayerReady) {
			Intent intent = playIntent(Uri.parse(url), title);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			try {
				mContext.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				// Resolving can succeed while starting still fails; clearing the flag makes the
				// next play probe again, and the toast below is shown.
				mPlayerReady = false;
			}
		}
		StaticMethod.showToast(mContext, "没有可用的视频播放器");
	}

	private Intent playIntent(Uri uri, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		// NEW_TASK is needed because the activity is started from an application context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
