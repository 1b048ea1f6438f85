// Stand-in for afinal's FinalBitmap: loads an image URL into a View off the main thread, with loading and failure images.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);
	/**
	 * Holds at most 32 bitmaps, counted per entry because sizeOf is not overridden, and only in
	 * memory; this stub keeps no disk cache, unlike afinal.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
	// the URL each view shows last, so a late download does not overwrite a reused list row
	private static final Map<View, String> wanted = new WeakHashMap<View, String>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private int loadingImage;
	private int loadfailImage;

	/**
	 * The context is ignored and each call returns a new instance, though all instances share the
	 * static pool and cache; afinal uses the context to set up its caches.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View view, final String url) {
		if (view == null) {
			return;
		}
		wanted.put(view, url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			show(view, cached, 0);
			return;
		}
		show(view, null, loadingImage);
		final int failImage = loadfailImage;
		if (url == null || url.length() == 0) {
			show(view, null, failImage);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
						if (url.equals(wanted.get(view))) {
							show(view, bitmap, failImage);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// Shows the bitmap, or else the image resource (0 = leave the view as it is).
	private static void show(View view, Bitmap bitmap, int resId) {
		if (bitmap == null && resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				((ImageView) view).setImageResource(resId);
			}
		} else if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
