/*
 * Checks that the model list shows the server's three models and that tapping each row starts the
 * right screen with the model's extras. Row 0 starts AddActivity, row 1 CaptureActivity and row 2
 * BluetooothActivity with the check-script url. Once the account's getCo() is blank, row 0 starts
 * SetIdActivity instead.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.AddActivity;
import com.dorrirex.huluer.activity.BluetooothActivity;
import com.dorrirex.huluer.activity.CaptureActivity;
import com.dorrirex.huluer.activity.DeviceListActivity;
import com.dorrirex.huluer.activity.SetIdActivity;
import com.dorrirex.huluer.entity.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceListTest extends DevicesBase {

	/** Job 1: the server's models are listed, and each type opens its own add screen with the model's extras. */
	@Test
	public void modelsOpenTheirAddScreens() throws Exception {
		loggedIn("dev" + System.nanoTime(), "x");
		// A fresh User with a non-blank setCo value is put in place so the first row is allowed to
		// reach AddActivity.
		HuluApplication.user = new User();
		HuluApplication.user.setCo("440301199001011234");
		DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		// The server is expected to return three models, one for each kind of add screen.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3));

		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("1"), i.getStringArrayListExtra("pids"));
		assertEquals(1, i.getIntExtra("mid", -1));
		assertEquals("电子血压计", i.getStringExtra("name"));
		assertEquals("葫芦健康", i.getStringExtra("company"));

		lv.performItemClick(null, 1, 1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("2"), i.getStringArrayListExtra("pids"));
		assertEquals(2, i.getIntExtra("mid", -1));

		lv.performItemClick(null, 2, 2);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetooothActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("4", "1"), i.getStringArrayListExtra("pids"));
		assertEquals(3, i.getIntExtra("mid", -1));
		// Only the Bluetooth model also carries the url of its check script.
		assertEquals(VENDOR + "js/bandcheck.js", i.getStringExtra("url"));

		// Blanking the same field sends the first row to SetIdActivity instead of AddActivity.
		HuluApplication.user.setCo("");
		lv.performItemClick(null, 0, 0);
		assertEquals(SetIdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
