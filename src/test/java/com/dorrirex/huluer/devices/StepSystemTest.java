/*
 * Robolectric tests for StepSystemActivity, which loads a bundled HTML page into a WebView and
 * calls javascript:start() or javascript:stop() on it depending on step data from a Bluetooth LE
 * insole. gattServer builds a fake GATT service that a shadowed device exposes on connection, and
 * stepsDriveThePage follows one path through it: page load, LE scan, connection, notification
 * enabling, then a characteristic change. loaded builds the activity and fires onPageFinished a
 * chosen number of times. The other two tests use it to check the Bluetooth-off request and the
 * release of the receiver, service and timer on destroy. After each simulated event the main
 * looper is idled, so that work the activity posted has run before the next assertion.
 */
package com.dorrirex.huluer.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.activity.StepSystemActivity;
import com.dorrirex.huluer.bluetooth.BluetoothService;
import com.dorrirex.huluer.bluetooth.UUIDS;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StepSystemTest extends DevicesBase {

	/** A GATT server with one service holding characteristic uuid (notify + write, with its CCC descriptor). */
	static BluetoothGattCharacteristic gattServer(BluetoothDevice d, String service, String uuid) {
		final BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// The characteristic carries a descriptor so the app has a target for the
		// notification-enable value that stepsDriveThePage checks after connecting.
		c.addDescriptor(new BluetoothGattDescriptor(UUIDS.UUIDD, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		// The interceptor runs when the app calls connectGatt on this device and adds the service
		// to that connection, so service discovery finds it; without it the connection would
		// expose no services.
		shadowOf(d).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(s));
		// The characteristic is returned so a test can set its value and hand it to the GATT
		// callback as a notification.
		return c;
	}

	/** Job 6: page loads, the Digitsole insole is found, connected, notified on its step characteristic; data -> start(), none -> stop(). */
	@Test
	public void stepsDriveThePage() throws Exception {
		BluetoothAdapter adapter = bluetooth();
		// Two devices are advertised, but only the one named Digitsole should get a GATT
		// connection, as the counts after the scan check.
		BluetoothDevice other = device(adapter, "11:22:33:44:55:66", "Other");
		BluetoothDevice sole = device(adapter, "AA:BB:CC:DD:EE:01", "Digitsole");
		BluetoothGattCharacteristic steps = gattServer(sole, "99dd0000-a80c-4f94-be5d-c66b9fba40cf", "99dd0008-a80c-4f94-be5d-c66b9fba40cf");
		serve(BluetoothService.class);

		StepSystemActivity a = Robolectric.buildActivity(StepSystemActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric does not run the page, so the test fires onPageFinished itself to let the
		// activity react to a finished load.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
		ShadowLooper.idleMainLooper();
		// With no step data yet, the page is told stop().
		assertEquals("javascript:stop()", shadowOf(web).getLastLoadedUrl());

		// getSingleLeScanCallback fails unless exactly one LE scan is running.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(other, -60, new byte[] { 2, 1, 6 });
		scan.onLeScan(sole, -50, new byte[] { 2, 1, 6 });
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(sole).getBluetoothGatts().size());
		assertEquals(0, shadowOf(other).getBluetoothGatts().size());

		// Reporting the connection lets the activity discover the intercepted service and enable
		// notifications on the step characteristic.
		shadowOf(sole).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		ShadowLooper.idleMainLooper();
		BluetoothGatt gatt = shadowOf(sole).getBluetoothGatts().get(0);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

		steps.setValue(new byte[] { 1, 2 });
		// A notification is delivered by calling the app's own GATT callback with the
		// characteristic that now holds the bytes.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, steps);
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:start()", shadowOf(web).getLastLoadedUrl());
		// 1200 ms with no further notification is long enough for the activity to fall back to
		// stop().
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertEquals("javascript:stop()", shadowOf(web).getLastLoadedUrl());
	}

	/** A StepSystemActivity whose page has loaded (times over). */
	static ActivityController<StepSystemActivity> loaded(int times) {
		ActivityController<StepSystemActivity> c = Robolectric.buildActivity(StepSystemActivity.class).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webview);
		for (int i = 0; i < times; i++)
			shadowOf(web).getWebViewClient().onPageFinished(web, null);
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Look at: without BLE the page still runs; with Bluetooth off the scan starts once the user has switched it on. */
	@Test
	public void scanWaitsForBluetooth() throws Exception {
		// This activity is built before bluetooth() runs, covering the case in the doc comment
		// where there is no BLE and the page still gets stop().
		assertEquals("javascript:stop()", shadowOf((WebView) loaded(1).get().findViewById(R.id.webview)).getLastLoadedUrl());
		BluetoothAdapter adapter = bluetooth();
		shadowOf(adapter).setEnabled(false);
		// With the adapter off and background BLE scanning unavailable, the activity has to ask
		// the user to switch Bluetooth on.
		shadowOf(adapter).setBleScanAlwaysAvailable(false);
		StepSystemActivity a = loaded(1).get();
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// No scan may start while the enable request is unanswered.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The adapter is switched on before RESULT_OK is delivered, as it would be after the user
		// agreed, so the activity can start its scan from the result.
		shadowOf(adapter).setEnabled(true);
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	/** Look at: a page loaded twice runs one stop() loop; leaving the screen unregisters the receiver, unbinds the service and ends the loop. */
	@Test
	public void leavingReleasesTheScreen() throws Exception {
		BluetoothAdapter adapter = bluetooth();
		BluetoothDevice sole = device(adapter, "AA:BB:CC:DD:EE:01", "Digitsole");
		serve(BluetoothService.class);
		// The page is reported loaded twice, and the pending-task check at the end shows that no
		// repeating task survives destroy.
		ActivityController<StepSystemActivity> c = loaded(2);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(sole, -50, new byte[] { 2, 1, 6 });
		ShadowLooper.idleMainLooper();
		// The broadcast uses the bare action string the activity's receiver listens for, feeding
		// it data without any GATT traffic.
		Intent data = new Intent("ACTION_DATA_AVAILABLE");
		c.get().sendBroadcast(data);
		// Within 500 ms of the data the page still shows start().
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("javascript:start()", shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadedUrl());
		c.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(data));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// After 10 s of idling, a main-looper next task time of Duration.ZERO means nothing is
		// left scheduled, so the stop() loop ended with the activity.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
