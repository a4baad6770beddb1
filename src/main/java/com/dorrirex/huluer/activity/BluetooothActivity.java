/*
 * Lets a remote script decide whether a nearby BLE device is the one to add, then opens
 * AddActivity. The script URL is loaded into a WebView while a background thread saves the same
 * file to external storage. BLE scan results go into two parallel queues: devices, and their
 * advertisement records. Once the page has loaded, a timer moves the head of the queue to the
 * main-thread handler, which asks the script's checkPeri to reject it ("0"), connect to it ("1")
 * or accept it ("2"). After connecting, each discovered GATT service is passed to checkService,
 * and a "1" there also ends in AddActivity. The isUsed flag keeps exactly one candidate under
 * evaluation at a time.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.bluetooth.BluetoothService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class BluetooothActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout back;
	private WebView webView;
	private Context context;
	private String mDeviceName = null;
	private String url = null;
	private String mDeviceAddress = null;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothService mBluetoothService;
	// Created lazily in enableBluetooth, so it stays null if BLE is unsupported.
	private MyLeScanCallback mLeScanCallback;

	private List<BluetoothGattService> services = null;
	// devices and messes are parallel: messes[i] is the hex advertisement record of devices[i].
	// Index 0 of both is the candidate being checked, and both are removed together.
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private List<String> messes = new ArrayList<String>();
	private Timer timer = new Timer();

	// The candidate last sent to checkPeri; its address is used for connect and for checkService.
	private BluetoothDevice myDevice = null;
	// True while a candidate is being evaluated. It stops the timer from posting another 101 and
	// stops the scan callback from queueing more devices.
	private boolean isUsed = false;

	// pids, mid, name and company are passed unchanged to AddActivity.
	private ArrayList<String> pids;
	private int mid;
	private String name;
	private String company;
	
	// Last path segment of the URL. The part before its first dot is the JavaScript object name,
	// e.g. ".../abc.min.js" gives fileName "abc.min.js" and object "abc".
	private String fileName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_activity);
		mid = getIntent().getIntExtra("mid", -1);
		name = getIntent().getStringExtra("name");
		company = getIntent().getStringExtra("company");
		pids = getIntent().getStringArrayListExtra("pids");

		url = getIntent().getStringExtra("url");
		// If the URL has no "/", lastIndexOf gives -1, so the whole URL becomes fileName.
		fileName = url.substring(url.lastIndexOf("/") + 1);
		// Runs off the main thread because network I/O is not allowed there. The WebView still
		// loads the script from the URL itself, not from this copy.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				downloadJs(url);
			}
		}).start();
		// init must come first, because enableBluetooth uses context for its Toasts. Scanning
		// starts at once, so devices can queue before the page finishes.
		init();
		enableBluetooth();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}
	
	
	// Saves the file as MyDownload/<fileName> on external storage, replacing any old copy. Every
	// failure is only printed, so the activity carries on without the file.
	private void downloadJs(String urlStr) {
		try {
			String dirName = Environment.getExternalStorageDirectory() + "/MyDownload/";
			File dir = new File(dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			String newFilename = dirName + fileName;
			File file = new File(newFilename);
			if(file.exists()) {
				file.delete();
			}
			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.getContentLength();
			InputStream is = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			OutputStream os = new FileOutputStream(newFilename);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		context = this;
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		webView = new WebView(context);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"HuluNative");
		// HTML-encoded so that quotes or angle brackets in the URL cannot break out of the src
		// attribute.
		String data = TextUtils.htmlEncode(url);
		String html = "<!DOCTYPE html><html><body><script " + "src=\"" + data + "\"></script></body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Polling starts only after the page has finished, so the script object exists
				// before checkPeri is called. It uses a 100 ms delay and a 100 ms period.
				timer.schedule(timerTask, 100, 100);
			}
		});
	}

	// Exposed to page scripts as HuluNative. Methods marked @JavascriptInterface are invoked on a
	// WebView background thread, not the main thread.
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void openBluetooth(String jsname) {
			enableBluetooth();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		}

		@JavascriptInterface
		public void closeBluetooth() {
			if (mBluetoothService != null) {
				mBluetoothService.disconnect();
			}
		}

		@JavascriptInterface
		public void stopBluetoothScan() {
			// A cancelled Timer cannot schedule again, so once this runs the timer posts no
			// further 101 messages.
			timer.cancel();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}

	}

	final class MyWebChromeClient extends WebChromeClient {

	}

	/** 开启定时器，实现定时对蓝牙设备进行发现并进行连接 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if (devices.size() != 0) {
				if (!isUsed) {
					isUsed = true;
					bluetoothHandler.sendEmptyMessage(101);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		timer.cancel();
		if (mBluetoothService != null) {
			unregisterReceiver(mGattUpdateReceiver);
			mBluetoothService.disconnect();
		}
	}

	/** 转义字符串，使其可安全放入 JavaScript 双引号字符串中 */
	private static String escapeJs(String value) {
		// Backslashes are escaped first so the backslashes added later are not doubled. A null
		// name becomes "null", and a"b becomes a\"b. U+2028 and U+2029 are escaped because they
		// end a string literal in older JavaScript.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	// Created during field initialisation, so it handles messages on the main thread where the
	// WebView may be used. 101 checks a candidate, 111 binds the service, and 222 finishes into
	// AddActivity.
	Handler bluetoothHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				BluetoothDevice device = devices.get(0);

				String dmess = messes.get(0);
				// Normalises the record, e.g. "0A FF 1B " becomes "0aff1b".
				dmess = dmess.replace(" ", "");
				dmess = dmess.toLowerCase();

				myDevice = device;
				// Builds a call such as abc.checkPeri("name","AA:BB:CC:DD:EE:FF","0aff1b"). Only
				// the name is escaped, since the address and record contain only hex digits,
				// colons and spaces.
				webView.evaluateJavascript("javascript:"
						+ fileName.split("\\.")[0] + ".checkPeri(\""
						+ escapeJs(device.getName()) + "\",\"" + device.getAddress()
						+ "\",\"" + dmess + "\")", new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						System.out.println(value + "<><><><>");
						// evaluateJavascript returns a JSON value, so the string 2 arrives as
						// "\"2\"". Any result other than 0, 1 or 2 leaves isUsed set, so the timer
						// offers no further candidate.
						if (value.equals("\"2\"")) {
							bluetoothHandler.sendEmptyMessage(222);
						} else if (value.equals("\"1\"")) {
							bluetoothHandler.sendEmptyMessage(111);
						} else if (value.equals("\"0\"")) {
							// Rejection: drops the head of both queues and clears isUsed so the
							// timer offers the next device.
							isUsed = false;
							devices.remove(0);
							messes.remove(0);
						}
					}
				});
				break;
			case 111:
				// The connection itself is made in onServiceConnected once the bind completes. The
				// receiver then waits for service discovery.
				Intent intent = new Intent(context, BluetoothService.class);
				bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
				registerReceiver(mGattUpdateReceiver,
						makeGattUpdateIntentFilter());
				break;
			case 222:
				// Acceptance: stops polling and scanning and releases the connection, then hands
				// the pass-through extras to AddActivity and closes this screen.
				timer.cancel();
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if (mBluetoothService != null) {
					mBluetoothService.disconnect();
					unbindService(mServiceConnection);
				}
				Intent intent2 = new Intent(context,AddActivity.class);
				intent2.putStringArrayListExtra("pids", pids);
				intent2.putExtra("mid", mid);
				intent2.putExtra("name", name);
				intent2.putExtra("company", company);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// BLE needs API 18 (JELLY_BEAN_MR2) and the BLE system feature. If the adapter is off, the
	// system enable dialog is started without waiting for its result, so a scan started right
	// after may run before the adapter is on.
	public void enableBluetooth() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(context, R.string.no_for_ble, Toast.LENGTH_LONG)
						.show();
			} else {
				// 获取蓝牙适配器
				if (mLeScanCallback == null) {
					mLeScanCallback = new MyLeScanCallback();
				}
				final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothAdapter == null) {
					mBluetoothAdapter = mBluetoothManager.getAdapter();
				}
				if (!mBluetoothAdapter.isEnabled()) {
					// 蓝牙没有打开，先打开蓝牙
					Intent intent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(intent);
				}
			}
		} else {
			Toast.makeText(context, R.string.sdk_low, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 处理扫描结果
	 */
	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {

			// Each byte becomes two uppercase hex digits and a space, e.g. 0x1A gives "1A ".
			// Negative bytes print unsigned, so -1 gives "FF ".
			StringBuilder stringBuilder = new StringBuilder(scanRecord.length);
			for (byte byteChar : scanRecord) {
				stringBuilder.append(String.format("%02X ", byteChar));
			}
			String mess = stringBuilder.toString();
			if (!isUsed) {
				// 判断是否重复
				if (devices.size() == 0) {
					devices.add(device);
					messes.add(mess);
				} else {
					boolean found = false;
					for (int i = 0; i < devices.size(); i++) {
						if (devices.get(i).getAddress()
								.equals(device.getAddress())) {
							found = true;
							break;
						}
					}
					if (!found) {
						devices.add(device);
						messes.add(mess);
					}
				}
			}
		}
	}

	/**
	 * 当连接，断开，获取服务，获取数据时，设定的相应动作
	 */
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("ACTION_GATT_CONNECTED")) {
			} else if (action.equals("ACTION_GATT_DISCONNECTED")) {

			} else if (action.equals("ACTION_GATT_SERVICES_DISCOVERED")) {
				services = mBluetoothService.getSupportedGattService();
				displayGattServices(services);
			} else if (action.equals("ACTION_DATA_AVAILABLE")) {
			}
		}
	};

	/*
	 * 管理服务(BluetoothService)生命周期事件
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothService = null;
		}

		// Gets the service through its LocalBinder, initialises it and connects to myDevice. This
		// is skipped if the queue has been emptied.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (devices.size() != 0) {
				mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
				mBluetoothService.initialize();
				mBluetoothService.connect(myDevice.getAddress());
			}
		}
	};

	// Logs each service UUID and asks checkService about it. The calls run asynchronously, and any
	// "1" result triggers 222.
	private void displayGattServices(List<BluetoothGattService> services) {
		String uuid;
		for (int i = 0; i < services.size(); i++) {
			BluetoothGattService service = services.get(i);
			uuid = service.getUuid().toString();
			Log.i(BluetoothService.TAG, uuid);

			if (devices.size() != 0) {
				webView.evaluateJavascript("javascript:"
						+ fileName.split("\\.")[0] + ".checkService(\""
						+ myDevice.getAddress() + "\",\""
						+ service.getUuid().toString() + "\")",
						new ValueCallback<String>() {

							@Override
							public void onReceiveValue(String value) {
								System.out.println(value + "[][][]");
								if (value.equals("\"1\"")) {
									bluetoothHandler.sendEmptyMessage(222);
								} else if (value.equals("\"0\"")) {

								}

							}
						});
			}
		}
	}

	// Plain action strings, matched by string comparison in mGattUpdateReceiver.
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
