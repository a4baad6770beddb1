/*
 * Tests LoginActivity. Registration and login check their fields in order, with one toast per
 * rule, and then succeed against BackendServer; success stores the name and an MD5 of the password
 * in user_info and sets HuluApplication's user. Registering a name that is already taken fails. A
 * stopped backend shows login_failed and leaves the user logged out. Each of the three social
 * buttons logs in a distinct account and stores its own type. Forgot-password opens ForgetPWD only
 * after a name is typed.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.content.SharedPreferences;

import backend.BackendServer;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.ForgetPWD;
import com.dorrirex.huluer.activity.LoginActivity;

public class LoginTest extends AccountTestBase {

	/**
	 * user_info holds the name, the password hash, the third-party name and the login type that
	 * the activity saves.
	 */
	static SharedPreferences userInfo() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Types each {name, pwd, pwd again, expected toast} into the given fields and presses the button. */
	static void checks(LoginActivity a, int[] fields, int button, Object[][] cases) {
		for (Object[] c : cases) {
			for (int i = 0; i < fields.length; i++)
				type(a, fields[i], (String) c[i]);
			click(a, button);
			// The toast is read right after the click, so these rules are checked before any
			// request, and the screen must stay open.
			assertEquals(str((Integer) c[3]), toast());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void registerChecksEachFieldThenRegistersAndLogsIn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches LoginActivity to its register form.
		click(a, R.id.tv_register);
		String name = newName();
		int[] fields = { R.id.et_name1, R.id.et_password1, R.id.et_password_once };
		// The rows show that a 3-letter name, an all-digit name and a 5-character password are
		// each refused.
		checks(a, fields, R.id.btn_register, new Object[][] {
				{ "", "secret1", "secret1", R.string.no_name },
				{ "abc", "secret1", "secret1", R.string.name_isshort },
				{ "12345", "secret1", "secret1", R.string.name_no_num },
				{ name, "", "", R.string.no_password },
				{ name, "secret1", "secret2", R.string.password_notsame },
				{ name, "abc12", "abc12", R.string.password_isshort } });

		// The last row left a valid name, so only the passwords are made valid here.
		type(a, R.id.et_password1, "secret1");
		type(a, R.id.et_password_once, "secret1");
		click(a, R.id.btn_register);
		assertTrue(waitFor(a::isFinishing));
		assertEquals(str(R.string.regist_success), toast());
		assertEquals(name, userInfo().getString("name", null));
		// the password is kept only as the lower-case MD5 that the relay reads
		assertEquals("e52d98c459819a11775936d8dfbb7929", userInfo().getString("pwd", null));
		// -101 is the logged-out userid that hostSetUp sets.
		assertNotEquals(-101, HuluApplication.userid);
		assertEquals(HuluApplication.userid, HuluApplication.user.getId());
		assertEquals(name, HuluApplication.user.getAc());

		// A second screen registers the same name again, which the backend must refuse.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(b, R.id.tv_register);
		type(b, R.id.et_name1, name);
		type(b, R.id.et_password1, "other12");
		type(b, R.id.et_password_once, "other12");
		click(b, R.id.btn_register);
		waitForToast(R.string.regist_failed);
		assertFalse(b.isFinishing());
	}

	@Test
	public void loginChecksFieldsThenLogsInOrTellsWhy() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int[] fields = { R.id.et_name2, R.id.et_password2 };
		// Only two fields are filled, so each row's third value is unused and the toast is at
		// index 3.
		checks(a, fields, R.id.btn_login, new Object[][] {
				{ "", "123456", null, R.string.no_name },
				{ "dem", "123456", null, R.string.name_isshort },
				{ "1234", "123456", null, R.string.name_no_num },
				{ "demo", "", null, R.string.no_password },
				{ "demo", "12345", null, R.string.password_isshort } });

		// The name demo from the last row stays; 654321 is a wrong password for that account.
		type(a, R.id.et_password2, "654321");
		click(a, R.id.btn_login);
		waitForToast(R.string.login_incorrect);
		assertEquals(-101, HuluApplication.userid);
		assertFalse(a.isFinishing());

		type(a, R.id.et_password2, "123456");
		// The backend is stopped for this one click only, to get the connection-failure toast.
		BackendServer.stop();
		click(a, R.id.btn_login);
		waitForToast(R.string.login_failed);
		BackendServer.start();
		assertEquals(-101, HuluApplication.userid);

		click(a, R.id.btn_login);
		assertTrue(waitFor(a::isFinishing));
		assertEquals(str(R.string.login_success), toast());
		assertEquals("demo", HuluApplication.user.getAc());
		assertEquals(HuluApplication.user.getId(), HuluApplication.userid);
		// The demo account is expected to exist already on the backend with this phone number.
		assertEquals("13800138000", HuluApplication.user.getPh());
		assertEquals("demo", userInfo().getString("name", null));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", userInfo().getString("pwd", null));
	}

	@Test
	public void qqWechatAndWeiboEachLogInTheirOwnAccount() {
		// Each pair is a button id and the type it must store in user_info.
		int[][] buttons = { { R.id.qq, 2 }, { R.id.weixin, 1 }, { R.id.weibo, 3 } };
		Set<Integer> ids = new HashSet<>();
		for (int[] b : buttons) {
			// Reset so that each button starts logged out.
			HuluApplication.userid = -101;
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			click(a, b[0]);
			assertTrue(waitFor(a::isFinishing));
			assertEquals(str(R.string.login_success), toast());
			// add returns false on a repeat, so each button must log in a different userid.
			assertTrue(ids.add(HuluApplication.userid));
			assertEquals(HuluApplication.userid, HuluApplication.user.getId());
			// t_name must equal the logged-in user's getNa value.
			assertEquals(HuluApplication.user.getNa(), userInfo().getString("t_name", null));
			assertEquals(b[1], userInfo().getInt("type", 0));
		}
	}

	@Test
	public void forgotPasswordNeedsATypedName() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.forget_password);
		assertEquals(str(R.string.no_name), toast());
		// With no name typed, nothing is started.
		assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
		type(a, R.id.et_name2, "demo");
		click(a, R.id.forget_password);
		assertEquals(ForgetPWD.class.getName(),
				org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
