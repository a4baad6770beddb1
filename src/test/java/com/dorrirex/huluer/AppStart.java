/*
 * Drives one activity from launch to a picture. The system services are set up first, because the
 * activity may read them while it is built. The main looper is then idled in real time so that
 * posted callbacks and background results can land. Only after that is the window laid out, its
 * texts printed and the screen drawn.
 */
package com.dorrirex.huluer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (the host's part, no assertions): runs the launcher activity, or the one named by
 * -Dactivity=..., under Robolectric as a phone would, prints the texts on its screen and saves a
 * PNG of it as target/screen.png. Excluded from the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestBase {

	@Test
	public void start() throws Exception {
		// as a phone: the manifest's permissions granted at install (target SDK 22), a device id, a Wi-Fi MAC
		Application app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions that the package requests in its manifest, so permission
		// checks pass.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// -Dactivity takes a class name inside com.dorrirex.huluer; without it, the package's
		// launch intent is used.
		String name = System.getProperty("activity");
		Intent intent = name == null
				? app.getPackageManager().getLaunchIntentForPackage("com.dorrirex.huluer")
				: new Intent().setClassName("com.dorrirex.huluer", name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible in order.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// -Dwait sets how many milliseconds to keep idling, 4000 by default.
		long end = System.currentTimeMillis() + Long.getLong("wait", 4000);
		while (System.currentTimeMillis() < end) {
			// Each pass runs the main-looper work that is due, and the sleep gives background
			// threads real time to post their results.
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		// A fixed 480×800 measure and layout, so the texts and the picture do not depend on the
		// emulated display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + cls.getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "screen.png");
		// The target folder is created first in case it does not exist yet.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen saved as " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first and skips any view that is not VISIBLE, along with all its
	 * children. It prints only non-empty TextView texts, which include buttons and edit fields.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
