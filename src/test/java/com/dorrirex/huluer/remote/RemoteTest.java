package com.dorrirex.huluer.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.VncCanvasActivity;
import com.dorrirex.huluer.activity.DeviceNameActivty;
import com.dorrirex.huluer.activity.RemoteActivity;
import com.dorrirex.huluer.activity.RemoteSettingActivity;
import com.dorrirex.huluer.p2p.P2PTest;
import com.brimenex.p2p.P2PClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class RemoteTest extends TestBase {
	/**
	 * The phone's device id; the app registers the phone under it, which is how the device-name
	 * test finds the phone's entry in the server's list.
	 */
	static final String PHONE = "860000000000042";
	/**
	 * Account name of this test's fresh login; updateP2PTime.php answers z 0 when ac names no
	 * account.
	 */
	String ac;
	/**
	 * Kept so close() can tear down the activity openRemote built; tests that build their own
	 * controllers destroy those themselves.
	 */
	ActivityController<RemoteActivity> remote;

	/** A remote computer on this machine: registers through the server and greets with RFB. */
	class Pc {
		final ServerSocket ss;

		/**
		 * Binds an ephemeral loopback port and accepts exactly one connection: it sends the
		 * greeting, reads one byte, then closes when the try block ends.
		 */
		Pc() throws Exception {
			ss = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					s.getOutputStream().write("RFB 003.008\n".getBytes());
					// The viewer's first byte ends the session;
					// startFreesItsSocketsWhenAnEndCloses relies on this hang-up.
					s.getInputStream().read();
				} catch (Exception e) {
				}
			}).start();
		}

		/**
		 * Registers this computer with the given status (1 online, 2 offline, as the tests use
		 * them) and returns the server's whole device list for the account, the phone included.
		 */
		JSONArray register(String did, String name, int sta) throws Exception {
			return new JSONObject(post(VENDOR + "remote/updateP2PTime.php", "uid", "" + HuluApplication.userid, "ac", ac, "did", did,
					"port", "" + ss.getLocalPort(), "sta", "" + sta, "name", name, "type", "1")).getJSONArray("ar");
		}
	}

	@Before
	public void phone() throws Exception {
		// A unique name per run keeps devices from earlier tests out of this test's lists, since
		// the server keeps devices in memory by account name.
		ac = loggedIn("remote" + System.nanoTime(), "pw").getAc();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Reading the device id needs READ_PHONE_STATE, hence the grant first.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(PHONE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
	}

	@After
	public void close() {
		if (remote != null)
			remote.pause().stop().destroy();
	}

	RemoteActivity openRemote() throws Exception {
		remote = Robolectric.buildActivity(RemoteActivity.class).setup();
		RemoteActivity a = remote.get();
		// Both texts fill only once the first poll and rest-time answers arrive, so later
		// assertions see a loaded screen.
		assertTrue(waitFor(() -> !text(a, R.id.resttime).isEmpty() && !text(a, R.id.center_text).isEmpty()));
		return a;
	}

	/**
	 * Sends down, move and up along y 300, 10 ms apart; from greater than to is a right-to-left
	 * swipe, which moves the selection forward.
	 */
	static void fling(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 300, 0));
	}

	@Test
	public void remoteScreenShowsRestTimeAndDevices() throws Exception {
		new Pc().register("pc-off", "卧室电脑", 2);
		new Pc().register("pc-a", "书房电脑", 1);
		new Pc().register("pc-b", "客厅电脑", 1);
		RemoteActivity a = openRemote();
		// t=0 reads the remaining seconds without using any. For example l=5400 gives 01:30, and
		// since hours wrap at 24, 90000 s shows 01:00.
		int l = new JSONObject(post(VENDOR + "remote/updateUseTime.php", "u", "" + HuluApplication.userid, "t", "0")).getInt("l");
		assertEquals(String.format("%02d:%02d", l / 3600 % 24, l % 3600 / 60), text(a, R.id.resttime));
		// The first online device in registration order is selected; pc-off, though registered
		// first, is offline and goes to the bottom list.
		assertEquals("书房电脑", text(a, R.id.center_text));
		// the phone registered itself (type 3) and is left out of the carousel
		AdapterView<?> center = a.findViewById(R.id.centerlv), bottom = a.findViewById(R.id.bottomlv);
		assertEquals(2, center.getAdapter().getCount());
		assertEquals(1, bottom.getAdapter().getCount());
		assertEquals("卧室电脑", ((TextView) bottom.getAdapter().getView(0, null, bottom).findViewById(R.id.name)).getText());
		// With the first of two devices selected, only the right arrow shows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_image).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.left_image).getVisibility());
	}

	@Test
	public void swipesMoveTheSelectionAndStopAtTheEnds() throws Exception {
		new Pc().register("pc-1", "一号", 1);
		new Pc().register("pc-2", "二号", 1);
		new Pc().register("pc-3", "三号", 1);
		RemoteActivity a = openRemote();
		View rl = a.findViewById(R.id.center_rl), left = a.findViewById(R.id.left_image), right = a.findViewById(R.id.right_image);
		String[] seen = new String[5];
		// Three forward swipes and then two back; the third forward swipe stays on 三号, the last
		// device, and the arrows show which directions remain.
		float[][] swipes = { { 600, 200 }, { 600, 200 }, { 600, 200 }, { 200, 600 }, { 200, 600 } };
		for (int i = 0; i < swipes.length; i++) {
			fling(rl, swipes[i][0], swipes[i][1]);
			seen[i] = text(a, R.id.center_text) + (left.getVisibility() == View.VISIBLE ? "<" : "") + (right.getVisibility() == View.VISIBLE ? ">" : "");
		}
		assertArrayEquals(new String[] { "二号<>", "三号<", "三号<", "二号<>", "一号>" }, seen);
		// A back swipe at the first device leaves the selection there.
		fling(rl, 200, 600);
		assertEquals("一号", text(a, R.id.center_text));
		// 三号 goes offline while shown: the next poll selects the first device again
		fling(rl, 600, 200);
		fling(rl, 600, 200);
		new Pc().register("pc-3", "三号", 2);
		// The poll is run by hand through the private timerTask field instead of waiting for the
		// timer; its update reaches the list asynchronously, hence the wait.
		java.lang.reflect.Field poll = RemoteActivity.class.getDeclaredField("timerTask");
		poll.setAccessible(true);
		((Runnable) poll.get(a)).run();
		assertTrue(waitFor(() -> ((AdapterView<?>) a.findViewById(R.id.centerlv)).getAdapter().getCount() == 2));
		// Losing the shown device resets the selection to the first, and swipes carry on from
		// there.
		assertEquals("一号", text(a, R.id.center_text));
		fling(rl, 600, 200);
		assertEquals("二号", text(a, R.id.center_text));
	}

	@Test
	public void startReachesTheRemoteDeviceThroughTheProxy() throws Exception {
		// user_info holds this account's name and password for the start path.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("name", ac).putString("pwd", "pw").commit();
		Pc pc = new Pc();
		pc.register("pc-vnc", "工作电脑", 1);
		RemoteActivity a = openRemote();
		a.findViewById(R.id.start).performClick();
		// The real-time sleep gives background work time to run; the main looper then runs 200 ms
		// of posted tasks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(VncCanvasActivity.class.getName(), viewer.getComponent().getClassName());
		VncCanvasActivity v = Robolectric.buildActivity(VncCanvasActivity.class, viewer).setup().get();
		assertTrue(waitFor(() -> !text(v, R.id.vnc_canvas).isEmpty()));
		// The canvas shows the Pc's greeting without its newline, which proves the bytes passed
		// through the proxy.
		assertEquals("RFB 003.008", text(v, R.id.vnc_canvas));
		// back returns a result, and RemoteActivity frees the viewer's port for the next start
		v.onBackPressed();
		shadowOf(a).receiveResult(viewer, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		// Binding 43215 throws while RemoteActivity still holds it, so this line fails the test
		// unless handling the result freed the port.
		new ServerSocket(43215).close();
	}

	@Test
	public void startFreesItsSocketsWhenAnEndCloses() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("name", ac).putString("pwd", "pw").commit();
		new Pc().register("pc-vnc", "工作电脑", 1);
		RemoteActivity a = openRemote();
		a.findViewById(R.id.start).performClick();
		// This test polls for the viewer intent instead of sleeping a fixed time.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
		Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
		// the test is the viewer: the computer hangs up after the viewer's first byte, and the viewer's connection ends too
		try (Socket s = new Socket("127.0.0.1", 43215)) {
			// The read timeout makes a proxy that never closes fail the test instead of hanging
			// it.
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			assertTrue(waitFor(() -> {
				try {
					return in.available() >= 12;
				} catch (IOException e) {
					throw new AssertionError(e);
				}
			}));
			// Twelve bytes are the whole greeting: 11 characters and the newline.
			assertEquals("RFB 003.008\n", new String(in.readNBytes(12)));
			s.getOutputStream().write('R');
			// -1 shows the proxy closed the viewer's end after the computer hung up.
			assertEquals(-1, in.read());
		}
		// a viewer that returns no data frees the port, and so does declining the low-memory prompt
		shadowOf(a).receiveResult(viewer, Activity.RESULT_CANCELED, null);
		new ServerSocket(43215).close();
		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		// With low memory, start asks before opening a viewer.
		shadowOf(a.getSystemService(ActivityManager.class)).setMemoryInfo(low);
		a.findViewById(R.id.start).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// it wants an answer: back would leave the port bound
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		// Declining must release 43215 even though no viewer ran.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the start thread's accept lets go of the port only once it wakes up from the close
		assertTrue(waitFor(() -> {
			try {
				new ServerSocket(43215).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}));
	}

	@Test
	public void deviceNameIsShownAndSentOnTheNextPoll() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A stored name saved under another uid is not shown.
		c.getSharedPreferences("remote", Context.MODE_PRIVATE).edit().putString("name", "别人的").putInt("uid", 1).commit();
		assertEquals("", text(Robolectric.buildActivity(RemoteSettingActivity.class).setup().get(), R.id.name));
		c.getSharedPreferences("remote", Context.MODE_PRIVATE).edit().putString("name", "旧名").putInt("uid", HuluApplication.userid).commit();
		Pc pc = new Pc();
		pc.register("pc-n", "电脑", 1);
		// Opening the remote screen starts the polling that later carries the new name to the
		// server.
		openRemote();
		RemoteSettingActivity s = Robolectric.buildActivity(RemoteSettingActivity.class).setup().get();
		assertEquals("旧名", text(s, R.id.name));
		s.findViewById(R.id.rl).performClick();
		Intent edit = shadowOf(s).getNextStartedActivityForResult().intent;
		DeviceNameActivty d = Robolectric.buildActivity(DeviceNameActivty.class, edit).setup().get();
		EditText et = d.findViewById(R.id.edittext);
		assertEquals("旧名", et.getText().toString());
		// A blank name is refused with a toast, and the screen stays open.
		et.setText(" ");
		d.findViewById(R.id.save).performClick();
		assertEquals(d.getString(R.string.input_devicename), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		et.setText("新名");
		d.findViewById(R.id.save).performClick();
		assertTrue(d.isFinishing());
		shadowOf(s).receiveResult(edit, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("新名", text(s, R.id.name));
		// Each re-registration returns the server's list, so this polls until the phone's entry
		// carries the new name; it is false while that entry is missing or still shows the old
		// name.
		assertTrue(waitFor(() -> {
			try {
				JSONArray ar = pc.register("pc-n", "电脑", 1);
				for (int i = 0; i < ar.length(); i++)
					if (ar.getJSONObject(i).getString("did").equals(PHONE))
						return ar.getJSONObject(i).getString("name").equals("新名");
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
	}

	@Test
	public void p2pTestScreenChecksFieldsAndOpensAProxy() throws Exception {
		ActivityController<P2PTest> ctl = Robolectric.buildActivity(P2PTest.class).setup();
		P2PTest t = ctl.get();
		int[] fields = { R.id.edtTurnServer, R.id.edtTurnPort, R.id.edtUser, R.id.edtPwd, R.id.edtRemoteUser };
		String[] values = { "relay.example", "34780", "u", "pw", "peer" };
		String[] messages = { "服务器地址不能为空!!", "服务器端口不能为空!!", "用户名不能为空!!", "密码不能为空!!", "远程端口不能为空!!" };
		// the remote port is asked for only once a remote user is given
		for (int i = 0; i < fields.length; i++) {
			// messages[4] belongs to the remote port, not to fields[4], so its check waits until
			// after the loop.
			if (i != 4) {
				t.findViewById(R.id.p2p_connect).performClick();
				assertEquals(messages[i] + "\r\n", text(t, R.id.editState));
			}
			((EditText) t.findViewById(fields[i])).setText(values[i]);
		}
		t.findViewById(R.id.p2p_connect).performClick();
		assertEquals(messages[4] + "\r\n", text(t, R.id.editState));
		Pc pc = new Pc();
		((EditText) t.findViewById(R.id.edtRemotePort)).setText("" + pc.ss.getLocalPort());
		t.findViewById(R.id.p2p_connect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String state = text(t, R.id.editState);
		assertTrue(state, state.matches("result=0 listen_port=\\d+\r\n"));
		// The replace keeps only the listen port: from result=0 listen_port=40123 followed by CRLF
		// it leaves 40123.
		try (Socket s = new Socket("127.0.0.1", Integer.parseInt(state.replaceAll("\\D+=\\d+ \\D+=(\\d+)\\s*", "$1")))) {
			assertEquals("RFB 003.008", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		}
		// a second disconnect leaves alone the session that another client got since
		t.findViewById(R.id.p2p_disconnect).performClick();
		// A second client using the same relay credentials, outside the screen.
		P2PClient other = new P2PClient(null);
		other.connect("relay.example", 34780, "u", "pw", "peer");
		int port = other.createTcpProxy(new Pc().ss.getLocalPort());
		// This disconnect must not close the other client's proxy, which is checked by the
		// greeting still arriving through that client's port.
		t.findViewById(R.id.p2p_disconnect).performClick();
		try (Socket s = new Socket("127.0.0.1", port)) {
			assertEquals("RFB 003.008", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		}
		other.disconnect();
		// a relay port that cannot be used gives no session, so no proxy
		((EditText) t.findViewById(R.id.edtTurnPort)).setText("0");
		t.findViewById(R.id.p2p_connect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("result=-1 listen_port=-1\r\n", text(t, R.id.editState));
		ctl.pause().stop().destroy();
	}

	/** The remote screen once the poll brought n devices: rest time, centre/bottom counts, selection, side/centre images. */
	String open(int n) throws Exception {
		// Waits on the combined count because the phone's own entry is in neither list. The result
		// reads, for example, 15:30 1/1 pc-a-+-: rest time, one centre and one bottom device, pc-a
		// selected, and only the centre image visible.
		ActivityController<RemoteActivity> r = Robolectric.buildActivity(RemoteActivity.class).setup();
		RemoteActivity a = r.get();
		AdapterView<?> c = a.findViewById(R.id.centerlv), b = a.findViewById(R.id.bottomlv);
		assertTrue(waitFor(() -> !text(a, R.id.resttime).isEmpty() && c.getAdapter().getCount() + b.getAdapter().getCount() == n));
		String s = text(a, R.id.resttime) + " " + c.getAdapter().getCount() + "/" + b.getAdapter().getCount() + " " + text(a, R.id.center_text);
		for (int id : new int[] { R.id.left_image, R.id.center_image, R.id.right_image })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		r.pause().stop().destroy();
		return s;
	}

	@Test
	public void restTimeAndCarouselRules() throws Exception {
		// Starts from the account's initial remaining time, taken to be 7200 s.
		int left = 7200;
		Object[][] cases = { { 93780, "02:03" }, { 9900, "02:45" }, { 43500, "12:05" }, { 55800, "15:30" } };
		for (Object[] c : cases) {
			// t is the difference to the wanted value, and is negative to add time because the
			// server subtracts it. In the first case 7200-93780 = -86580, which leaves 93780 s,
			// that is 26 h 3 min, shown as 02:03.
			post(VENDOR + "remote/updateUseTime.php", "u", "" + HuluApplication.userid, "t", "" + (left - (Integer) c[0]));
			left = (Integer) c[0];
			assertEquals(c[1], open(0).substring(0, 5));
		}
		// offline only: no computer to show; then one online computer among a pad and an unknown state
		String[][] devices = { { "pc-off", "2", "1" }, { "pc-a", "1", "1" }, { "pad", "1", "2" }, { "pc-odd", "3", "1" } };
		// Rows are did, status and type; pad has type 2 and pc-odd has status 3.
		for (String[] d : devices) {
			post(VENDOR + "remote/updateP2PTime.php", "uid", "" + HuluApplication.userid, "ac", ac, "did", d[0], "port", "5900",
					"sta", d[1], "name", d[0], "type", d[2]);
			if (d[0].equals("pc-off"))
				assertEquals("15:30 0/1 ---", open(1));
		}
		// Only pc-a counts as an online computer: the pad and the status-3 device appear in
		// neither list, so the total is 2 and only the centre image shows.
		assertEquals("15:30 1/1 pc-a-+-", open(2));
	}
}
