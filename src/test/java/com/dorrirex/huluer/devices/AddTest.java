/*
 * Checks the two ways of binding a model to an account. AddActivity adds a model's plugins
 * directly, and CaptureActivity binds one device by its code. The model helper builds the intent
 * the list screen would send, with a mid, a name, a company and a pid list. toastAfter taps a
 * button and returns the toast it causes. Results are checked on the screens and through the
 * backend's plugins.php and myModels.php answers.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.AddActivity;
import com.dorrirex.huluer.activity.CaptureActivity;
import com.dorrirex.huluer.activity.MyDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddTest extends DevicesBase {

	/**
	 * The pids go in as an ArrayList extra in the order given, which is the order the confirm list
	 * and the server's answer are expected to keep.
	 */
	static Intent model(Class<?> cls, int mid, String... pids) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("mid", mid).putExtra("name", "蓝牙手环")
				.putExtra("company", "葫芦健康").putStringArrayListExtra("pids", new ArrayList<>(Arrays.asList(pids)));
	}

	static String toastAfter(Activity a, int id) throws Exception {
		// Clearing earlier toasts first means the returned text can only come from this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Job 2: the confirm screen names each plugin from DBManager; add sends every pid and binds the model (in my devices as itself; no page), again says already_add. */
	@Test
	public void addModelPlugins() throws Exception {
		loggedIn("dev" + System.nanoTime(), "x");
		// The plugin names are synced into DBManager before AddActivity is built, because its rows
		// take their names from there.
		syncPlugins();
		AddActivity a = Robolectric.buildActivity(AddActivity.class, model(AddActivity.class, 3, "4", "1")).setup().get();
		assertEquals("蓝牙手环", ((TextView) a.findViewById(R.id.name)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Row 0 is pid "4" and row 1 is pid "1", so rows follow the pid order of the intent.
		assertEquals("运动", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.text)).getText().toString());
		assertEquals("血压", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.text)).getText().toString());
		assertEquals("添加成功", toastAfter(a, R.id.add));
		assertTrue(a.isFinishing());
		// The server must now list exactly the two pids, in the order sent.
		assertEquals("[\"4\",\"1\"]", post(VENDOR + "plugins.php?u=" + HuluApplication.userid));

		MyDeviceActivity my = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		final ListView mlv = (ListView) my.findViewById(R.id.listview);
		assertTrue(waitFor(() -> mlv.getAdapter().getCount() == 1));
		assertEquals("蓝牙手环", MyDevicesTest.text(mlv, 0, R.id.name));
		mlv.performItemClick(null, 0, 0);
		// A row for this model opens no page when tapped.
		assertNull(shadowOf(my).getNextStartedActivity());

		AddActivity again = Robolectric.buildActivity(AddActivity.class, model(AddActivity.class, 3, "4", "1")).setup().get();
		// Adding the same model again is refused with a toast, and the screen stays open.
		assertEquals("已经添加过了", toastAfter(again, R.id.add));
		assertFalse(again.isFinishing());
	}

	/** Job 3: a known device code binds that device with its did and every pid; an unknown code says no_device. */
	@Test
	public void addByDeviceCode() throws Exception {
		loggedIn("dev" + System.nanoTime(), "x");
		// Model 2 with pids "2" and "3"; the code typed below is one the server knows.
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, model(CaptureActivity.class, 2, "2", "3")).setup().get();
		((EditText) a.findViewById(R.id.et_code)).setText("HL2015000002");
		assertEquals("添加成功", toastAfter(a, R.id.sure));
		assertTrue(a.isFinishing());
		// The bound device appears in myModels.php with the typed code as its did, and both pids
		// are added.
		assertTrue(post(VENDOR + "myModels.php?u=" + HuluApplication.userid).contains("\"did\":\"HL2015000002\""));
		assertEquals("[\"2\",\"3\"]", post(VENDOR + "plugins.php?u=" + HuluApplication.userid));

		CaptureActivity b = Robolectric.buildActivity(CaptureActivity.class, model(CaptureActivity.class, 2, "2")).setup().get();
		((EditText) b.findViewById(R.id.et_code)).setText("HL2015999999");
		// An unknown code gives the not-found toast and leaves the screen open.
		assertEquals("没有找到该设备", toastAfter(b, R.id.sure));
		assertFalse(b.isFinishing());
	}
}
