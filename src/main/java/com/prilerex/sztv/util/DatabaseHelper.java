/*
 * Declares the schema of the app's local SQLite database, SuZhouTV.db, and creates it through
 * SQLiteOpenHelper. The tables cover road conditions, disclosures, news titles and contents, read
 * state, stored news, email notices, live TV listings, votes, bus searches and favourites, and
 * electricity and water news. Both onCreate and onUpgrade end in the same step: drop the tables
 * listed in deleteTable, then run every CREATE statement. So any version change clears those
 * tables. Public table-name constants let other code build queries against the same names.
 */
package com.prilerex.sztv.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name under the app's database directory, opened by the single-argument constructor.
     */
    private static final String DATABASE_NAME = "SuZhouTV.db";
    /**
     * The stored version is compared with this value when the database is opened. A device still
     * on 5 triggers onUpgrade(db, 5, 6). A higher stored value is not handled by anything in this
     * class.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Log tag for the lifecycle messages written in onCreate and onUpgrade.
     */
    private final String TAG = "DatabaseHelper";

	//路况表
	public static final String ROAD_KEYWORD = "ROAD_KEYWORD";
	public static final String ROAD_POINT = "ROAD_POINT";
	public static final String ROAD_LINE = "ROAD_LINE";
	public static final String DISCLOSURE = "DISCLOSURE";

	/**
	 * Each statement uses IF NOT EXISTS, so running it against an existing table does nothing. A
	 * table that deleteTable does not drop keeps its old columns and rows even if its statement
	 * here changes.
	 */
	public static final String CREATE_ROAD_KEYWORD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ ROAD_KEYWORD
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ "is_show INTEGER DEFAULT 0,"
			+ "keyword text)";

	/**
	 * Location rows store coordinates as REAL. They are grouped by list_id, filtered by is_show,
	 * and carry an integer range.
	 */
	public static final String CREATE_ROAD_POINT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ ROAD_POINT
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ "longitude REAL DEFAULT 0,"
			+ "latitude REAL DEFAULT 0,"
			+ "describe text,"
			+ "is_show INTEGER DEFAULT 0,"
			+ "list_id INTEGER DEFAULT 0,"
			+ "range INTEGER DEFAULT 0)";

	/**
	 * Road segments share the is_show and list_id columns with ROAD_POINT and keep the geometry as
	 * text in the line column.
	 */
	public static final String CREATE_ROAD_LINE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ ROAD_LINE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ "is_show INTEGER DEFAULT 0, "
			+ "list_id INTEGER DEFAULT 0,"
			+ "title text, "
			+ "describe text, "
			+ "line text)";

	/**
	 * Private, unlike the road table statements, so only onCreate can run it.
	 */
	private final String CREATE_DISCLOSURE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DISCLOSURE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
			+ "content INTEGER DEFAULT 0, "
			+ "image_uri INTEGER DEFAULT 0,"
			+ "video_uri text, "
			+ "happen_time text, "
			+ "user_id text)";

    /** 阅读状态 */
    public static final String READ_NEWS = "IS_READED_NEWS";

    /** 存储新闻标题 */
    private final String CREATE_NEWS_TITLE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS news_title_sztv"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"//自增长主键
            + "channel_id INTEGER,"//频道id
            + "news_title TEXT," //标题
            + "sort INTEGER," //排序值
            + "special INTEGER,"//是否是专题
             + " offline INTEGER"//是否可以离线保存
            + ")";

    /** 存储本地新闻或者文章内容 */
    private final String CREATE_NEWS_CONTEXT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS news_context_sztv"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " news_id INTEGER,"
            + "news_title TEXT,"
            + "news_context TEXT,"
            + "userId TEXT,"
            + "favorite INTEGER)";

    /** 阅读状态表 */
    private final String CREATE_IS_READED_NEWS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + READ_NEWS
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + "newsID TEXT, "
            + "date INTEGER)";

    /** 新闻存储表 */
    private final String CREATE_NEWS_STORE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS NEWS_STORE"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + "NEWS_ID TEXT, "
            + "NEWS_DATA TEXT, "
            + "TYPE INTEGER,"
            + "userId TEXT)";

     /** 邮件存储  */
      private final String CREATE_EMAIL_TABLE_SQL = "CREATE TABLE IF NOT EXISTS email"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," //自增长主键
            + "  notice_id INTEGER,"//推送ID
            + "title TEXT," //推送信息标题
            + "status INTEGER," //是否阅读
            + "base_id INTEGER" //服务器数据库中今天ID
      + ")";


    /**电视直播列表*/
    private final String CREATE_LIVE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS LIVE "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + "channelId TEXT, "
            + "channelName TEXT,"
            + "programId TEXT,"
            + "title TEXT,"
            + "src TEXT,"
            + "startDate TEXT,"
            + "endDate TEXT,"
            + "startTime TEXT,"
            + "endTime TEXT,"
            + "programScheduleId TEXT,"
            + "mentionFlg TEXT)";
    
    /**本地投票表*/
    private final String CREATE_LIVE_VOTE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS LIVE_VOTE"
        + "( _id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
        + "userId TEXT,"
        + "voteId TEXT,"
        + "voteOption TEXT)";

    /** 公交查询历史表 */
    private final String CREATE_BUS_SEARCH_HISTORY_TABLE_SQL = " CREATE TABLE IF NOT EXISTS BUS_SEARCH_HISTORY"
        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
        + "category INTEGER," //0 站点
        + "content TEXT,"
        + "userId TEXT"
        + ")";
    /**
     * category separates station entries (0) from keyword entries (1), as the column note says.
     * The remaining columns hold route text per userId.
     */
    private final String CREATE_BUS_STORE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS BUS_STORE"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + "category INTEGER," //0 站点  1关键字
            + "title TEXT,"
            + "startEndStation TEXT,"//开始站点 - 结束站点
            + "road TEXT,"//路线
            + "userId TEXT,"
            + "keyword TEXT" //关键字
            + ")";

    /**
     * One row per channelId. The whole news list is kept as a single text value. WATER_NEWS_LIST
     * below uses the same layout.
     */
    private final String CREATE_ECLECTRICITY_NEWS_LIST_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ECLECTRICITY_NEWS_LIST" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " channelId TEXT,"
            + " newsList TEXT)";

    private final String CREATE_ECLECTRICITY_READED_NEWS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ECLECTRICITY_READED_NEWS" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "newsID TEXT, "
            + "date TEXT)";

    private final String CREATE_ECLECTRICITY_STORED_NEWS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ECLECTRICITY_STORED_NEWS" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "news_id TEXT, "
            + "news_title TEXT, "
            + "news_context TEXT)";

    private final String CREATE_WATER_NEWS_LIST_TABLE_SQL = "CREATE TABLE IF NOT EXISTS WATER_NEWS_LIST" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + " channelId TEXT,"
            + " newsList TEXT)";

    private final String CREATE_WATER_READED_NEWS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS WATER_READED_NEWS" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "newsID TEXT, "
            + "date TEXT)";

    private final String CREATE_WATER_STORED_NEWS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS WATER_STORED_NEWS" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + "news_id TEXT, "
            + "news_title TEXT, "
            + "news_context TEXT)";

    /**
     * These public names must match the literal table names inside the CREATE statements above.
     * Otherwise queries built from them miss the tables.
     */
    public static final String ECLECTRICITY_NEWS_LIST = "ECLECTRICITY_NEWS_LIST";

    public static final String ECLECTRICITY_READED_NEWS = "ECLECTRICITY_READED_NEWS";

    public static final String ECLECTRICITY_STORED_NEWS = "ECLECTRICITY_STORED_NEWS";

    public static final String WATER_NEWS_LIST = "WATER_NEWS_LIST";

    public static final String WATER_READED_NEWS = "WATER_READED_NEWS";

    public static final String WATER_STORED_NEWS = "WATER_STORED_NEWS";

    /**
     * Lets callers choose another file name, cursor factory or version. This is the path for
     * opening a different database with the same schema.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * @param context
     * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(Context,
     *      String, SQLiteDatabase.CursorFactory, int)
     */
    public DatabaseHelper(Context context) {
        // A null factory selects SQLite's default cursor implementation.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	/**
	 * Each drop is guarded by IF EXISTS. On a fresh database, or when a table was never created,
	 * the statement does nothing instead of failing. Only the tables named here are cleared. Any
	 * other table survives an upgrade unchanged because of IF NOT EXISTS in its CREATE statement.
	 */
	private void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + ROAD_KEYWORD);
		db.execSQL("DROP TABLE IF EXISTS " + ROAD_POINT);
		db.execSQL("DROP TABLE IF EXISTS " + ROAD_LINE);
		db.execSQL("DROP TABLE IF EXISTS " + DISCLOSURE);
        db.execSQL("DROP TABLE IF EXISTS " + READ_NEWS);
        db.execSQL("DROP TABLE IF EXISTS " + ECLECTRICITY_NEWS_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + ECLECTRICITY_READED_NEWS);
        db.execSQL("DROP TABLE IF EXISTS " + ECLECTRICITY_STORED_NEWS);
        db.execSQL("DROP TABLE IF EXISTS news_title_sztv");
        db.execSQL("DROP TABLE IF EXISTS news_context_sztv");
        db.execSQL("DROP TABLE IF EXISTS " + READ_NEWS);
        db.execSQL("DROP TABLE IF EXISTS NEWS_STORE");
        db.execSQL("DROP TABLE IF EXISTS LIVE");
        db.execSQL("DROP TABLE IF EXISTS LIVE_VOTE");
        db.execSQL("DROP TABLE IF EXISTS BUS_STORE");
        db.execSQL("DROP TABLE IF EXISTS ECLECTRICITY_NEWS_LIST");
        db.execSQL("DROP TABLE IF EXISTS ECLECTRICITY_READED_NEWS");
        db.execSQL("DROP TABLE IF EXISTS ECLECTRICITY_STORED_NEWS");
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file has no tables yet. It is also
     * reused by onUpgrade. That reuse is why it drops the tables before creating them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "onCreate");
		// Dropping first lets upgraded tables be rebuilt with the current columns rather than
		// skipped by IF NOT EXISTS.
		deleteTable(db);
		// Table creation order does not matter here, because no statement references another
		// table.
		db.execSQL(CREATE_ROAD_KEYWORD_TABLE_SQL);
		db.execSQL(CREATE_ROAD_POINT_TABLE_SQL);
		db.execSQL(CREATE_ROAD_LINE_TABLE_SQL);
		db.execSQL(CREATE_DISCLOSURE_TABLE_SQL);
        db.execSQL(CREATE_NEWS_TITLE_TABLE_SQL);
        db.execSQL(CREATE_NEWS_CONTEXT_TABLE_SQL);
        db.execSQL(CREATE_EMAIL_TABLE_SQL);
        db.execSQL(CREATE_LIVE_TABLE_SQL);
        db.execSQL(CREATE_LIVE_VOTE_TABLE_SQL);
        db.execSQL(CREATE_BUS_SEARCH_HISTORY_TABLE_SQL);
        db.execSQL(CREATE_BUS_STORE_TABLE_SQL);
		db.execSQL(CREATE_IS_READED_NEWS_TABLE_SQL);
		db.execSQL(CREATE_NEWS_STORE_TABLE_SQL);
        db.execSQL(CREATE_ECLECTRICITY_NEWS_LIST_TABLE_SQL);
        db.execSQL(CREATE_ECLECTRICITY_READED_NEWS_TABLE_SQL);
        db.execSQL(CREATE_ECLECTRICITY_STORED_NEWS_TABLE_SQL);
        db.execSQL(CREATE_WATER_NEWS_LIST_TABLE_SQL);
        db.execSQL(CREATE_WATER_READED_NEWS_TABLE_SQL);
        db.execSQL(CREATE_WATER_STORED_NEWS_TABLE_SQL);
	}

    /**
     * Any version change rebuilds the schema, for example from 5 to 6. The oldVersion and
     * newVersion values are ignored, so rows in every table deleteTable drops are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "onUpgrade");
        // BUS_STORE is also dropped inside deleteTable. The explicit drop here keeps it rebuilt
        // even if it were removed from that list.
        db.execSQL("DROP TABLE IF EXISTS BUS_STORE");
        onCreate(db);
    }

}
