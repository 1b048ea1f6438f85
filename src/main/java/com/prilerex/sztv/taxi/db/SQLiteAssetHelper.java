/*
 * Open helper for a database that ships zipped in the app assets. The first readable open copies
 * the archive's first entry to the platform database path. The normal open-helper logic then runs
 * on that file. onCreate and onUpgrade do nothing, so the shipped file is used as it is.
 */
package com.prilerex.sztv.taxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * 数据库随应用打包在 assets/databases/&lt;name&gt;.zip（内含一个SQLite文件）：第一次打开时解压到应用的数据库目录
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

	private final Context mContext;
	private final String mName;

	public SQLiteAssetHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
		mName = name;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		File file = mContext.getDatabasePath(mName);
		// The check runs under the method's lock, so concurrent first opens copy the file only
		// once.
		if (!file.exists()) {
			copyDatabase(file);
		}
		return super.getReadableDatabase();
	}

	private void copyDatabase(File file) {
		String asset = "databases/" + mName + ".zip";
		try {
			ZipInputStream zip = new ZipInputStream(mContext.getAssets().open(asset));
			try {
				// Only the first entry is read; an archive with no entries is rejected.
				if (zip.getNextEntry() == null) {
					throw new SQLiteAssetException("empty archive " + asset);
				}
				// The database directory may not exist yet on a fresh install.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(zip, out);
				} finally {
					out.close();
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// A partly written file is removed, so the next open tries the copy again instead of
			// opening a truncated database.
			file.delete();
			throw new SQLiteAssetException("missing database " + asset);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// The loop stops when read returns 0 or -1 at the end of the entry.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
