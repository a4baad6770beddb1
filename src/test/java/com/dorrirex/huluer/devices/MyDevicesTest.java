/*
 * Checks the account's device and plugin lists. Devices bound through the backend are listed with
 * names ending in their codes. A tap opens WebViewActivity with a where value, a page url and
 * cookies for the user and device. The plugin list is empty until a model is bound, then shows the
 * synced plugin names in pid order and opens each plugin's page.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.MyDeviceActivity;
import com.dorrirex.huluer.activity.PluginListActivity;
import com.dorrirex.huluer.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyDevicesTest extends DevicesBase {

	/**
	 * Builds the row view fresh with no view to reuse, so the text read is what the adapter gives
	 * for that row now.
	 */
	static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Job 4: one row per bound device, named after it; a row with d2 opens its page (where 3) with uid and did cookies. */
	@Test
	public void myDevicesOpenTheirPages() throws Exception {
		int uid = loggedIn("dev" + System.nanoTime(), "x").getId();
		// Binds two devices of model 2 by code; the expected names end in the last four characters
		// of each code, "0001" and "0003".
		bind(2, "HL2015000001", "2");
		bind(2, "HL2015000003", "2");
		MyDeviceActivity a = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
		assertEquals("智能体脂秤 0001", text(lv, 0, R.id.name));
		assertEquals("智能体脂秤 0003", text(lv, 1, R.id.name));

		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// A device page is opened with where 3 and the scale page url.
		assertEquals(3, i.getIntExtra("where", -1));
		String url = VENDOR + "h/dev/scale/";
		assertEquals(url, i.getStringExtra("url"));
		// Building WebViewActivity from the intent is what sets the cookies; both the account's
		// uid and the tapped row's did must be present.
		Robolectric.buildActivity(WebViewActivity.class, i).setup();
		String cookies = CookieManager.getInstance().getCookie(url);
		assertTrue(cookies, cookies.contains("uid=" + uid) && cookies.contains("did=HL2015000003"));
	}

	/** Job 5: the account's plugins are listed with their names and a tap opens the plugin page; none -> no rows. */
	@Test
	public void pluginList() throws Exception {
		loggedIn("dev" + System.nanoTime(), "x");
		syncPlugins();
		PluginListActivity empty = Robolectric.buildActivity(PluginListActivity.class).setup().get();
		// Waiting for a count of zero would pass before any answer came, so the test sleeps and
		// drains the looper before checking the empty list.
		Thread.sleep(1000);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getAdapter().getCount());

		// Model 3 is bound with no device code and the pids "4,1".
		bind(3, null, "4,1");
		PluginListActivity a = Robolectric.buildActivity(PluginListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
		// The names come from the DBManager sync and follow the bound pid order.
		assertEquals("运动", text(lv, 0, R.id.name));
		assertEquals("血压", text(lv, 1, R.id.name));
		lv.performItemClick(null, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// A plugin page opens with where 2 and its own detail url.
		assertEquals(2, i.getIntExtra("where", -1));
		assertEquals(VENDOR + "h/bp/detail/", i.getStringExtra("url"));
	}
}
