/*
 * Loads images by URL with two cache levels: an in-memory map of soft references and one file per
 * URL in the image cache directory. A memory hit returns the drawable at once. Otherwise a pool of
 * three threads downloads the file if it is absent and decodes it, scaled to the screen size. It
 * then posts to the main looper, where the drawable is cached and handed to the listener. The
 * single instance holds only the application context, so it does not keep an activity alive.
 */
package com.prilerex.sztv.subway.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.ImageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载类：内存缓存加磁盘缓存（Constant.IMAGE_CACHE_DIR，文件名 url.hashCode() + ".png"），
 * 后台加载完成后在主线程回调。
 */
public class ImageThreadLoader {

	private static ImageThreadLoader mOnDiskInstance;

	private Context mContext;

	/**
	 * Soft references let entries be cleared under memory pressure; writes happen only in the
	 * runnable posted to the main looper.
	 */
	private HashMap<String, SoftReference<Drawable>> mCache = new HashMap<String, SoftReference<Drawable>>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public interface ImageLoadedListener {
		void imageLoaded(Drawable imageBitmap);
	}

	private ImageThreadLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageThreadLoader getOnDiskInstance(Context context) {
		if (mOnDiskInstance == null) {
			mOnDiskInstance = new ImageThreadLoader(context);
		}
		return mOnDiskInstance;
	}

	/**
	 * 已缓存时直接返回Drawable；否则返回null，后台加载完成后回调listener
	 */
	public Drawable loadImage(final String url, final ImageLoadedListener listener) {
		SoftReference<Drawable> ref = mCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The file name comes from the URL's hashCode: a hash of -12345 gives
				// "-12345.png".
				File file = new File(Constant.IMAGE_CACHE_DIR, url.hashCode() + ".png");
				// The interned path serves as a shared lock, so two tasks for the same URL do not
				// download it at once; the second one finds the file already there.
				synchronized (file.getPath().intern()) {
					if (!file.exists()) {
						FileUtil.saveFileFromWeb(url, file.getPath());
					}
				}
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				final Bitmap bitmap = file.exists() ? ImageUtil.getCompressImage(file.getPath(),
						dm.widthPixels, dm.heightPixels) : null;
				// A failed download or decode returns with no callback, so the listener hears
				// nothing.
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
						mCache.put(url, new SoftReference<Drawable>(drawable));
						listener.imageLoaded(drawable);
					}
				});
			}
		});
		// Null means the image will arrive later through the listener.
		return null;
	}
}
