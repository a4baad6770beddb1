/*
 * Reads the connection id stored in each row of a recent-connections table, reusing
 * ConnectionBean's factory interface to create the beans.
 */
package com.dorrirex.huluer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MostRecentBean {

	public static final ConnectionBean.Factory<MostRecentBean> GEN_NEW = new ConnectionBean.Factory<MostRecentBean>() {
		@Override
		public MostRecentBean get() {
			return new MostRecentBean();
		}
	};

	private long connectionId;

	public static void getAll(SQLiteDatabase db, String table,
			ArrayList<MostRecentBean> list, ConnectionBean.Factory<MostRecentBean> factory) {
		Cursor c = db.query(table, null, null, null, null, null, null);
		while (c.moveToNext()) {
			MostRecentBean bean = factory.get();
			// Only the CONNECTION_ID column is copied; every other column of the row is ignored.
			bean.connectionId = c.getLong(c.getColumnIndex("CONNECTION_ID"));
			list.add(bean);
		}
		c.close();
	}

	public long getConnectionId() {
		return connectionId;
	}
}
