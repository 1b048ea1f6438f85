/*
 * Opens the asset-backed Car database at version 1 and, for a non-null city, runs a parameterized
 * query over CarTelTable rows whose City matches.
 */
package com.prilerex.sztv.taxi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQL extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "Car";
    private static final int DATABASE_VERSION = 1;

    public SQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    public void getEmployees(String city){
    	
    	// A null city returns at once without opening the database.
    	if (city!=null){
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM CarTelTable WHERE City = ?";

        Cursor c = db.rawQuery(sql, new String[]{city});
        while (c.moveToNext()) {
            c.getString(c.getColumnIndex("Tel"));
        }

        c.close();
        db.close();
    	}
    	
}
}
