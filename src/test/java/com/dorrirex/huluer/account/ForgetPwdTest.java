/*
 * Tests password reset. A user binds a phone with a code issued by the backend and is logged out.
 * ForgetPWD is then checked one rule per case, and the code button is tried with a short number
 * and a valid one. A wrong code is refused, the right code resets the password, and afterwards
 * only the new password logs in.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.Button;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.ForgetPWD;
import com.dorrirex.huluer.activity.LoginActivity;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.GetAuthCodeHttp;
import com.dorrirex.huluer.https.SetPhoneHttp;

import backend.BackendServer;

public class ForgetPwdTest extends AccountTestBase {

	static void login(String name, String pwd, int toast) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_name2, name);
		type(a, R.id.et_password2, pwd);
		click(a, R.id.btn_login);
		waitForToast(toast);
	}

	@Test
	public void resetWithTheSmsCodeReplacesThePassword() {
		String name = newName(), phone = newPhone();
		User u = loggedIn(name, "oldpwd1");
		send(h -> new GetAuthCodeHttp(u.getId(), phone, h));
		// BackendServer.authCode reads back the code the backend issued for the phone, so the test
		// can bind without an SMS.
		assertEquals(101, send(h -> new SetPhoneHttp(u.getId(), phone, BackendServer.authCode(phone), h)).what);
		// Returns to the logged-out values that hostSetUp sets.
		HuluApplication.userid = -101;
		HuluApplication.user = null;

		ForgetPWD a = Robolectric.buildActivity(ForgetPWD.class).setup().get();
		int[] fields = { R.id.et_phone, R.id.et_code, R.id.et_pwd, R.id.et_pwd_once };
		// Each row holds the four field values and the expected toast; every row keeps the earlier
		// fields valid and breaks one rule.
		Object[][] cases = { { "", "1234", "newpwd1", "newpwd1", R.string.input_phone },
				{ "12345", "1234", "newpwd1", "newpwd1", R.string.phone_incorrect },
				{ phone, "", "newpwd1", "newpwd1", R.string.input_code },
				{ phone, "123", "newpwd1", "newpwd1", R.string.code_incorrect },
				{ phone, "1234", "", "", R.string.no_password },
				{ phone, "1234", "abc12", "abc12", R.string.password_isshort },
				{ phone, "1234", "newpwd1", "newpwd2", R.string.password_notsame } };
		for (Object[] c : cases) {
			for (int i = 0; i < fields.length; i++)
				type(a, fields[i], (String) c[i]);
			click(a, R.id.submit);
			// The toast is read right after the click, so these checks are expected before any
			// request is sent.
			assertEquals(str((Integer) c[4]), toast());
		}

		// Ten digits, one short of a mobile number.
		type(a, R.id.et_phone, "1380013800");
		click(a, R.id.btn_code);
		assertEquals(str(R.string.phone_incorrect), toast());
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_code);
		waitForToast(R.string.getcode_success);
		assertFalse(a.findViewById(R.id.btn_code).isClickable());
		// While locked, the button shows a countdown number instead of its label.
		assertTrue(((Button) a.findViewById(R.id.btn_code)).getText().toString().matches("\\d+"));
		String code = BackendServer.authCode(phone);

		// A code that differs from the issued one: 0417 becomes 0418, and 9999 wraps to 0000.
		type(a, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		// et_pwd still holds newpwd1 from the last case row, so only the confirmation needs to
		// match it.
		type(a, R.id.et_pwd_once, "newpwd1");
		click(a, R.id.submit);
		waitForToast(R.string.code_notright);
		assertFalse(a.isFinishing());
		type(a, R.id.et_code, code);
		click(a, R.id.submit);
		// Submitting the right code closes the screen once the backend accepts it, and the success
		// toast is checked after that.
		assertTrue(waitFor(a::isFinishing));
		assertEquals(str(R.string.reset_success), toast());

		login(name, "oldpwd1", R.string.login_incorrect);
		login(name, "newpwd1", R.string.login_success);
		assertEquals(name, HuluApplication.user.getAc());
	}
}
