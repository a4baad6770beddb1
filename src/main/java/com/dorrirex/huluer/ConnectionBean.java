/*
 * Maps rows of a connection table to beans and back. getAll reads every row through a cursor into
 * a caller-supplied list, Gen_getValues turns one bean into ContentValues under the same column
 * names, and compareTo orders beans by address and then port.
 */
package com.dorrirex.huluer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ConnectionBean implements Comparable<ConnectionBean> {

	/**
	 * Supplies new instances, so getAll can fill a list with whatever object the caller's factory
	 * builds.
	 */
	public interface Factory<T> {
		T get();
	}

	public static final Factory<ConnectionBean> newInstance = new Factory<ConnectionBean>() {
		@Override
		public ConnectionBean get() {
			return new ConnectionBean();
		}
	};

	private long _id;
	/**
	 * These are the defaults for a bean that was not read from the database: an empty address and
	 * port 5900.
	 */
	private String address = "";
	private int port = 5900;
	private String colorModel;
	private boolean useLocalCursor;

	public static void getAll(SQLiteDatabase db, String table,
			ArrayList<ConnectionBean> list, Factory<ConnectionBean> factory) {
		Cursor c = db.query(table, null, null, null, null, null, null);
		while (c.moveToNext()) {
			ConnectionBean bean = factory.get();
			bean._id = c.getLong(c.getColumnIndex("_id"));
			bean.address = c.getString(c.getColumnIndex("ADDRESS"));
			bean.port = c.getInt(c.getColumnIndex("PORT"));
			bean.colorModel = c.getString(c.getColumnIndex("COLORMODEL"));
			// The flag is stored as an integer, so any non-zero value reads back as true.
			bean.useLocalCursor = c.getInt(c.getColumnIndex("USELOCALCURSOR")) != 0;
			list.add(bean);
		}
		c.close();
	}

	public long get_Id() {
		return _id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setColorModel(String colorModel) {
		this.colorModel = colorModel;
	}

	public void setUseLocalCursor(boolean useLocalCursor) {
		this.useLocalCursor = useLocalCursor;
	}

	public ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put("_id", _id);
		values.put("ADDRESS", address);
		values.put("PORT", port);
		values.put("COLORMODEL", colorModel);
		values.put("USELOCALCURSOR", useLocalCursor);
		return values;
	}

	@Override
	public int compareTo(ConnectionBean another) {
		// Example: address "a" with port 5900 against "a" with port 5901 gives 0 for the
		// addresses, then 5900 - 5901 = -1, so the first bean sorts earlier.
		int result = address.compareTo(another.address);
		return result != 0 ? result : port - another.port;
	}
}
