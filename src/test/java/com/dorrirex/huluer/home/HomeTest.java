package com.dorrirex.huluer.home;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.fragment.MainFragment;

/** Shared steps of the home tests: start the home screen, wait for background answers, read rows. */
public abstract class HomeTest extends TestBase {

	static final int DEMO = 1000; // the backend's demo account
	static final Calendar today = Calendar.getInstance();
	static final int DAY = today.get(Calendar.DAY_OF_MONTH);
	static final int WEEKDAY = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 … Sunday 6

	/** Starts the home screen on today (its day and month offsets are static, as on a phone that kept the process). */
	static MainActivity startMain() {
		MainFragment.date = new Date();
		MainFragment.jumpMonth = 0;
		MainFragment.index = MainFragment.index2 = 1;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static MainFragment frag(MainActivity a) {
		return (MainFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A finger on the screen: down at the first x,y, moving through the others, up at the last. */
	static void finger(Activity a, float... xy) {
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2)
			a.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		ShadowLooper.idleMainLooper();
	}

	/** The middle of a view on the screen. */
	static float[] middle(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The list's rows, freshly bound. */
	static String rows(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += texts(lv.getAdapter().getView(i, null, lv)) + "\n";
		return s;
	}

	static int rowOf(ListView lv, String text) {
		return rows(lv).substring(0, rows(lv).indexOf(text)).split("\n", -1).length - 1;
	}

	/** Whether a calendar cell shows the selection (MyCircle) or the today ring (MyCircle2). */
	static boolean marked(Adapter ad, int pos, int circleId) {
		return ad.getView(pos, null, null).findViewById(circleId).getVisibility() == View.VISIBLE;
	}

	/** Calls a bridge method as a page does: WebView only lets a page call @JavascriptInterface methods. */
	static void callFromPage(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name)) {
				assertTrue(name + " is not callable from the page", m.isAnnotationPresent(JavascriptInterface.class));
				m.setAccessible(true);
				m.invoke(bridge, args);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(name);
	}
}
