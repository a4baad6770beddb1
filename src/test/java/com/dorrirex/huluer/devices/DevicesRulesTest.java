/*
 * Covers three rules of the device code. A failed request comes back as message 102.
 * BluetooothActivity asks the page about each scanned device once, in order. The step system's
 * scan stops after 10 seconds, and a dropped insole link is reconnected on the same GATT object.
 * Devices and GATT servers come from the shared Bluetooth helpers, and BluetoothService is served
 * so the step activity can bind to it.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.os.Message;
import android.webkit.WebView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.*;
import com.dorrirex.huluer.bluetooth.BluetoothService;
import com.dorrirex.huluer.https.GetModelsHttp;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class DevicesRulesTest extends DevicesBase {

	/** InterfaceBase (through GetModelsHttp): an unknown host, the stand-in's 404 and a body that is not JSON each reach the caller as 102. */
	@Test
	public void failedRequestsAnswer102() throws Exception {
		// Three failure kinds: a host that does not resolve, a page the server lacks, and a reply
		// that exists but is not JSON.
		for (String url : new String[] { "http://no-such-host.example/getModels.php", VENDOR + "noSuchPage.php", VENDOR + "js/bandcheck.js" }) {
			Message m = send(h -> {
				GetModelsHttp g = new GetModelsHttp(null, h);
				// The host url is replaced after construction, so the same request class is sent
				// to each failing address.
				g.setHostUrl(url);
				return g;
			});
			// The url is the assertion message, so a failure names the case that broke.
			assertEquals(url, 102, m.what);
		}
	}

	/** BluetooothActivity's scan queue: a device scanned twice is offered once, and after "0" the next device comes with its own record and escaped name. */
	@Test
	public void scanQueueOffersEachDeviceOnce() throws Exception {
		BluetoothAdapter adapter = bluetooth();
		BluetoothDevice a = device(adapter, "AA:BB:CC:DD:EE:05", "HL-BD3"), b = device(adapter, "AA:BB:CC:DD:EE:06", "Band \"2\"");
		BluetooothActivity act = Robolectric.buildActivity(BluetooothActivity.class,
				AddTest.model(BluetooothActivity.class, 3, "4").putExtra("url", VENDOR + "js/bandcheck.js")).setup().get();
		final WebView web = ReflectionHelpers.getField(act, "webView");
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// Device a is scanned twice with different signal strengths before b, and all three scans
		// happen before the page has finished loading.
		scan.onLeScan(a, -50, new byte[] { 2, 1, 6 });
		scan.onLeScan(a, -40, new byte[] { 2, 1, 6 });
		scan.onLeScan(b, -60, new byte[] { 2, 1, 5 });
		// The page is reported finished only now, so the queued devices must be offered then.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertTrue(waitFor(() -> page(web).scripts.size() > 0));
		// Only one checkPeri for a is expected; the scan record {2, 1, 6} is sent as the hex text
		// "020106".
		assertEquals("javascript:bandcheck.checkPeri(\"HL-BD3\",\"AA:BB:CC:DD:EE:05\",\"020106\")", page(web).scripts.get(0));
		final int n = page(web).scripts.size();
		// Answering "0" for a lets the queue move on; the next script is b's, with its quotes
		// escaped and its record written as "020105".
		answer(web, "EE:05", "0");
		assertTrue(waitFor(() -> page(web).scripts.size() > n));
		assertEquals("javascript:bandcheck.checkPeri(\"Band \\\"2\\\"\",\"AA:BB:CC:DD:EE:06\",\"020105\")", page(web).scripts.get(n));
	}

	/** Step system: the scan stops after 10 s; when the insole's link drops, BluetoothService reconnects the same GATT. */
	@Test
	public void stepScanTimesOutAndLinkReconnects() throws Exception {
		BluetoothAdapter adapter = bluetooth();
		BluetoothDevice sole = device(adapter, "AA:BB:CC:DD:EE:07", "Digitsole");
		StepSystemTest.gattServer(sole, "99dd0000-a80c-4f94-be5d-c66b9fba40cf", "99dd0008-a80c-4f94-be5d-c66b9fba40cf");
		serve(BluetoothService.class);
		StepSystemActivity a = Robolectric.buildActivity(StepSystemActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		ShadowLooper.idleMainLooper();
		// The callback is kept before the timeout, because the scan removes it when it stops.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// Advancing the main looper by 10 seconds must end the scan and leave no callbacks.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// A result through the kept callback still leads to a GATT connection to the insole.
		scan.onLeScan(sole, -50, new byte[] { 2, 1, 6 });
		ShadowLooper.idleMainLooper();
		List<BluetoothGatt> gatts = shadowOf(sole).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(0);
		shadowOf(sole).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(gatt).isConnected());
		// After the link drops, the same GATT is connected again and no second one is made, so the
		// service reconnects it rather than opening a new one.
		shadowOf(sole).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(gatt).isConnected());
		assertEquals(1, gatts.size());
	}
}
