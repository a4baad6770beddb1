/*
 * Stores one weather forecast per date in the forecast table created by MyDBOpenHelper. add is an
 * upsert: it checks isExist and then either calls update or inserts a new row. find reads a row
 * back into a Forecast.Forecast2. The write paths close the database after use, so each method
 * fetches it again from the helper instead of keeping a reference.
 */
package com.dorrirex.huluer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrirex.huluer.entity.Forecast;

public class ForecastDao {

    private MyDBOpenHelper dbOpenHelper;

    public ForecastDao(Context context) {
        dbOpenHelper = new MyDBOpenHelper(context);
    }

    public boolean isExist(String date) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        boolean flag = false;
        
        // Returns true as soon as one row has the date. Unlike the other methods it leaves the
        // database open, and add relies on that because the helper hands back the same database
        // object that add is holding.
        if (db.isOpen()) {
            String sql = "select * from forecast where date = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { date });
            if (cursor.moveToFirst()) {
                flag = true;
            }
            cursor.close();
        }

        return flag;
    }

    public boolean add(String date, String day_w, String night_w,
            String day_t, String night_t) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        
        if (db.isOpen()) {

            if (isExist(date)) {
            	update(date, day_w, night_w, day_t,
                        night_t);
            	System.out.println("update");
            } else {
                // This is a positional insert, so the values must follow the forecast table's
                // column order: date, day_w, night_w, day_t, night_t.
                String sql = "insert into forecast values (?,?,?,?,?)";
    		
                db.execSQL(sql, new Object[] { date, day_w, night_w, day_t,
                        night_t });
                db.close();
            }

            // Reached on both the update path and the insert path, so true only means that the
            // database was open.
            return true;
        }

        return false;
    }
    
    public boolean update(String date, String day_w, String night_w,
            String day_t, String night_t) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        
        if (db.isOpen()) {

                String sql = "update forecast set day_w = ?, night_w = ?, day_t = ?, night_t = ? where date = ?";
                
                // Matches every row with this date; if none matches, nothing changes and true is
                // still returned.
                db.execSQL(sql, new String[]{day_w, night_w, day_t, night_t, date });
                db.close();
            

            return true;
        }

        return false;
    }
    
    public Forecast.Forecast2 find(String date) {
        Forecast.Forecast2 forecast2 = new Forecast.Forecast2();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if (db.isOpen()) {
            String sql = "select * from forecast where date = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { date });

            // No match leaves an empty Forecast2 instead of null, and with duplicate dates the
            // last row read wins.
            while (cursor.moveToNext()) {
                forecast2.setDate(cursor.getString(cursor.getColumnIndex("date")));
                forecast2.setFa(cursor.getString(cursor.getColumnIndex("day_w")));
                forecast2.setFb(cursor.getString(cursor.getColumnIndex("night_w")));
                forecast2.setFc(cursor.getString(cursor.getColumnIndex("day_t")));
                forecast2.setFd(cursor.getString(cursor.getColumnIndex("night_t")));
            }

            cursor.close();
            db.close();
        }

        return forecast2;
    }
}
