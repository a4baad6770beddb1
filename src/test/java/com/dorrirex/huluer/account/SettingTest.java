/*
 * Checks logging out from the settings screen and what the side menu and settings show afterwards.
 * After logging in, the test stores a name and password in the "user_info" preferences. It
 * confirms a cancelled logout changes nothing, while a confirmed one clears HuluApplication's user
 * state and both stored values. It then checks that the menu and settings send a logged-out user
 * to LoginActivity. menu is shared with ProfileTest.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.activity.MainActivity;
import com.dorrirex.huluer.activity.MyDeviceActivity;
import com.dorrirex.huluer.activity.SettingActivity;

public class SettingTest extends AccountTestBase {

	/** The side menu's view of a fresh main screen. */
	static View menu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.menu).getView();
	}

	@Test
	public void logOutForgetsTheAccountAndTheMenuAsksToLogInAgain() {
		String name = newName();
		loggedIn(name, "secret1");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// The saved name and password give logout something to remove, which is checked after the
		// confirm.
		sp.edit().putString("name", name).putString("pwd", "secret1").commit();
		assertEquals(name, ((TextView) menu().findViewById(R.id.name)).getText().toString());

		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.rl1);
		started(a, MyDeviceActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.quit).getVisibility());
		click(a, R.id.quit);
		// Cancelling the dialog must leave userid away from -101, the value the test expects after
		// a confirmed logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertNotEquals(-101, HuluApplication.userid);
		click(a, R.id.quit);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertTrue(a.isFinishing());
		assertEquals(-101, HuluApplication.userid);
		assertNull(HuluApplication.user);
		// Both stored entries must be gone, not just blanked, since getString is read with a null
		// default.
		assertNull(sp.getString("name", null));
		assertNull(sp.getString("pwd", null));

		View m = menu();
		assertEquals(str(R.string.no_login), ((TextView) m.findViewById(R.id.name)).getText().toString());
		Activity host = (Activity) m.getContext();
		// The plugin row reacts to a bare ACTION_DOWN touch; when logged out it is expected to
		// start LoginActivity, like the head.
		m.findViewById(R.id.rl_plugin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		started(host, LoginActivity.class);
		m.findViewById(R.id.head).performClick();
		started(host, LoginActivity.class);

		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A new settings screen hides quit once logged out, and its first row now leads to
		// LoginActivity instead of MyDeviceActivity.
		assertEquals(View.GONE, a.findViewById(R.id.quit).getVisibility());
		click(a, R.id.rl1);
		started(a, LoginActivity.class);
	}
}
