package com.dorrirex.huluer.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.Manifest;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.activity.RemoteActivity;
import com.dorrirex.huluer.entity.User;

public class RemoteRulesTest extends TestBase {
	String ac = "rules" + System.nanoTime();

	@Before
	public void phone() throws Exception {
		HuluApplication.userid = RemoteTest.post("regist.php", "a", ac, "p", "pw").getInt("id");
		HuluApplication.user = new User();
		HuluApplication.user.setAc(ac);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000077");
	}

	/** The remote screen once the poll brought n devices: rest time, centre/bottom counts, selection, side/centre images. */
	String open(int n) throws Exception {
		ActivityController<RemoteActivity> r = Robolectric.buildActivity(RemoteActivity.class).setup();
		RemoteActivity a = r.get();
		AdapterView<?> c = a.findViewById(R.id.centerlv), b = a.findViewById(R.id.bottomlv);
		RemoteTest.waitFor(() -> !RemoteTest.text(a, R.id.resttime).isEmpty() && c.getAdapter().getCount() + b.getAdapter().getCount() == n);
		String s = RemoteTest.text(a, R.id.resttime) + " " + c.getAdapter().getCount() + "/" + b.getAdapter().getCount() + " " + RemoteTest.text(a, R.id.center_text);
		for (int id : new int[] { R.id.left_image, R.id.center_image, R.id.right_image })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		r.pause().stop().destroy();
		return s;
	}

	@Test
	public void restTimeAndCarouselRules() throws Exception {
		int left = 7200;
		Object[][] cases = { { 93780, "02:03" }, { 9900, "02:45" }, { 43500, "12:05" }, { 55800, "15:30" } };
		for (Object[] c : cases) {
			RemoteTest.post("remote/updateUseTime.php", "u", "" + HuluApplication.userid, "t", "" + (left - (Integer) c[0]));
			left = (Integer) c[0];
			assertEquals(c[1], open(0).substring(0, 5));
		}
		// offline only: no computer to show; then one online computer among a pad and an unknown state
		String[][] devices = { { "pc-off", "2", "1" }, { "pc-a", "1", "1" }, { "pad", "1", "2" }, { "pc-odd", "3", "1" } };
		for (String[] d : devices) {
			RemoteTest.post("remote/updateP2PTime.php", "uid", "" + HuluApplication.userid, "ac", ac, "did", d[0], "port", "5900",
					"sta", d[1], "name", d[0], "type", d[2]);
			if (d[0].equals("pc-off"))
				assertEquals("15:30 0/1 ---", open(1));
		}
		assertEquals("15:30 1/1 pc-a-+-", open(2));
	}
}
