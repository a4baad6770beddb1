/*
 * Copies a bundled SQLite file from the raw resources into the app's data directory the first time
 * it is opened, then opens it and looks up the AREAID for a NAMECN value. openDatabase must run
 * before find or closeDatabase, because both use the database field that openDatabase sets. That
 * field is left null when the copy throws an IOException.
 */
package com.dorrirex.huluer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dorrirex.huluer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AreaIdDBManager {

	public static final String PACKAGE_NAME = "com.dorrirex.huluer";
	public static final String DB_NAME = "areaid.sqlite";
	/**
	 * On devices where getDataDirectory returns /data, this yields /data/data/com.dorrirex.huluer,
	 * the folder the database file is copied into.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;
	public static final String TABLE_NAME = "area";

	private final int BUFFER_SIZE = 400000;
	private SQLiteDatabase database;
	private Context context;

	public AreaIdDBManager(Context context) {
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
			// The copy runs only when no file exists at the path, so a file left from an earlier
			// run is opened as is.
			if (!(new File(dbfile).exists())) {
				InputStream is = this.context.getResources().openRawResource(
						R.raw.areaid);
				
				FileOutputStream fos = new FileOutputStream(dbfile);
				
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				
				// read returns -1 at the end of the stream, which ends the loop, and each pass
				// writes only the count bytes actually read.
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
	
	
	public String find(String namecn){
		
		String areaid = null;
		SQLiteDatabase sdb = getDatabase();
		
		String sql = "select * from " + TABLE_NAME + " where NAMECN = ?";
		Cursor cursor = sdb.rawQuery(sql, new String[]{namecn});
		
		// When several rows share the same NAMECN, each one overwrites areaid, so the last row
		// read wins; with no match the result stays null.
		while(cursor.moveToNext()){
			areaid = cursor.getString(cursor.getColumnIndex("AREAID"));
		}
		cursor.close();
		
		return areaid;
	}
	
}
