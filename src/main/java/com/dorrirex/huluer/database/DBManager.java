/*
 * Manages a second bundled SQLite database that holds plugin records (PluginNames) and plugin
 * sub-records (PluginSubNames), copying it from the raw resources on first open the same way the
 * area database is copied. Reads return one entity per key, and writes are upserts through INSERT
 * OR REPLACE. openDatabase has to succeed before any find call, because the finders use the
 * database field directly, while the update methods return false when it is null.
 */
package com.dorrirex.huluer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.entity.PluginSub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {

	public static final String PACKAGE_NAME = "com.dorrirex.huluer";
	public static final String DB_NAME = "hle2.lite";
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	public static final String TABLE_NAME = "PluginNames";
	public static final String TABLE_NAME2 = "PluginSubNames";
	
	private final int BUFFER_SIZE = 400000;
	private SQLiteDatabase database;
	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public void openDatabase() {
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	// Copies the bundled database out of the raw resources on first use, then opens it
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;

		try {
			// Only an absent file triggers the copy, so once it is copied, later opens reuse the
			// file on disk and rows written by the update methods persist.
			if (!(new File(dbfile).exists())) {
				InputStream is = this.context.getResources().openRawResource(
						R.raw.hle2);
				
				FileOutputStream fos = new FileOutputStream(dbfile);
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");

			e.printStackTrace();
			
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}  
		return db;

	}
	
	public void closeDatabase(){
		this.database.close();
	}
	
	
	/**
	 * Always returns a new Plugin, never null; when no row matches the id, or the matching row is
	 * not valid, its fields keep their defaults, and among several valid rows the last one wins.
	 */
	public Plugin findPlugin(String id){
		
		Plugin plugin = new Plugin();
		SQLiteDatabase sdb = getDatabase();
		
		String sql = "select * from " + TABLE_NAME + " where id = ?";
		Cursor cursor = sdb.rawQuery(sql, new String[]{id});
		
		while(cursor.moveToNext()){
			// Rows whose valid column is anything other than 1 are skipped entirely, so a disabled
			// plugin looks the same to callers as a missing one.
			int valid = cursor.getInt(cursor.getColumnIndex("valid"));
	
			if(valid == 1){
																//如果有效则取得插件信息
				plugin.setId(cursor.getInt(cursor.getColumnIndex("id")));
				plugin.setNa(cursor.getString(cursor.getColumnIndex("name")));
				plugin.setIc(cursor.getString(cursor.getColumnIndex("icon")));
				plugin.setImg(cursor.getString(cursor.getColumnIndex("img")));
				plugin.setDes(cursor.getString(cursor.getColumnIndex("des")));
				plugin.setMurl(cursor.getString(cursor.getColumnIndex("murl")));
				plugin.setDurl(cursor.getString(cursor.getColumnIndex("durl")));
				plugin.setTm(cursor.getString(cursor.getColumnIndex("time")));
			
			}
		}
		cursor.close();
		return plugin;
	}

	
	/**
	 * Unlike findPlugin, this copies every matching row regardless of valid and stores valid in
	 * the object, leaving that check to the caller; the last matching row wins, and no match
	 * yields an empty PluginSub.
	 */
	public	PluginSub findPluginSub(String key){
		
		PluginSub pluginsub = new PluginSub();
		SQLiteDatabase sdb = getDatabase();
		
		String sql = "select * from " + TABLE_NAME2 + " where key = ?";
		Cursor cursor = sdb.rawQuery(sql, new String[]{key});
		
		while(cursor.moveToNext()){
			pluginsub.setId(cursor.getInt(cursor.getColumnIndex("id")));
			
			pluginsub.setKe(cursor.getString(cursor.getColumnIndex("key")));
			pluginsub.setTi(cursor.getString(cursor.getColumnIndex("title")));
			pluginsub.setUn(cursor.getString(cursor.getColumnIndex("unit")));
			pluginsub.setLa(cursor.getString(cursor.getColumnIndex("lang")));
			pluginsub.setVa(cursor.getInt(cursor.getColumnIndex("valid")));
			pluginsub.setTm(cursor.getString(cursor.getColumnIndex("time")));
		}
		cursor.close();
		return pluginsub;		
	
	}
	
	
	public	boolean updatePlugin(int conid,String name,String icon,String img,String des,String murl,String durl,String time,int valid){
		
		try {
		SQLiteDatabase sdb = getDatabase();
		if(sdb == null){		
			return false;
		}
		
		// INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key and
		// then inserts the new one; otherwise it just inserts. The argument array must stay in the
		// same order as the column list.
		String addSQL = "INSERT OR REPLACE INTO PluginNames (id,name,icon,img,des,murl,durl,time,valid) VALUES (?,?,?,?,?,?,?,?,?);";
				
		sdb.execSQL(addSQL, new Object[]{conid,name,icon,img,des,murl,durl,time,valid});							
						
		}catch (Exception e) {
			e.printStackTrace();
			// Any SQL failure is printed and reported as false instead of being thrown.
			return false;
		}

		return true;
		
	}
	
	
	public		boolean updatePluginSub(int conid, int type,String key,String title,String unit,String lang,String time,int valid){
		
		try {
		SQLiteDatabase sdb = getDatabase();
		if(sdb == null)	return false;
		
		// type is written here but findPluginSub never reads it back, and a failure returns false
		// without printing the exception.
		String addSQL = "INSERT OR REPLACE INTO PluginSubNames (id,type,key,title,unit,lang,time,valid) VALUES (?,?,?,?,?,?,?,?);";
					
		sdb.execSQL(addSQL, new Object[]{conid,type,key,title,unit,lang,time,valid});						
						
		}catch (Exception e) {
			return false;
		}

		return true;
		
	}
	
}
