/*
 * Walks a plan from the add screen's checks to the day's list and the edit screen, all through the
 * views and dialogs a user would touch. done clicks the save button and compares the toast shown
 * at once, while saves that go to the backend are polled with waitFor. pick sets today's date and
 * a whole hour through the date and time dialogs. A fresh home screen from startMain lists the
 * day's plans, and rowOf finds the row to open. The English test fetches a plan with GetPlansHttp
 * and opens the edit screen with it directly.
 */
package com.dorrirex.huluer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.AddPlanActivity;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.PlanActivity;
import com.dorrirex.huluer.entity.Measure;
import com.dorrirex.huluer.entity.Plan;
import com.dorrirex.huluer.https.GetPlansHttp;

/** Job 5: add a plan (with its checks), then edit it from the day's list. */
public class PlanTest extends HomeTest {

	@Test
	public void addPlanWithChecksThenEditItFromTheList() throws Exception {
		MainActivity m = startMain();
		m.findViewById(R.id.add).performClick();
		// Logged out, the add button opens login instead of the add screen.
		started(m, LoginActivity.class);
		AddPlanActivity p = Robolectric.setupActivity(AddPlanActivity.class);
		done(p, "未登录");

		HuluApplication.userid = DEMO;
		m.findViewById(R.id.add).performClick();
		started(m, AddPlanActivity.class);
		// The same add screen now passes the login check and stops at the empty content.
		done(p, "请输入日程内容");
		String con = "复查血压" + System.nanoTime() % 100000;
		((EditText) p.findViewById(R.id.content)).setText(con);
		// The checks come in a fixed order: content, begin, end, then begin before end.
		done(p, "请选择开始时间");
		pick(p, R.id.rl_begin_date, R.id.rl_begin_time, 15);
		done(p, "请选择结束时间");
		// An end at 14:00 on the same day falls before the 15:00 begin.
		pick(p, R.id.rl_end_date, R.id.rl_end_time, 14);
		done(p, "开始时间应小于结束时间");
		pick(p, R.id.rl_end_date, R.id.rl_end_time, 16);
		p.findViewById(R.id.done).performClick();
		// Saving goes to the backend, so the success toast is polled.
		assertTrue("added", waitFor(() -> "添加日程成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(p.isFinishing());

		// A new home screen on today lists the plan with its 15:00 start.
		m = startMain();
		ListView lv = (ListView) m.findViewById(R.id.listview);
		assertTrue("plan listed", waitFor(() -> rows(lv).contains("15:00 " + con)));
		lv.performItemClick(null, rowOf(lv, con), 0);
		Intent i = started(m, PlanActivity.class);
		PlanActivity e = Robolectric.buildActivity(PlanActivity.class, i).setup().get();
		assertEquals(con, text(e, R.id.content));
		((EditText) e.findViewById(R.id.content)).setText(con + "和心率");
		// The edit keeps the times and only extends the text.
		e.findViewById(R.id.done).performClick();
		assertTrue("updated", waitFor(() -> "修改日程成功".equals(ShadowToast.getTextOfLatestToast())));
		ListView lv2 = (ListView) startMain().findViewById(R.id.listview);
		assertTrue("edited plan listed", waitFor(() -> rows(lv2).contains("15:00 " + con + "和心率")));
	}

	/** On a phone in English the date rows end in an English weekday, not "周…"; the plan still saves. */
	@Test
	@Config(qualifiers = "en")
	@SuppressWarnings("unchecked")
	public void editPlanOnAPhoneInEnglish() throws Exception {
		HuluApplication.userid = DEMO;
		// Takes the first plan the backend returns for the demo account.
		Plan p = ((List<Plan>) send(h -> new GetPlansHttp(DEMO, "0", "9999999999", h)).obj).get(0);
		// Carries the plan in the form the day's list passes to the edit screen in its mp extra.
		Measure.MeasurePlugin mp = new Measure.MeasurePlugin();
		mp.setId(p.getId());
		mp.setText(p.getCon());
		mp.setBt(p.getBt());
		mp.setEt(p.getEt());
		PlanActivity e = Robolectric.buildActivity(PlanActivity.class,
				new Intent().setClassName("com.dorrirex.huluer", PlanActivity.class.getName()).putExtra("mp", mp)).setup().get();
		// Under the en qualifier the date row has no Chinese weekday.
		assertFalse(text(e, R.id.begin_date).contains("周"));
		e.findViewById(R.id.done).performClick();
		assertTrue("updated", waitFor(() -> "修改日程成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Reads the toast straight after the click, so these checks must toast without waiting on the
	 * backend.
	 */
	static void done(Activity a, String toast) {
		a.findViewById(R.id.done).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Today's date and hour:00 through the screen's pickers. */
	static void pick(Activity a, int dateRow, int timeRow, int hour) {
		// Each dialog is confirmed and the looper idled, so the row holds its value before the
		// next dialog opens.
		a.findViewById(dateRow).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), DAY);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(timeRow).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Minute 0, so the list shows hour:00.
		t.updateTime(hour, 0);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
