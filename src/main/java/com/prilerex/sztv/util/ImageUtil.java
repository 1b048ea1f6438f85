/*
 * Bitmap helpers. One decodes an image file in two passes so that it fits a target box. The other
 * resolves a gallery or camera Uri to a filesystem path.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片处理类
 */
public class ImageUtil {

	/**
	 * 读取图片并缩小到 width x height 以内（按长边、短边比较，横竖图都适用）。读不到时返回null
	 */
	public static Bitmap getCompressImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A non-positive size means the file could not be read as an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Long side is compared with long side and short with short, so a portrait image fits a
		// landscape box.
		int maxLong = Math.max(width, height);
		int maxShort = Math.min(width, height);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while the halved image would still cover the box on both sides, so
		// the decode never drops below the target. E.g. 4000x3000 into 1080x1920: 2000≥1920 and
		// 1500≥1080 pass, 1000 fails, so sample is 2.
		while (longSide / (sample * 2) >= maxLong && shortSide / (sample * 2) >= maxShort) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The exact shrink follows. For a 2000x1500 decode, min(1920/2000, 1080/1500) = min(0.96,
		// 0.72) = 0.72 gives 1440x1080.
		float scale = Math.min((float) maxLong / Math.max(w, h), (float) maxShort / Math.min(w, h));
		// Images already inside the box are returned at their own size and never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// Each side is at least one pixel.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		// createScaledBitmap may return the source itself, which must not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 由图库或相机返回的Uri得到文件路径，得不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		// File Uris carry the path directly. Other Uris are looked up through the content
		// resolver's DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Any query failure yields null, and the finally block closes the cursor on every
			// path.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
