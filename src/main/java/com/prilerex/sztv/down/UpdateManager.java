/*
 * Downloads an update package under a progress dialog and then opens the system installer for it.
 * showDownloadDialog builds views, so it must run on the main thread; it shows a non-cancelable
 * dialog and starts a worker thread that runs download. download streams the URL into
 * Constant.DOWNLOAD_DIR under the URL's last path segment and posts percent values through a
 * main-looper Handler. The Cancel button sets mCancelled, which the loop checks before each read.
 * At the end the dialog is dismissed, and only a finished, uncancelled download launches the
 * installer.
 */
package com.prilerex.sztv.down;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：进度对话框中下载安装包到 Constant.DOWNLOAD_DIR，完成后打开安装界面
 */
public class UpdateManager {
	private final Context mContext;
	private final String mTitle;
	private final String mDownUrl;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile because the main thread writes it and the download thread reads it.
	 */
	private volatile boolean mCancelled;
	private ProgressBar mProgress;
	private AlertDialog mDialog;

	/** title 为空时显示“正在下载新版本” */
	public UpdateManager(Context context, String title, String downUrl) {
		mContext = context;
		mTitle = title == null || title.length() == 0 ? "正在下载新版本" : title;
		mDownUrl = downUrl;
	}

	public void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setView(mProgress)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCancelled = true;
					}
				}).setCancelable(false).create();
		mDialog.show();
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File file = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File dir = new File(Constant.DOWNLOAD_DIR);
			// Creates any missing folders; an existing folder is left as is.
			dir.mkdirs();
			file = new File(dir, Uri.parse(mDownUrl).getLastPathSegment());
			conn = (HttpURLConnection) new URL(mDownUrl).openConnection();
			int length = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int done = 0;
			// Stops at the end of the stream or at the first read after Cancel.
			for (int n; !mCancelled && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// The long cast keeps done * 100 from overflowing int on large files, since
				// 30,000,000 bytes times 100 exceeds the int range. With length 8,000,000 and done
				// 2,000,000 the result is 25; an unknown length of -1 gives 0.
				final int percent = length > 0 ? (int) ((long) done * 100 / length) : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(percent);
					}
				});
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure marks the download as failed so the installer is not opened.
			file = null;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A cancelled download never opens the installer, even if data was written.
		final File apk = mCancelled ? null : file;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
				if (apk == null) {
					// Cancelling is not reported as an error.
					if (!mCancelled) {
						DialogHelper.showToast(mContext, "下载失败，请稍后重试");
					}
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Starting an Activity from a non-Activity Context requires NEW_TASK, so the flag
				// lets any Context be passed in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Closes and drops any close error. It is also applied to streams already closed in the try,
	 * which Closeable allows as a no-op.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
