package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.fragment.MainFragment;

public class StartTest extends HomeTest {

	@Test
	public void startShowsThisMonthAndSyncsPluginNames() {
		MainActivity a = startMain();
		DBManager db = a.dbHelper;
		waitFor("plugin names synced", () -> "血压".equals(db.findPlugin("1").getNa()));
		waitFor("plugin subs synced", () -> "mmHg".equals(db.findPluginSub("sbp").getUn()));
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), MainActivity.date.getText().toString());
		System.out.println("grid children " + MainFragment.gridView.getChildCount() + " flag " + MainFragment.calAdapter.currentFlag);
	}
}
