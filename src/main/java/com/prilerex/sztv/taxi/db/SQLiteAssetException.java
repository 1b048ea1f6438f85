/*
 * An SQLiteException subtype that can be built with or without a message.
 */
package com.prilerex.sztv.taxi.db;

import android.database.sqlite.SQLiteException;

public class SQLiteAssetException extends SQLiteException {

	public SQLiteAssetException() {
    }

    public SQLiteAssetException(String error) {
            super(error);
    }

}
