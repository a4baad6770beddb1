/*
 * Opens the app's own database named hulu at schema version 14 and, when the file is first
 * created, creates the schedule and forecast tables with varchar columns only.
 */
package com.dorrirex.huluer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBOpenHelper extends SQLiteOpenHelper {

    public MyDBOpenHelper(Context context) {
        super(context, "hulu", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists schedule (sid varchar,con varchar,bt varchar,et varchar)";
        String sql1 = "create table if not exists forecast(date varchar,day_w varchar,night_w varchar,day_t varchar,night_t varchar)";
        db.execSQL(sql);
        db.execSQL(sql1);

    }

    /**
     * Left empty, so raising the version keeps existing tables unchanged, and onCreate does not
     * run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
