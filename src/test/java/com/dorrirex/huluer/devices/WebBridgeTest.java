/*
 * Robolectric tests for the JavaScript bridge that WebViewActivity registers under the name
 * HuluNative for a vendor device page. call invokes a bridge method by reflection with string
 * arguments, and open starts the activity on the sole's page and returns its WebView.
 * pageDrivesTheDevice runs the whole handshake. openBluetooth scans, and each found device is
 * offered to the page's script as a javascript: call. The test replies to each check with answer,
 * which decides whether to connect and accept the service and characteristics. After that,
 * notifications reach the page as Base64 and commands from the page are written as decoded bytes.
 * pageDeclinesADevice shows that a device the page answers "0" for is never connected.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.WebViewActivity;
import com.dorrirex.huluer.bluetooth.MyBluetoothService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class WebBridgeTest extends DevicesBase {

	static void call(Object bridge, String method, String... args) {
		// Each argument is typed as String.class, so reflection looks for a method taking exactly
		// that many String parameters.
		ClassParameter<?>[] ps = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++)
			ps[i] = ClassParameter.from(String.class, args[i]);
		ReflectionHelpers.callInstanceMethod(bridge, method, ps);
	}

	/** A WebViewActivity on the sole's device page; returns its WebView. */
	static WebView open() {
		// The url extra points the activity at the device page under VENDOR, and the where extra
		// is passed as the activity expects it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("where", 2)
				.putExtra("url", VENDOR + "h/dev/d_sole/");
		return (WebView) Robolectric.buildActivity(WebViewActivity.class, i).setup().get().findViewById(R.id.webview);
	}

	/** Job 8: the page's HuluNative bridge scans, connects through MyBluetoothService, gets notifications and writes commands. */
	@Test
	public void pageDrivesTheDevice() throws Exception {
		String uuid = "0000fff4-0000-1000-8000-00805f9b34fb", addr = "AA:BB:CC:DD:EE:04";
		BluetoothAdapter adapter = bluetooth();
		BluetoothDevice band = device(adapter, addr, "HL-BD3");
		BluetoothGattCharacteristic c = StepSystemTest.gattServer(band, "0000fff0-0000-1000-8000-00805f9b34fb", uuid);
		serve(MyBluetoothService.class);
		final WebView web = open();
		// The bridge object is fetched from the WebView shadow by its registered name, so the test
		// calls the same object the page would.
		Object bridge = shadowOf(web).getJavascriptInterface("HuluNative");

		// The argument names the script object that receives callbacks, which is why every later
		// script starts with bandcheck.
		call(bridge, "openBluetooth", "bandcheck.js");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -50, new byte[] { 2, 1, 6 });
		// The scan callback reaches the page as checkPeri with the name, the address and the scan
		// record in hex, where bytes 2, 1, 6 become "020106". waitFor is needed because the script
		// arrives asynchronously.
		assertTrue(waitFor(() -> page(web).scripts.contains("javascript:bandcheck.checkPeri(\"HL-BD3\",\"" + addr + "\",\"020106\")")));
		// Answering "1" makes the activity connect, so exactly one GATT exists for the band
		// afterwards.
		answer(web, "checkPeri", "1");
		assertEquals(1, shadowOf(band).getBluetoothGatts().size());
		BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);

		shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		assertTrue(waitFor(() -> page(web).scripts.size() == 2));
		// The connection produces the second script, which asks the page to accept the discovered
		// service.
		assertEquals("javascript:bandcheck.checkService(\"" + addr + "\",\"0000fff0-0000-1000-8000-00805f9b34fb\")", page(web).scripts.get(1));
		answer(web, "checkService", "1");
		assertEquals("javascript:bandcheck.checkReadCharacter(\"" + uuid + "\",\"" + addr + "\")", page(web).scripts.get(2));
		answer(web, "checkReadCharacter", "1");
		// checkWriteCharacter is answered without checking its script text, just to finish the
		// handshake.
		answer(web, "checkWriteCharacter", "1");

		// The address is passed in lower case and notifications are still enabled on the band's
		// GATT, so the bridge matches addresses without regard to case.
		call(bridge, "openNotifyValue", uuid, addr.toLowerCase());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		c.setValue(new byte[] { 1, 2, 3 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		assertTrue(waitFor(() -> page(web).scripts.size() == 5));
		// The fifth script carries the notified bytes 1, 2, 3 as Base64 "AQID", followed by the
		// address and the characteristic UUID.
		assertEquals("javascript:bandcheck.notifyValue(\"AQID\",\"" + addr + "\",\"" + uuid + "\")", page(web).scripts.get(4));

		// The command is Base64: "BAU=" decodes to bytes 4, 5, which must be the last bytes
		// written to the GATT.
		call(bridge, "sendBTCommand", "BAU=", uuid, addr);
		assertArrayEquals(new byte[] { 4, 5 }, shadowOf(gatt).getLatestWrittenBytes());
		call(bridge, "closeBluetooth");
		assertFalse(shadowOf(gatt).isConnected());
	}

	/** Look at: the page's alert is answered; a second openBluetooth keeps one scan; a device the page declined is not connected when the service binds for another. */
	@Test
	public void pageDeclinesADevice() throws Exception {
		BluetoothAdapter adapter = bluetooth();
		BluetoothDevice other = device(adapter, "11:22:33:44:55:66", "Other"), band = device(adapter, "AA:BB:CC:DD:EE:04", "HL-BD3");
		serve(MyBluetoothService.class);
		final WebView web = open();
		final boolean[] done = { false };
		// The alert handler must return true and complete the JsResult, which sets done through
		// the result's receiver.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, null, "hi", new JsResult(r -> done[0] = true)));
		assertTrue(done[0]);
		Object bridge = shadowOf(web).getJavascriptInterface("HuluNative");
		call(bridge, "openBluetooth", "bandcheck.js");
		// A second openBluetooth must not start a second scan; getSingleLeScanCallback fails if
		// two are registered.
		call(bridge, "openBluetooth", "bandcheck.js");
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(other, -60, new byte[] { 2, 1, 6 });
		assertTrue(waitFor(() -> page(web).scripts.size() == 1));
		// Each reply is matched by the start of its checkPeri script, so the page can decline one
		// device and accept the other.
		answer(web, "checkPeri(\"Other\"", "0");
		scan.onLeScan(band, -50, new byte[] { 2, 1, 6 });
		assertTrue(waitFor(() -> page(web).scripts.toString().contains("HL-BD3")));
		answer(web, "checkPeri(\"HL-BD3\"", "1");
		assertEquals(1, shadowOf(band).getBluetoothGatts().size());
		assertEquals(0, shadowOf(other).getBluetoothGatts().size());
	}
}
