/*
 * Opens the local SQLite file taxitable.db and creates its single taxitable on first use, each row
 * holding an autoincrement _id, required num and day texts and an optional name; the TAXI_
 * constants repeat those column names.
 */
package com.prilerex.sztv.taxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "taxitable.db";
    private static final String DATABASE_CREATE =
            "create table taxitable( _id integer primary key autoincrement, num text not null, day text not null, name text );";
    public static final int DATABASE_VERSION = 1;
    
    public static final String TAXI_ID="_id";
    public static final String TAXI_NUM="num";
    public static final String TAXI_DAY="day";
    public static final String TAXI_NAME="name";

    public static final String TAXI_TABLE="taxitable";
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows before rebuilding it.
        db.execSQL("DROP TABLE IF EXISTS taxitable");
        onCreate(db);
    }
}
