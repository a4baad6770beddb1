/*
 * Keeps schedule plans in the schedule table keyed by sid. add inserts only new sids, update
 * rewrites existing ones, find and findAll read rows back as Plan objects, and delete clears the
 * table. Each method fetches the database from the helper; most close it when done, while add and
 * findAll leave it open.
 */
package com.dorrirex.huluer.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrirex.huluer.entity.Plan;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ScheduleDao {

    private MyDBOpenHelper dbOpenHelper;

    public ScheduleDao(Context context) {
        dbOpenHelper = new MyDBOpenHelper(context);
    }

    // 判断该数据是否已经存在
    public boolean isExist(String sid) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        boolean flag = false;
        
        if (db.isOpen()) {
            String sql = "select * from schedule where sid = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { sid });
            // moveToFirst succeeds on the first match, so one row is enough and duplicates make no
            // difference.
            if (cursor.moveToFirst()) {
                flag = true;
            }
            cursor.close();
            db.close();
        }
        
        return flag;
    }

    public boolean add(String sid, String con, String bt, String et) {

        // isExist closes the shared database, so the writable one is fetched afterwards
        boolean exists = isExist(sid);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        
        // Returns true only when the sid was absent and the insert succeeded; a duplicate sid, a
        // closed database or an SQL error all give false.
        if (!exists && db.isOpen()) {
            try {

                String addSQL = "INSERT INTO schedule (sid,con,bt,et) VALUES (?,?,?,?);";

                db.execSQL(addSQL, new Object[] { sid, con, bt, et });

                return true;                 
            } catch (Exception e) {              
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean update(String sid, String con, String bt, String et) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        if (db.isOpen()) {
            try {
                String sql = "update schedule set con = ?, bt = ?, et = ? where sid = ?";
                // Rows matching sid are rewritten, and zero matches still return true; on an
                // exception the database stays open and false is returned.
                db.execSQL(sql, new String[] {con, bt, et, sid });
                db.close();

               
                return true;
            } catch (Exception e) {
               
                e.printStackTrace();
                
            }
        }
        return false;
    }
   
    
    public List<Plan> find(String id) {
        List<Plan> list = new ArrayList<Plan>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if (db.isOpen()) {
            String sql = "select * from schedule where sid = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { id });

            while (cursor.moveToNext()) {
                Plan plan = new Plan();
                // sid is stored as varchar but parsed to int here, so "12" gives id 12, and a
                // non-numeric sid throws NumberFormatException.
                plan.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sid"))));
                plan.setCon(cursor.getString(cursor.getColumnIndex("con")));
                plan.setBt(cursor.getString(cursor.getColumnIndex("bt")));
                plan.setEt(cursor.getString(cursor.getColumnIndex("et")));

                list.add(plan);
            }

            cursor.close();
            db.close();
        }

        return list;
    }

    
    public List<Plan> findAll(String date) {
        List<Plan> list = new ArrayList<Plan>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

        if (db.isOpen()) {
            // bt is varchar, so the filter and the ordering compare text: "9" counts as greater
            // than "10", and results come out in time order only when date and every bt share one
            // fixed-width format.
            String sql = "select * from schedule where bt > ? order by bt";
            Cursor cursor = db.rawQuery(sql, new String[] { date });

            while (cursor.moveToNext()) {
                Plan plan = new Plan();
                plan.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sid"))));
                plan.setCon(cursor.getString(cursor.getColumnIndex("con")));
                plan.setBt(cursor.getString(cursor.getColumnIndex("bt")));
                plan.setEt(cursor.getString(cursor.getColumnIndex("et")));

                list.add(plan);
            }

            cursor.close();
        }

        return list;
    }
    /**
     * There is no where clause, so every schedule row is removed.
     */
    public void delete() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        
            String sql = "delete from schedule";
            db.execSQL(sql);
            db.close();
        
    }
    
}
