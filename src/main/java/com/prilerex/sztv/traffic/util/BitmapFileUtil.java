/*
 * Stores accident photos as JPEG files in one folder on external storage and reads them back as
 * bitmaps. It also turns camera JPEG bytes into a rotated bitmap and deletes the fixed set of
 * temporary photo files. Names passed in are plain file names resolved inside that folder.
 */
package com.prilerex.sztv.traffic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 事故照片的临时文件：保存在SD卡的SZTV目录（上传时从此处读取）
 */
public class BitmapFileUtil {
	/**
	 * clearTempFile deletes only these six names; a photo written under any other name is kept.
	 */
	private static final String[] NAMES = { "fore.jpg", "back.jpg", "collision.jpg", "jiashizheng.jpg", "xingshizheng.jpg", "buchong.jpg" };

	private static File dir() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SZTV");
	}

	public static Bitmap readBitmapFromFile(String name) {
		File file = new File(dir(), name);
		// Gives null when the file is missing, and decodeFile can also give null for data it
		// cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static boolean writeBitmapToFile(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		File dir = dir();
		// The folder is created on the first write; if that fails, the method returns false
		// instead of throwing.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// Quality 90 of 100; a file with the same name is overwritten, since FileOutputStream
			// truncates it.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 由相机的JPEG数据生成位图，按degrees旋转 */
	public static Bitmap byte2Bitmap(byte[] jpeg, int degrees) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Example: degrees 0, 360 or -360 leave 0 after % 360 and return the decoded bitmap
		// unchanged, while 90 builds a rotated copy whose width and height are swapped.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void clearTempFile() {
		for (String name : NAMES) {
			new File(dir(), name).delete();
		}
	}
}
