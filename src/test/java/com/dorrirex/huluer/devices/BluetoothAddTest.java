package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.dorrirex.huluer.activity.AddActivity;
import com.dorrirex.huluer.activity.BluetooothActivity;
import com.dorrirex.huluer.bluetooth.BluetoothService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BluetoothAddTest extends DevicesBase {
	BluetoothAdapter adapter;
	BluetoothActivityRun run;

	/** A BluetooothActivity for the band model (type 3) with its page loaded. */
	class BluetoothActivityRun {
		BluetooothActivity a;
		WebView web;

		BluetoothActivityRun() throws Exception {
			Intent i = AddTest.model(BluetooothActivity.class, 3, "4", "1").putExtra("url", VENDOR + "js/bandcheck.js");
			a = Robolectric.buildActivity(BluetooothActivity.class, i).setup().get();
			web = ReflectionHelpers.getField(a, "webView");
			shadowOf(web).getWebViewClient().onPageFinished(web, null);
		}

		/** The device is scanned while the main thread is busy for a few timer ticks; waits until the page is asked about it. */
		void scan(final BluetoothDevice d) throws Exception {
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(d, -50, new byte[] { 2, 1, 6 });
			Thread.sleep(350);
			assertTrue(waitFor(() -> page(web).scripts.contains("javascript:bandcheck.checkPeri(\"" + d.getName() + "\",\"" + d.getAddress() + "\",\"020106\")")));
		}
	}

	/** Job 7: the check script is downloaded; the page's "0" drops a device, "1" connects it and a matching service goes on to the add screen. */
	@Test
	public void pageChoosesTheDevice() throws Exception {
		adapter = bluetooth();
		BluetoothDevice other = device(adapter, "11:22:33:44:55:66", "Other");
		BluetoothDevice band = device(adapter, "AA:BB:CC:DD:EE:02", "HL-BD3");
		StepSystemTest.gattServer(band, "0000fff0-0000-1000-8000-00805f9b34fb", "0000fff4-0000-1000-8000-00805f9b34fb");
		serve(BluetoothService.class);
		run = new BluetoothActivityRun();
		final File js = new File(Environment.getExternalStorageDirectory(), "MyDownload/bandcheck.js");
		assertTrue(waitFor(() -> js.length() > 0));
		assertEquals(post(VENDOR + "js/bandcheck.js"), new String(Files.readAllBytes(js.toPath()), "UTF-8"));

		run.scan(other);
		answer(run.web, "checkPeri(\"Other\"", "0");
		Thread.sleep(400);
		assertEquals(1, page(run.web).scripts.size());
		assertEquals(0, shadowOf(other).getBluetoothGatts().size());

		run.scan(band);
		answer(run.web, "checkPeri(\"HL-BD3\"", "1");
		assertEquals(1, shadowOf(band).getBluetoothGatts().size());
		shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		assertTrue(waitFor(() -> page(run.web).scripts.size() == 3));
		assertEquals("javascript:bandcheck.checkService(\"AA:BB:CC:DD:EE:02\",\"0000fff0-0000-1000-8000-00805f9b34fb\")", page(run.web).scripts.get(2));
		answer(run.web, "checkService", "1");
		assertEquals(AddActivity.class.getName(), shadowOf(run.a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(run.a.isFinishing());
	}

	/** Look at: the page's "2" before any service is bound goes straight on to the add screen with the model's pids. */
	@Test
	public void answerTwoBeforeBinding() throws Exception {
		adapter = bluetooth();
		run = new BluetoothActivityRun();
		run.scan(device(adapter, "AA:BB:CC:DD:EE:03", "HL-BD3"));
		answer(run.web, "checkPeri", "2");
		Intent i = shadowOf(run.a).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("4", "1"), i.getStringArrayListExtra("pids"));
		assertEquals(3, i.getIntExtra("mid", -1));
		assertEquals("蓝牙手环", i.getStringExtra("name"));
		assertTrue(run.a.isFinishing());
	}

	/** Look at: a phone without BLE says so (no crash, also when the page stops the scan); the page's second openBluetooth leaves one scan, which stopBluetoothScan ends. */
	@Test
	public void pageOpensAndStopsTheScan() throws Exception {
		run = new BluetoothActivityRun();
		WebBridgeTest.call(shadowOf(run.web).getJavascriptInterface("HuluNative"), "stopBluetoothScan");
		assertEquals("您的手机不支持低功耗蓝牙", ShadowToast.getTextOfLatestToast());
		adapter = bluetooth();
		run = new BluetoothActivityRun();
		Object bridge = shadowOf(run.web).getJavascriptInterface("HuluNative");
		WebBridgeTest.call(bridge, "openBluetooth", "bandcheck.js");
		WebBridgeTest.call(bridge, "stopBluetoothScan");
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
