/*
 * Asks the user whether to fetch a partner app that is not installed and, if they agree, starts a
 * download dialog for that app's fixed package URL. getAPK and getTVAPK differ only in the name
 * and URL they pass to offer. The Context given to the constructor is kept for both the prompt and
 * the download.
 */
package com.prilerex.sztv.mainPage;

import android.content.Context;
import android.content.DialogInterface;

import com.prilerex.sztv.down.UpdateManager;
import com.prilerex.sztv.util.DialogHelper;

/**
 * 未安装的合作应用（寒山闻钟、TV购）：询问后下载其安装包
 */
public class CheckVersionUpdateUtils {

	public static final String APK_URL = "http://apps.sztv.example/download/hanshanwenzhong.apk";
	public static final String TV_APK_URL = "http://apps.sztv.example/download/tvbuy.apk";

	private Context mContext;

	public CheckVersionUpdateUtils(Context context, int type) {
		mContext = context;
	}

	public void getAPK() {
		offer("寒山闻钟", APK_URL);
	}

	public void getTVAPK() throws Exception {
		offer("TV购", TV_APK_URL);
	}

	/**
	 * Builds the prompt text and the download title from the same name, so both messages name the
	 * same app.
	 */
	private void offer(final String name, final String url) {
		// Slot 0 is left null and slot 1 creates an UpdateManager and shows its download dialog;
		// DialogHelper.showAlert decides which button each slot belongs to.
		DialogInterface.OnClickListener[] listeners = { null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new UpdateManager(mContext, "正在下载" + name, url).showDownloadDialog();
			}
		} };
		DialogHelper.showAlert(mContext, "您还没有安装" + name + "，是否下载安装？", listeners);
	}
}
