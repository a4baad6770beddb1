package com.dorrirex.huluer.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.TestBase;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.https.PluginNameHttp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Host part of the device tests: a fresh account on the backend stand-in, the plugin sync, the phone's Bluetooth. */
@Config(shadows = DevicesBase.PageWebView.class)
public abstract class DevicesBase extends TestBase {

	/** The page side of a WebView: every evaluateJavascript call, answered by the test as the page would. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		final List<String> scripts = new ArrayList<>();
		final List<ValueCallback<String>> callbacks = new ArrayList<>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			super.evaluateJavascript(script, callback);
			scripts.add(script);
			callbacks.add(callback);
		}
	}

	static PageWebView page(WebView w) {
		return (PageWebView) Shadow.extract(w);
	}

	/** Answers the last script that contains call with value, as the page's JavaScript would return it. */
	static void answer(WebView w, String call, String value) {
		PageWebView p = page(w);
		for (int i = p.scripts.size() - 1; i >= 0; i--) {
			if (p.scripts.get(i).contains(call)) {
				p.callbacks.get(i).onReceiveValue("\"" + value + "\"");
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("page never asked " + call + " in " + p.scripts);
	}

	/** Binds model mid (with device code did, or none) to the logged-in account. */
	static void bind(int mid, String did, String pids) throws Exception {
		post(VENDOR + "addPlugin.php?u=" + HuluApplication.userid + "&mid=" + mid + "&pids=" + pids + (did == null ? "" : "&did=" + did));
	}

	/** The plugin-name sync the app runs at start: the server's plugins into DBManager. */
	static void syncPlugins() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.openDatabase();
		for (Plugin p : (List<Plugin>) send(h -> new PluginNameHttp(null, h)).obj)
			db.updatePlugin(p.getId(), p.getNa(), p.getIc(), p.getImg(), p.getDes(), p.getMurl(), p.getDurl(), p.getTm(), p.getVa());
	}

	/** A phone with Bluetooth LE switched on; returns its adapter. */
	static BluetoothAdapter bluetooth() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter a = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(a).setEnabled(true);
		return a;
	}

	static BluetoothDevice device(BluetoothAdapter a, String address, String name) {
		shadowOf(a.getRemoteDevice(address)).setName(name);
		return a.getRemoteDevice(address);
	}

	/** Lets bindService(cls) reach a real instance of the service, as the system would; returns it. */
	static <T extends Service> T serve(Class<T> cls) {
		T s = Robolectric.buildService(cls).create().get();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(i,
				new ComponentName(RuntimeEnvironment.getApplication(), cls), s.onBind(i));
		return s;
	}
}
