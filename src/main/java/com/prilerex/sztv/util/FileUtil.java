/*
 * Manages the app folders on external storage: it creates them, copies cached images into the
 * download folder, downloads a url to a path through a temp file, and writes bitmaps. Failures
 * come back as status ints, or are just printed, instead of being thrown.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件操作类。图片缓存文件名为 url.hashCode() + ".png"，保存在 Constant.IMAGE_CACHE_DIR。
 */
public class FileUtil {

	/**
	 * 创建图片缓存、下载和录音目录
	 */
	public static void initImageCache(Context context) {
		new File(Constant.IMAGE_CACHE_DIR).mkdirs();
		new File(Constant.DOWNLOAD_DIR).mkdirs();
		new File(Constant.AUDIO_DIR).mkdirs();
	}

	/**
	 * 把缓存的图片拷贝到下载目录。返回 0 失败，1 成功，2 文件已存在，3 没有SD卡
	 */
	public static int copyFile(String fileName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 3;
		}
		File source = new File(Constant.IMAGE_CACHE_DIR, fileName);
		File target = new File(Constant.DOWNLOAD_DIR, fileName);
		// Checked before the source, so an existing target returns 2 even when the cache file is
		// gone.
		if (target.exists()) {
			return 2;
		}
		if (!source.exists()) {
			return 0;
		}
		target.getParentFile().mkdirs();
		InputStream in = null;
		try {
			in = new FileInputStream(source);
			if (writeFile(in, target)) {
				return 1;
			}
			// A partly written copy is deleted, so a later call does not find it and wrongly
			// return 2.
			target.delete();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			close(in);
		}
	}

	/**
	 * 下载文件到 path，成功返回 1，失败返回 0
	 */
	public static int saveFileFromWeb(String url, String path) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Only 200 counts as success; any other code, including other 2xx codes, returns 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			in = conn.getInputStream();
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// 先写临时文件，完整后再改名，其他线程不会读到一半的文件
			File temp = new File(path + "." + Thread.currentThread().getId() + ".tmp");
			if (writeFile(in, temp) && temp.renameTo(file)) {
				return 1;
			}
			temp.delete();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把图片写入 path（覆盖原文件），.png 存为PNG，其他存为JPEG
	 */
	public static void saveImageFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Example: "a.PNG" is lowercased, matches .png and is saved as PNG, where the quality
			// of 80 has no effect; "a.jpg" is saved as JPEG at quality 80.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 80, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static boolean writeFile(InputStream in, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Close errors are swallowed, so they never replace the caller's result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
