/*
 * Opens a local SQLite database at schema version 1 and creates the two tables whose column names
 * ConnectionBean and MostRecentBean read and write.
 */
package com.dorrirex.huluer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VncDatabase extends SQLiteOpenHelper {

	public VncDatabase(Context context) {
		super(context, "VncDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CONNECTION_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, ADDRESS TEXT, PORT INTEGER, COLORMODEL TEXT, USELOCALCURSOR INTEGER)");
		db.execSQL("CREATE TABLE MOST_RECENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONNECTION_ID INTEGER)");
	}

	/**
	 * Nothing is migrated, so raising the version number leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
