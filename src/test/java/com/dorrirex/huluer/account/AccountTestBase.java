package com.dorrirex.huluer.account;

import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.InterfaceBase;
import com.dorrirex.huluer.https.LoginHttp;
import com.dorrirex.huluer.https.RegisterHttp;

/** Helpers for the account tests: typing, clicking, waiting for answers from the backend stand-in. */
abstract class AccountTestBase extends TestBase {

	static final Random RANDOM = new Random();

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper until the condition holds (at most 5 s). */
	static boolean waitFor(BooleanSupplier c) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (c.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitForToast(int id) {
		String want = str(id);
		assertTrue("toast " + want + ", saw " + toast(), waitFor(() -> want.equals(toast())));
	}

	/** Runs a request on this thread and returns its Handler message (what, obj). */
	static Message send(java.util.function.Function<Handler, InterfaceBase> make) {
		final Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		make.apply(h).run();
		ShadowLooper.idleMainLooper();
		return got[0];
	}

	static String newName() {
		return "user" + RANDOM.nextInt(1000000);
	}

	static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Registers a new account on the backend and logs it in as the app does. */
	static User loggedIn(String name, String pwd) {
		send(h -> new RegisterHttp(name, pwd, h));
		User u = (User) send(h -> new LoginHttp(name, pwd, h)).obj;
		HuluApplication.userid = u.getId();
		HuluApplication.user = u;
		return u;
	}
}
