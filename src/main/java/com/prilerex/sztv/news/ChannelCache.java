/*
 * Keeps the news channel list in a local SQLite table so it can be reused. isCache checks whether
 * the table can be queried, save replaces every row with the given channels, and getChannels reads
 * them back ordered by sort. Each method opens and closes its own database handle.
 */
package com.prilerex.sztv.news;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.prilerex.sztv.news.model.ChannelModel;
import com.prilerex.sztv.util.DatabaseHelper;

import java.util.ArrayList;

/**
 * 新闻频道缓存，存于 news_title_sztv（channel_id, news_title, sort, special, offline）。
 */
public class ChannelCache {
	private DatabaseHelper mDatabaseHelper;

	public ChannelCache(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/** 缓存表可用时返回1，否则0 */
	public int isCache() {
		// Any SQLiteException, such as a missing table, is reported as 0; the count value itself
		// is never read.
		try {
			SQLiteDatabase sql = mDatabaseHelper.getWritableDatabase();
			Cursor cursor = sql.rawQuery("SELECT count(*) FROM news_title_sztv", null);
			cursor.close();
			sql.close();
			return 1;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 按sort排序的频道；专题频道的id记在 special 列表中 */
	public ArrayList<ChannelModel> getChannels(ArrayList<String> specialIds) {
		// The caller's specialIds list is filled as a side effect, so it must be non-null; ids are
		// appended without clearing what it already holds.
		ArrayList<ChannelModel> list = new ArrayList<ChannelModel>();
		SQLiteDatabase sql = mDatabaseHelper.getReadableDatabase();
		Cursor cursor = sql.rawQuery("SELECT channel_id, news_title, special FROM news_title_sztv ORDER BY sort", null);
		while (cursor.moveToNext()) {
			ChannelModel model = new ChannelModel();
			model.setChannelIdString(cursor.getString(0));
			model.setTitleString(cursor.getString(1));
			if (cursor.getInt(2) == 1) {
				specialIds.add(cursor.getString(0));
			}
			list.add(model);
		}
		cursor.close();
		sql.close();
		return list;
	}

	/** 用服务器返回的频道替换缓存 */
	public void save(ArrayList<String[]> channels) {
		SQLiteDatabase sql = mDatabaseHelper.getWritableDatabase();
		// All old rows are deleted first, so an empty channels list leaves the cache empty.
		sql.execSQL("DELETE FROM news_title_sztv");
		for (String[] c : channels) {
			// Each array is bound to the five placeholders in column order: channel_id,
			// news_title, sort, special, offline; every array must therefore hold exactly five
			// values.
			sql.execSQL("INSERT INTO news_title_sztv(channel_id,news_title,sort,special,offline) VALUES(?,?,?,?,?)", c);
		}
		sql.close();
	}
}
