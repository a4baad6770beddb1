/*
 * Drives the home screen's calendar through the built activity and the static grids, adapters and
 * date on MainFragment, checking what each view shows after taps, clicks and synthetic flings.
 * Each test first calls startMain, which resets those statics to today, so a test does not inherit
 * the month or day left by another. Positions in the month grid are found from
 * calAdapter.currentFlag, today's cell, and positions in the week strip from a Monday-first
 * weekday index. Record and plugin checks poll with waitFor, because syncing and loading run in
 * the background.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.fragment.MainFragment;

/** Jobs 1-3: the start, the day's records, week/month switch, flings and the today button. */
public class CalendarTest extends HomeTest {

	/**
	 * The header's title pattern, year then month with Chinese suffixes; HomeRulesTest reuses it
	 * for its year-end check.
	 */
	static final SimpleDateFormat TITLE = new SimpleDateFormat("yyyy年MM月");

	@Test
	public void startShowsThisMonthWithTodayMarkedAndSyncsPluginNames() throws Exception {
		MainActivity a = startMain();
		assertEquals(TITLE.format(today.getTime()), text(a, R.id.date));
		// getDateByClickItem gives a cell's day-of-month as text, so today's cell in the month
		// grid must read DAY.
		assertEquals(String.valueOf(DAY), MainFragment.calAdapter.getDateByClickItem(MainFragment.calAdapter.currentFlag));
		assertTrue(marked(MainFragment.calAdapter, MainFragment.calAdapter.currentFlag, R.id.circle2));
		// The week strip is indexed Monday 0 to Sunday 6, so WEEKDAY is today's cell there.
		assertEquals(String.valueOf(DAY), MainFragment.calAdapter2.getDateByClickItem(WEEKDAY));
		assertTrue(marked(MainFragment.calAdapter2, WEEKDAY, R.id.circle2));
		DBManager db = a.dbHelper;
		// The plugin tables fill from a background sync, so the name is polled rather than read
		// once.
		assertTrue("plugin names synced", waitFor(() -> "血压".equals(db.findPlugin("1").getNa())));
		assertTrue("plugin subs synced", waitFor(() -> "mmHg".equals(db.findPluginSub("sbp").getUn())));
	}

	@Test
	public void dayRecordsLoadAndFollowTheTappedDay() throws Exception {
		HuluApplication.userid = DEMO;
		MainActivity a = startMain();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertTrue("plugin names synced", waitFor(() -> "运动".equals(a.dbHelper.findPlugin("4").getNa())));
		assertTrue("today's plan", waitFor(() -> rows(lv).contains("晨练三十分钟")));
		String r = rows(lv);
		assertTrue(r, r.contains("血压") && r.contains("收缩压 118mmHg") && r.contains("体重") && r.contains("63.5kg"));

		// the month grid: yesterday (or the 2nd on the 1st) reloads the list and moves the week strip
		int other = DAY > 1 ? DAY - 1 : 2;
		// Clicking the week button makes the month grid visible, as the third test checks, so the
		// taps below reach a shown grid.
		a.findViewById(R.id.week).performClick();
		// currentFlag - DAY is the cell just before the 1st, so adding other gives that day's
		// cell: with today the 15th at cell 20, other 14 is cell 19.
		MainFragment.gridView.performItemClick(null, MainFragment.calAdapter.currentFlag - DAY + other, 0);
		// On the 1st the test taps the 2nd, a future day with no records, so the list must be
		// empty; on other days yesterday's demo data holds the 125mmHg reading.
		assertTrue("that day's records", waitFor(() -> DAY > 1 ? rows(lv).contains("125mmHg") : rows(lv).isEmpty()));
		assertFalse(rows(lv).contains("晨练三十分钟"));
		Calendar c = (Calendar) today.clone();
		c.set(Calendar.DAY_OF_MONTH, other);
		// Maps Calendar's Sunday 1 to Saturday 7 onto Monday 0 to Sunday 6: Sunday gives (1+5)%7 =
		// 6 and Monday (2+5)%7 = 0.
		int w = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertEquals(String.valueOf(other), MainFragment.calAdapter2.getDateByClickItem(w));
		assertTrue(marked(MainFragment.calAdapter2, w, R.id.circle));

		// the week strip: its first day of the month moves the month grid
		int pos = MainFragment.calAdapter2.getStartPositon() - 1;
		// d is the week strip's day at pos, the cell tapped next.
		int d = Integer.parseInt(MainFragment.calAdapter2.getDateByClickItem(pos));
		MainFragment.gridView2.performItemClick(null, pos, 0);
		// The month grid's cell for day d is found from today's cell in the same way as above, and
		// it must now carry the selection circle.
		assertTrue(marked(MainFragment.calAdapter, MainFragment.calAdapter.currentFlag - DAY + d, R.id.circle));
		assertEquals(d, MainFragment.date.getDate());
	}

	@Test
	public void weekMonthSwitchFlingsAndToday() throws Exception {
		MainActivity a = startMain();
		a.findViewById(R.id.week).performClick();
		assertEquals(View.VISIBLE, MainFragment.gridView.getVisibility());
		assertEquals(View.GONE, MainFragment.gridView2.getVisibility());
		a.findViewById(R.id.month).performClick();
		assertEquals(View.GONE, MainFragment.gridView.getVisibility());
		assertEquals(View.VISIBLE, MainFragment.gridView2.getVisibility());
		a.findViewById(R.id.week).performClick();

		Calendar c = (Calendar) today.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// A leftward drag on the month grid moves to the next month; c starts on the 1st so adding
		// a month never overflows a short month.
		fling(300, 50);
		c.add(Calendar.MONTH, 1);
		assertEquals(TITLE.format(c.getTime()), text(a, R.id.date));
		assertEquals(String.valueOf(c.get(Calendar.MONTH) + 1), MainFragment.calAdapter.getShowMonth());
		// Two rightward drags from next month land on the month before today's.
		fling(50, 300);
		fling(50, 300);
		c.add(Calendar.MONTH, -2);
		assertEquals(TITLE.format(c.getTime()), text(a, R.id.date));
		assertEquals(String.valueOf(c.get(Calendar.YEAR)), MainFragment.calAdapter.getShowYear());

		// The today button brings back this month and selects today in both grids.
		a.findViewById(R.id.today).performClick();
		assertEquals(TITLE.format(today.getTime()), text(a, R.id.date));
		assertTrue(marked(MainFragment.calAdapter, MainFragment.calAdapter.currentFlag, R.id.circle));
		assertEquals(String.valueOf(DAY), MainFragment.calAdapter2.getDateByClickItem(WEEKDAY));
		assertTrue(marked(MainFragment.calAdapter2, WEEKDAY, R.id.circle));
	}

	/**
	 * Down, move and up on the month grid within 60 ms at height 100; the horizontal direction
	 * alone decides which way the month changes.
	 */
	static void fling(int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		View g = MainFragment.gridView;
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
