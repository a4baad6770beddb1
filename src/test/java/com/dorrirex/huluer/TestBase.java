package com.dorrirex.huluer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.dorrirex.huluer.entity.User;
import com.dorrirex.huluer.https.InterfaceBase;
import com.dorrirex.huluer.https.LoginHttp;
import com.dorrirex.huluer.https.RegisterHttp;

import backend.BackendServer;

/**
 * The host's part for every test: the backend stand-in on 127.0.0.1:80, the device's app data
 * folder (cleared before each test), media info for the asset sounds and clips, nobody logged in;
 * and the steps the tests share.
 */
@RunWith(TestBase.Runner.class)
public abstract class TestBase {

	/** Loads the backend stand-in once per JVM, outside Robolectric's sandboxes. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("backend").build();
		}
	}

	public static final String VENDOR = "http://api.vendor.example/";
	public static final File DATA_DIR = new File("/data/data/com.dorrirex.huluer");

	@Before
	public void hostSetUp() {
		BackendServer.start();
		clear(DATA_DIR);
		DATA_DIR.mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		HuluApplication.userid = -101;
		HuluApplication.user = null;
	}

	static void clear(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				clear(c);
				c.delete();
			}
		}
	}

	/** Idles the main looper, its clock moving on, until the condition holds; false after 10 s. */
	public static boolean waitFor(BooleanSupplier c) {
		for (long end = System.nanoTime() + 10_000_000_000L; !c.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
			if (System.nanoTime() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return true;
	}

	/** POSTs the form (name, value, …) to url, as a browser would, and returns the answer's body. */
	public static String post(String url, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(sb.toString().getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Runs a request on this thread and returns its Handler message (what, obj). */
	public static Message send(Function<Handler, InterfaceBase> make) {
		final Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		make.apply(h).run();
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	/** Registers a new account on the backend and logs it in as the app does. */
	public static User loggedIn(String name, String pwd) {
		send(h -> new RegisterHttp(name, pwd, h));
		User u = (User) send(h -> new LoginHttp(name, pwd, h)).obj;
		HuluApplication.userid = u.getId();
		HuluApplication.user = u;
		return u;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity that a started next, which must be cls. */
	public static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}
}
