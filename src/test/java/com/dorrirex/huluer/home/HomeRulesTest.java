/*
 * Checks the edge rules the home screen depends on: taps outside the shown month, the week strip
 * at a month's ends, flings across a year end, how rows show times and all-day plans, and the
 * local plugin and forecast tables. Most tests go through startMain and read the static state of
 * MainFragment; the table test opens DBManager and ForecastDao directly on the test application.
 * Plans are added through AddPlanActivity with pickDate driving its date dialogs, and results that
 * arrive in the background are polled with waitFor. The last test calls the web page bridge
 * through callFromPage.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.AddPlanActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.PlanActivity;
import com.dorrirex.huluer.activity.WebViewActivity;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.database.ForecastDao;
import com.dorrirex.huluer.entity.Forecast;
import com.dorrirex.huluer.fragment.MainFragment;

/** Rules the home jobs rest on: grid bounds, year ends, row times, all-day plans, local tables. */
public class HomeRulesTest extends HomeTest {

	/** February 2026 starts on a Sunday: cells 0-5 are January, 6-33 February, 34 March. */
	@Test
	public void tapsOutsideTheMonthAreIgnoredAndWeekRowsFollowTheDay() throws Exception {
		MainActivity a = startMain();
		// getMonth redraws the grid for a fixed month, so the cell numbers below do not depend on
		// today.
		frag(a).getMonth(new GregorianCalendar(2026, Calendar.FEBRUARY, 10).getTime());
		Date before = MainFragment.date;
		// Both taps fall outside February.
		MainFragment.gridView.performItemClick(null, 5, 0);
		MainFragment.gridView.performItemClick(null, 34, 0);
		// assertSame needs the very same Date object, so even reassigning an equal date would
		// fail.
		assertSame(before, MainFragment.date);
		// 10 February is cell 6 + 10 - 1 = 15, and it stays selected.
		assertTrue(marked(MainFragment.calAdapter, 15, R.id.circle));

		MainFragment.gridView.performItemClick(null, 6, 0); // Sunday the 1st: last cell of week 1
		assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 1).getTime(), MainFragment.date);
		// That week runs Monday 26 January to Sunday 1 February, so cell 0 reads 26 and the
		// selection sits in cell 6.
		assertEquals("26", MainFragment.calAdapter2.getDateByClickItem(0));
		assertTrue(marked(MainFragment.calAdapter2, 6, R.id.circle));
		MainFragment.gridView2.performItemClick(null, 5, 0); // 31 January
		// A week-strip tap on a day of another month leaves the date on the 1st.
		assertEquals(1, MainFragment.date.getDate());

		MainFragment.gridView.performItemClick(null, 33, 0); // Saturday the 28th: row 23 Feb - 1 Mar
		// Cell 5 is Saturday in the Monday-first strip.
		assertEquals("28", MainFragment.calAdapter2.getDateByClickItem(5));
		assertTrue(marked(MainFragment.calAdapter2, 5, R.id.circle));
		MainFragment.gridView2.performItemClick(null, 6, 0); // 1 March
		assertEquals(28, MainFragment.date.getDate());
	}

	@Test
	public void flingsBackThirteenMonthsCrossTheYearEnd() throws Exception {
		MainActivity a = startMain();
		Calendar c = (Calendar) today.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Thirteen months back always crosses at least one year end, whatever today's month is.
		for (int i = 0; i < 13; i++)
			CalendarTest.fling(50, 300);
		c.add(Calendar.MONTH, -13);
		assertEquals(CalendarTest.TITLE.format(c.getTime()), text(a, R.id.date));
		assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1),
				MainFragment.calAdapter.getShowYear() + "-" + MainFragment.calAdapter.getShowMonth());
		// The 1st must sit in its Monday-first weekday cell: in February 2026 a Sunday 1st lands
		// in cell 6.
		assertEquals("1", MainFragment.calAdapter.getDateByClickItem((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
	}

	/**
	 * Yesterday's one measure of two plugins shows its time on its last plugin only; an all-day
	 * plan shows 全天 and opens as all-day; the today button reloads today's records.
	 */
	@Test
	public void rowTimesAllDayPlansAndTodayButtonReload() throws Exception {
		HuluApplication.userid = DEMO;
		Calendar y = (Calendar) today.clone();
		y.add(Calendar.DAY_OF_MONTH, -1);
		AddPlanActivity p = Robolectric.setupActivity(AddPlanActivity.class);
		String con = "全天体检" + System.nanoTime() % 100000;
		((EditText) p.findViewById(R.id.content)).setText(con);
		// With the checkbox ticked only dates are picked, and the plan still saves once the dates
		// are in order.
		p.findViewById(R.id.checkbox).performClick();
		pickDate(p, R.id.rl_begin_date, today);
		// Beginning today and ending yesterday triggers the order check before the begin date is
		// moved back to yesterday.
		pickDate(p, R.id.rl_end_date, y);
		PlanTest.done(p, "开始时间应小于结束时间");
		pickDate(p, R.id.rl_begin_date, y);
		p.findViewById(R.id.done).performClick();
		assertTrue("added", waitFor(() -> "添加日程成功".equals(ShadowToast.getTextOfLatestToast())));

		MainActivity a = startMain();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertTrue("today's records", waitFor(() -> rows(lv).contains("晨练三十分钟")));
		MainFragment.date = y.getTime(); // the day shown last, fetched again on resume
		// Calls onResume directly so the fragment fetches the date just set.
		frag(a).onResume();
		assertTrue("yesterday's records", waitFor(() -> rows(lv).contains("125mmHg") && rows(lv).contains("全天 " + con)));
		String[] r = rows(lv).split("\n");
		// The two rows come from yesterday's one measure: only the first carries its 20:00 time.
		assertTrue(r[0] + r[1], r[0].startsWith("20:00 ") && !r[1].contains("20:00"));
		// rowOf counts the newlines before the plan's text, giving the index of its row.
		lv.performItemClick(null, rowOf(lv, con), 0);
		// Builds the edit screen from the intent the home screen started, as the phone would.
		PlanActivity e = Robolectric.buildActivity(PlanActivity.class, started(a, PlanActivity.class)).setup().get();
		assertTrue(((CheckBox) e.findViewById(R.id.checkbox)).isChecked());

		a.findViewById(R.id.today).performClick();
		assertTrue("today's records again", waitFor(() -> rows(lv).contains("118mmHg")));
		String t = rows(lv);
		// Today's rows carry their 08:30 and 12:10 times, and neither yesterday's pressure nor the
		// all-day plan remains.
		assertTrue(t, t.contains("08:30 血压") && t.contains("12:10 体重") && !t.contains("125mmHg") && !t.contains(con));
	}

	@Test
	public void localTablesReplaceRowsAndHideInvalidPlugins() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.openDatabase();
		// Updating id 9 a second time replaces its row; with 0 as the last argument the row is
		// still found but its name reads null.
		assertTrue(db.updatePlugin(9, "甲", "i", "g", "d", "m", "u", "1", 1));
		assertEquals("甲", db.findPlugin("9").getNa());
		assertTrue(db.updatePlugin(9, "乙", "i", "g", "d", "m", "u", "2", 0));
		assertNull(db.findPlugin("9").getNa());

		ForecastDao dao = new ForecastDao(RuntimeEnvironment.getApplication());
		dao.add("20260101", "00", "01", "5", "-2");
		dao.add("20260101", "07", "02", "3", "-4");
		// Two adds for the same date leave one entry holding the second add's values.
		Forecast.Forecast2 f = dao.find("20260101");
		assertEquals("07 02 3 -4", f.getFa() + " " + f.getFb() + " " + f.getFc() + " " + f.getFd());
		// A date that was never added is reported as absent.
		assertFalse(dao.isExist("20260102"));
	}

	/** The page's right-hand icon names pick their drawables; no icon and no text hides both. */
	@Test
	public void pageTitleRightIconsByName() throws Exception {
		Intent i = new Intent().putExtra("where", 2).putExtra("url", WebPageTest.PAGE);
		Activity w = Robolectric.buildActivity(WebViewActivity.class,
				i.setClassName("com.dorrirex.huluer", WebViewActivity.class.getName())).setup().get();
		Object b = shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("HuluNative");
		View icon = w.findViewById(R.id.right_icon), text = w.findViewById(R.id.right_text);
		// The icon name picks the drawable; the two empty arguments leave the rest unset.
		callFromPage(b, "setTitleInfo", "设置", "setting", "", "");
		assertEquals(R.drawable.right_set, shadowOf(icon.getBackground()).getCreatedFromResId());
		callFromPage(b, "setTitleInfo", "历史", "history", "", "");
		assertEquals(R.drawable.right_history, shadowOf(icon.getBackground()).getCreatedFromResId());
		callFromPage(b, "setTitleInfo", "空", "", "", "");
		assertTrue(icon.getVisibility() == View.GONE && text.getVisibility() == View.GONE);
	}

	/**
	 * Opens a row's date dialog, sets the date, confirms it and idles the main looper so the
	 * screen takes the date before the next step.
	 */
	static void pickDate(Activity a, int row, Calendar c) {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
