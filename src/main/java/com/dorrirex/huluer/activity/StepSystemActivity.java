/*
 * Shows a step page from the app's assets in a WebView and drives it from a Bluetooth LE sensor.
 * When the page finishes loading, message 102 asks for Bluetooth, starts a 10 second scan and
 * starts a 500 ms loop. The first device with the matching name sends message 101, which binds
 * BluetoothService and registers the GATT receiver. The service connection then connects to the
 * saved address, and the receiver turns on notifications for one characteristic once services are
 * found. Each data packet calls the page's start(), and the loop calls stop() when packets cease.
 * The handler, the receiver and the loop all run on the main thread and share dataArrived.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.bluetooth.BluetoothService;

import java.util.List;

/***
 * 当前步伐检测界面
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class StepSystemActivity extends Activity {
	private Context context;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothService mBluetoothService;
	private RelativeLayout back;
	private MyLeScanCallback mLeScanCallback;
	private String mAddress;
	private WebView webView;
	// Set once the service is bound and the receiver registered; onDestroy undoes both only when
	// it is true.
	private boolean bound = false;
	// Token of the 500 ms stop() loop, so that a new page load or onDestroy can remove it.
	private static final Object STOP_LOOP = new Object();
	// Created while the activity is constructed on the main thread, so its messages run there,
	// including the 101 sent from the scan callback.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					Intent intent = new Intent(context, BluetoothService.class);
					bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
					registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
					bound = true;
					break;
				case 102:
					enableBluetooth();
					scanLeDevices();
					// The page starts in the stopped state until the first packet calls start().
					webView.loadUrl("javascript:stop()");
					// Every 500 ms, stop() is called unless data arrived since the last tick.
					// ACTION_DATA_AVAILABLE sets dataArrived, so the page keeps running while packets
					// come at least every 500 ms, and stops 500–1000 ms after the last one. A new
					// page load replaces the loop of the one before.
					handler.removeCallbacksAndMessages(STOP_LOOP);
					handler.postAtTime(new Runnable() {

						@Override
						public void run() {
							if (dataArrived) {
								dataArrived = false;
							} else {
								webView.loadUrl("javascript:stop()");
							}
							// Reposts itself with the same token, so removing STOP_LOOP also
							// removes the next tick.
							handler.postAtTime(this, STOP_LOOP, SystemClock.uptimeMillis() + 500);
						}
					}, STOP_LOOP, SystemClock.uptimeMillis() + 500);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stepsystem);
		context = this;
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// The start() and stop() calls made later through javascript: URLs run functions of this
		// page.
		webView.loadUrl("file:///android_asset/index.html");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs on every finished load, so a reload repeats the Bluetooth setup and restarts
			// the stop loop.
			handler.sendEmptyMessage(102);
		}

	}

	/***
	 * 检测蓝牙是否可用
	 */
	public void enableBluetooth() {
		// The LE scan API used here exists from API 18 (JELLY_BEAN_MR2).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			/**
			 * 判断是手机是否支持低功耗蓝牙
			 */
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (mLeScanCallback == null) {
					mLeScanCallback = new MyLeScanCallback();
				}
				final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothAdapter == null) {
					mBluetoothAdapter = mBluetoothManager.getAdapter();
				}
				// This only launches the enable request. scanLeDevices runs right after, without
				// waiting for the user's answer; onActivityResult scans again once Bluetooth is on.
				if (!mBluetoothAdapter.isEnabled()) {
					// 若蓝牙没有开启，开启蓝牙
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(intent, 1);
				}
			} else {
				Toast.makeText(this, R.string.no_for_ble, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.sdk_low, Toast.LENGTH_LONG).show();
		}
	}

	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// 按名称查找目标设备
			final String name = device.getName();
			// getName can return null for unnamed devices; calling equals on the literal avoids a
			// NullPointerException.
			if ("Digitsole".equals(name)) {
				mAddress = device.getAddress();
				handler.sendEmptyMessage(101);
				// Stopping after the first match keeps mAddress on that device's address.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}

	/***
	 * 扫描低功耗蓝牙设备，10秒后停止
	 */
	public void scanLeDevices() {
		// Without BLE or below API 18 enableBluetooth has said so and there is no adapter.
		if (mBluetoothAdapter == null) {
			return;
		}
		// This Handler is made on the calling thread, the main thread in both callers, so the stop
		// runs there 10,000 ms after the scan starts.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}, 10000);
		/**
		 * 查找蓝牙设备，结果通过回调函数 onLeScan 返回
		 */
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a granted enable request starts a scan; a refusal leaves the page without a device.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			scanLeDevices();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message and the stop loop, so no javascript: call
		// reaches the WebView after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// Unregistering a receiver that was never registered throws, so this waits until message
		// 101 has run.
		if (bound) {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The LocalBinder cast works only because the service is bound within this process.
			mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
			// 初始化蓝牙
			mBluetoothService.initialize();
			// 根据地址连接设备
			if (mAddress != null) {
				mBluetoothService.connect(mAddress);
			}
		}

		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothService = null;
		}
	};

	// Set by each ACTION_DATA_AVAILABLE and cleared by the stop loop; both run on the main thread,
	// so no locking is needed.
	boolean dataArrived = false;
	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The action names are plain strings and must match those added in
			// makeGattUpdateIntentFilter.
			if (action.equals("ACTION_GATT_CONNECTED")) {
				// 连接成功时无需处理
			} else if (action.equals("ACTION_GATT_DISCONNECTED")) {
				// Reconnects to the same address on each disconnect while the service is bound.
				if (mBluetoothService != null && mAddress != null) {
					mBluetoothService.connect(mAddress);
				}
			} else if (action.equals("ACTION_GATT_SERVICES_DISCOVERED")) {
				// 为目标特征值开启通知
				List<BluetoothGattService> gattServices = mBluetoothService.getSupportedGattService();
				for (int i = 0; i < gattServices.size(); i++) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(i).getCharacteristics();
					for (int j = 0; j < gattCharacteristics.size(); j++) {
						// UUID.toString gives lowercase hex, so the literal is lowercase too.
						String uuidStr = gattCharacteristics.get(j).getUuid().toString();
						if (uuidStr.equals("99dd0008-a80c-4f94-be5d-c66b9fba40cf")) {
							BluetoothGattCharacteristic characteristic = gattCharacteristics.get(j);
							// Every characteristic with this UUID, in every service, gets
							// notifications.
							mBluetoothService.setCharacteristicNotification(characteristic, true);
						}
					}
				}
			} else if (action.equals("ACTION_DATA_AVAILABLE")) {
				// Each packet calls start() again and marks the current 500 ms tick as active.
				webView.loadUrl("javascript:start()");
				dataArrived = true;
			}
		}
	};

	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

}
