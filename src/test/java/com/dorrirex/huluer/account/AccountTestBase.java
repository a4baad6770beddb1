/*
 * Helpers shared by the account tests. They fill fields, click while asserting that a click
 * listener ran, read strings and the latest toast, wait for a given toast, and make random names
 * and phone numbers.
 */
package com.dorrirex.huluer.account;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.TextView;

import com.dorrirex.huluer.TestBase;

/** Helpers for the account tests: typing, clicking, waiting for answers from the backend stand-in. */
abstract class AccountTestBase extends TestBase {

	static final Random RANDOM = new Random();

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener was attached and called.
		assertTrue(a.findViewById(id).performClick());
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(int id) {
		String want = str(id);
		assertTrue("toast " + want + ", saw " + toast(), waitFor(() -> want.equals(toast())));
	}

	static String newName() {
		// The random suffix goes up to 999999, so repeated runs rarely reuse an account already on
		// the backend.
		return "user" + RANDOM.nextInt(1000000);
	}

	static String newPhone() {
		// 139 followed by eight zero-padded digits; for example, 42 gives 13900000042, which has
		// the 11 digits starting with 1 that Tools.isMobileNumber accepts.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}
}
