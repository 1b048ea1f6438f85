/*
 * Wraps one writable SQLite database that keeps search history and saved transfer plans, with
 * every model stored as Gson JSON text. open must run before any query, and close releases both
 * the database and its helper. History rows share one table and are split by category number.
 * History lookups parse every row of a category and compare a per-category key, while saved plans
 * are matched by their exact JSON string.
 */
package com.prilerex.sztv.bus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;
import com.prilerex.sztv.bus.model.BusSearchModel;
import com.prilerex.sztv.util.DatabaseHelper;

import java.util.ArrayList;

/**
 * 公交本地数据：查询历史存于 BUS_SEARCH_HISTORY（category 为查询类型，content 为记录的 JSON），
 * 收藏的换乘方案存于 BUS_STORE（category 2，title 起点，startEndStation 终点，keyword 方案的 JSON）。
 * 列表按保存先后返回。
 */
public class BusDataBase {
	private static final String HISTORY = "BUS_SEARCH_HISTORY";
	private static final String STORE = "BUS_STORE";
	private static final int CATEGORY_LINE = 1001;
	private static final int CATEGORY_STATION = 1002;
	private static final int CATEGORY_SWITCH_STATION = 1003;
	/**
	 * This category is only used with the STORE table, never with the history table.
	 */
	private static final int CATEGORY_SWITCH_ROUTE = 2;

	private DatabaseHelper mHelper;
	private SQLiteDatabase dataBase;
	private Gson gson = new Gson();

	public BusDataBase(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	/**
	 * Must run before any other method; until then dataBase is null and every query throws.
	 */
	public void open() {
		dataBase = mHelper.getWritableDatabase();
	}

	/**
	 * Calling close without open throws, since dataBase is still null.
	 */
	public void close() {
		dataBase.close();
		mHelper.close();
	}

	public ArrayList<BusSearchModel> getAllLines() {
		return getAll(CATEGORY_LINE);
	}

	public ArrayList<BusSearchModel> getAllStations() {
		return getAll(CATEGORY_STATION);
	}

	public ArrayList<BusSearchModel> getAllSwitchStations() {
		return getAll(CATEGORY_SWITCH_STATION);
	}

	public boolean isLineStored(BusSearchModel model) {
		return find(CATEGORY_LINE, model) != -1;
	}

	public boolean isStationStored(BusSearchModel model) {
		return find(CATEGORY_STATION, model) != -1;
	}

	public boolean isSwitchStationStored(BusSearchModel model) {
		return find(CATEGORY_SWITCH_STATION, model) != -1;
	}

	public void saveLine(BusSearchModel model) {
		save(CATEGORY_LINE, model);
	}

	public void saveStation(BusSearchModel model) {
		save(CATEGORY_STATION, model);
	}

	public void saveSwitchStation(BusSearchModel model) {
		save(CATEGORY_SWITCH_STATION, model);
	}

	public void deleteLine(BusSearchModel model) {
		delete(CATEGORY_LINE, model);
	}

	public void deleteStation(BusSearchModel model) {
		delete(CATEGORY_STATION, model);
	}

	public void deleteSwitchStation(BusSearchModel model) {
		delete(CATEGORY_SWITCH_STATION, model);
	}

	public void deleteAllLines() {
		deleteAll(CATEGORY_LINE);
	}

	public void deleteAllStations() {
		deleteAll(CATEGORY_STATION);
	}

	public void deleteAllSwitchStation() {
		deleteAll(CATEGORY_SWITCH_STATION);
	}

	public ArrayList<BusRouteDetailModel> getAllSwitchRoutes() {
		ArrayList<BusRouteDetailModel> list = new ArrayList<BusRouteDetailModel>();
		// Each row's keyword column is parsed back into a plan, so a row whose JSON no longer fits
		// the class fails here.
		Cursor c = dataBase.query(STORE, new String[] { "keyword" }, "category=?",
				new String[] { "" + CATEGORY_SWITCH_ROUTE }, null, null, "_id");
		while (c.moveToNext()) {
			list.add(gson.fromJson(c.getString(0), BusRouteDetailModel.class));
		}
		c.close();
		return list;
	}

	public boolean isSwitchRouteStored(BusRouteDetailModel model) {
		// Two plans match only when their JSON is identical, so a plan whose start, target or any
		// other field differs does not match.
		Cursor c = dataBase.query(STORE, new String[] { "_id" }, "category=? AND keyword=?",
				new String[] { "" + CATEGORY_SWITCH_ROUTE, gson.toJson(model) }, null, null, null);
		boolean stored = c.getCount() > 0;
		c.close();
		return stored;
	}

	public void saveSwitchRoute(BusRouteDetailModel model) {
		ContentValues values = new ContentValues();
		values.put("category", CATEGORY_SWITCH_ROUTE);
		values.put("title", model.getStart());
		values.put("startEndStation", model.getTarget());
		// title and startEndStation are written from the model's own start and target so that
		// deleteSwitchRoute can also filter on them.
		values.put("keyword", gson.toJson(model));
		dataBase.insert(STORE, null, values);
	}

	public void deleteSwitchRoute(BusRouteDetailModel model, String start, String target) {
		// Every row matching all four values is removed, so duplicate saved copies go together.
		// Passing a start or target different from the model's fields matches nothing.
		dataBase.delete(STORE, "category=? AND title=? AND startEndStation=? AND keyword=?",
				new String[] { "" + CATEGORY_SWITCH_ROUTE, start, target, gson.toJson(model) });
	}

	private ArrayList<BusSearchModel> getAll(int category) {
		ArrayList<BusSearchModel> list = new ArrayList<BusSearchModel>();
		Cursor c = dataBase.query(HISTORY, new String[] { "content" }, "category=?",
				new String[] { "" + category }, null, null, "_id");
		while (c.moveToNext()) {
			list.add(gson.fromJson(c.getString(0), BusSearchModel.class));
		}
		c.close();
		return list;
	}

	/** 按记录的标识（线路Guid、站点NoteGuid、换乘地点经纬度）查找，返回行的_id，没有时返回-1 */
	private long find(int category, BusSearchModel model) {
		long id = -1;
		// No order is given, so with duplicates the row found depends on the cursor's order.
		Cursor c = dataBase.query(HISTORY, new String[] { "_id", "content" }, "category=?",
				new String[] { "" + category }, null, null, null);
		while (id == -1 && c.moveToNext()) {
			// Each stored record is parsed and its key compared as text; for example, two line
			// records with the same line id match even if their other fields differ.
			if (key(category, gson.fromJson(c.getString(1), BusSearchModel.class)).equals(key(category, model))) {
				id = c.getLong(0);
			}
		}
		c.close();
		return id;
	}

	private static String key(int category, BusSearchModel model) {
		// Any category other than line or station falls through to the switch-place key.
		String key = category == CATEGORY_LINE ? model.getLineGuid()
				: category == CATEGORY_STATION ? model.getStationNoteGuid() : model.getSwitchStrlatlon();
		// String.valueOf turns a missing key into the text null, so two records that both lack the
		// key compare equal instead of throwing.
		return String.valueOf(key);
	}

	private void save(int category, BusSearchModel model) {
		// Inserts without checking for an existing record, so saving the same model twice leaves
		// two rows.
		ContentValues values = new ContentValues();
		values.put("category", category);
		values.put("content", gson.toJson(model));
		dataBase.insert(HISTORY, null, values);
	}

	private void delete(int category, BusSearchModel model) {
		// Only the first match found is removed, so a duplicate row with the same key stays
		// behind.
		long id = find(category, model);
		if (id != -1) {
			dataBase.delete(HISTORY, "_id=?", new String[] { "" + id });
		}
	}

	private void deleteAll(int category) {
		// Clears every history row of the category in one statement; the saved plans in STORE are
		// untouched.
		dataBase.delete(HISTORY, "category=?", new String[] { "" + category });
	}
}
