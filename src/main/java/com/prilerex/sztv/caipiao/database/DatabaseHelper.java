/*
 * SQLite helper for caipiao.db, holding one table of uid and version text pairs.
 */
package com.prilerex.sztv.caipiao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 彩票数据库：caipiao_version 记录每个用户上次打开的彩票网页版本
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "caipiao.db";
	/**
	 * Raising this runs onUpgrade, which drops the table and recreates it, discarding every stored
	 * version.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse this after its drop.
		db.execSQL("CREATE TABLE IF NOT EXISTS caipiao_version (uid TEXT, version TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS caipiao_version");
		onCreate(db);
	}
}
