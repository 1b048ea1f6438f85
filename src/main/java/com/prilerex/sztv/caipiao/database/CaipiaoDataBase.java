/*
 * Keeps one version string per uid in the caipiao_version table, reached through DatabaseHelper.
 * open must run before any other method, since each uses the dataBase field that open sets. close
 * releases both the database and the helper.
 */
package com.prilerex.sztv.caipiao.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilerex.sztv.util.LogUtill;

public class CaipiaoDataBase {
	// 数据库帮助类
	private DatabaseHelper mCaiDb;

	SQLiteDatabase dataBase;

	public CaipiaoDataBase(Context context) {
		mCaiDb = new DatabaseHelper(context);
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		dataBase = mCaiDb.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		dataBase.close();
		mCaiDb.close();
	}

	/**
	 * 保存彩票网页版本
	 */
	public void saveOrUpdateCaipiaoVersion(String uid, String version) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("version", version);
		String sql = null;
		String[] args = new String[] { String.valueOf(uid) };

		Cursor c = null;
		try {
			// 查询是否存在
			sql = "uid=?";
			// An existing row for the uid decides between update and insert, so repeated saves
			// keep one row per uid; errors are only logged, and the cursor is closed in finally.
			c = dataBase.query(true, "caipiao_version", null, sql,
					args, null, null, null, null);
			if ((c != null) && (c.getCount() > 0)) {
				// 修改
				dataBase.update("caipiao_version", values, sql,
						args);
			} else {
				// 添加
				dataBase.insert("caipiao_version", null, values);
			}
		} catch (Exception e) {
			LogUtill.i("saveOrUpdateCaipiaoVersion err:"+e);
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}

	/**
	 * 根据uid删除指定彩票版本信息
	 * 
	 * @param uid
	 *            用户id
	 * @return 是否有记录被删除
	 */
	public boolean deleteCaipiaoVersion(String uid) {
		// Returns true when at least one row matched the uid.
		return dataBase.delete("caipiao_version",
				"uid=?", new String[] { String.valueOf(uid) }) > 0;
	}

	/**
	 * 通过uid查询彩票网页版本
	 * 
	 * @param uid
	 *            用户id
	 * @return 版本号
	 */
	public String getCaipiaoVersion(String uid) {
		// Returns an empty string when no row matches; if several rows match, the last one read
		// wins.
		String version = "";

		Cursor c = dataBase.query(true, "caipiao_version",
				null, "uid=?",
				new String[] { String.valueOf(uid) }, null, null, null, null);
		while (c.moveToNext()) {
			version = c.getString(c
					.getColumnIndex("version"));
		}
		c.close();
		return version;
	}
}
