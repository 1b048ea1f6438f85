/*
 * Loads remote images into ImageViews. A shared pool downloads each URL once into a cache file,
 * decodes it scaled to the screen size, and posts the bitmap to the main thread. The caller must
 * set the ImageView's tag to the URL before calling, because the main-thread step touches the view
 * only while its tag still equals that URL. Otherwise nothing is shown and a given progress bar
 * stays visible. The optional name prefix gives a different cache file for the same URL.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载类：后台下载到 Constant.IMAGE_CACHE_DIR（文件名 前缀 + url.hashCode() + ".png"），
 * 只有当 ImageView 的tag仍是该url时才在主线程显示。
 */
public class ImageLoader {

	/**
	 * Shared by every ImageLoader, so at most three downloads or decodes run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private Context mContext;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void displayImage(String url, ImageView imageView) {
		load(url, imageView, null, "");
	}

	public void displayImageWithName(String url, ImageView imageView, String name) {
		load(url, imageView, null, name);
	}

	public void displayImageWithPb(String url, ImageView imageView, ProgressBar progressBar) {
		load(url, imageView, progressBar, "");
	}

	private void load(final String url, final ImageView imageView, final ProgressBar progressBar,
			final String name) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// Read on the calling thread so the worker can scale to the display's pixel width and
		// height.
		final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The file name is prefix plus the URL's hashCode, e.g. name "a" and hash 12345
				// give a12345.png. A negative hash keeps its minus sign, and URLs with equal
				// hashes share one file.
				File file = new File(Constant.IMAGE_CACHE_DIR, name + url.hashCode() + ".png");
				// An existing file is reused without downloading again. A failed download is
				// caught by checking existence again below.
				if (!file.exists()) {
					FileUtil.saveFileFromWeb(url, file.getPath());
				}
				// The bitmap is null when the file is missing or cannot be decoded. The progress
				// bar is still hidden then, and the view keeps its old image.
				final Bitmap bitmap = file.exists() ? ImageUtil.getCompressImage(file.getPath(),
						dm.widthPixels, dm.heightPixels) : null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已换成别的url时不动它，由新的加载处理
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
