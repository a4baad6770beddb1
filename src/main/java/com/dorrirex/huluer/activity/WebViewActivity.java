/*
 * Hosts a plugin web page in a WebView and connects its JavaScript to Bluetooth LE on the device.
 * init picks a URL from the launching intent, sets cookies carrying user and measurement ids, and
 * exposes DemoJavaScriptInterface to the page as "HuluNative". When the page calls openBluetooth,
 * scan results are collected into myDevices, each new device is offered to the page's checkPeri
 * function, and accepted devices are connected through MyBluetoothService. Broadcasts from that
 * service drive the service and characteristic checks in displayGatt. The characteristics the page
 * accepts fill readMap and writeMap, which the page's later notify and write calls depend on.
 * Incoming data is Base64-encoded and handed back to the page's notifyValue.
 */
package com.dorrirex.huluer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.bluetooth.MyBluetoothService;
import com.dorrirex.huluer.database.DBManager;
import com.dorrirex.huluer.entity.Measure;
import com.dorrirex.huluer.entity.Plugin;
import com.dorrirex.huluer.entity.TitleInfo;
import com.dorrirex.huluer.tools.Base64Utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity owns all Bluetooth state itself. The JavaScript bridge, the scan callback, the
 * service connection and the broadcast receiver all read and change the same lists, maps and flags
 * held in these fields.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi",
		"DefaultLocale" })
public class WebViewActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private Context context;
	private Plugin p;
	private DBManager dbManager;
	private ProgressDialog progressDialog;
	private TextView tv_title;
	private RelativeLayout back;
	private ImageView right_icon;
	private TextView right_text;
	// Static, so the title bar view can be reached without a reference to this activity.
	public static RelativeLayout top;
	private BluetoothAdapter mBluetoothAdapter;
	private MyBluetoothService mBluetoothService;
	// Holds one entry per scanned address. Its tag is 0 while the device waits for the page, 1
	// once it has been passed to connect, and 2 once the page has declined it.
	private List<MyDevice> myDevices = new ArrayList<MyDevice>();
	private List<BluetoothGatt> gatts = new ArrayList<BluetoothGatt>();
	private List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private List<BluetoothGattCharacteristic> characteristics =

	new ArrayList<BluetoothGattCharacteristic>();
	private List<String> addresses = new ArrayList<String>();
	// Keys are the characteristic UUID string followed directly by the connected device address.
	// For UUID u and address A the key is "uA", so the same characteristic on two devices gets two
	// entries.
	private HashMap<String, BluetoothGattCharacteristic> readMap = new HashMap<String, BluetoothGattCharacteristic>();
	private HashMap<String, BluetoothGattCharacteristic> writeMap = new HashMap<String, BluetoothGattCharacteristic>();

	private boolean isUsed = false;
	// Script name given by the page to openBluetooth. The part before its first dot names the
	// JavaScript object that gets called, so "scale.js" leads to calls such as
	// scale.checkPeri(...).
	private String fileName = null;
	private Timer timer = new Timer();
	private MyLeScanCallback mLeScanCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_webview);
		context = this;
		init();
	}

	// Builds the title bar and WebView, then branches on the "where" extra. A value of 1 loads the
	// plugin's murl with uid, mid and one cookie per measured value; 2 loads "url" with uid; 3
	// adds a did cookie. Any other value loads nothing, so the progress dialog is never dismissed.
	private void init() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		// Dismissed only by onPageFinished in the WebViewClient below.
		progressDialog.show();
		webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		tv_title = (TextView) findViewById(R.id.title);
		back = (RelativeLayout) findViewById(R.id.back);
		right_icon = (ImageView) findViewById(R.id.right_icon);
		right_text = (TextView) findViewById(R.id.right_text);
		top = (RelativeLayout) findViewById(R.id.top);
		back.setOnClickListener(this);
		right_icon.setOnClickListener(this);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB of application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAppCacheEnabled(true);
		webView.setWebChromeClient(new MyWebChromeClient());

		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
		});
		// The page reaches the bridge as HuluNative. Only methods marked @JavascriptInterface are
		// callable from it.
		webView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"HuluNative");
		dbManager = new DBManager(context);
		dbManager.openDatabase();
		int where = getIntent().getIntExtra("where", -1);
		if (where == 1) {
			mp = (Measure.MeasurePlugin) getIntent().getSerializableExtra("mp");
			// The plugin is looked up by the measurement's key. Its murl serves both as the page
			// to load and as the cookie domain.
			p = dbManager.findPlugin(mp.getKey());
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// Clears session cookies left by earlier pages before this page's ids are set.
			cookieManager.removeSessionCookie();
			String uidstr = "uid=" + HuluApplication.userid;
			cookieManager.setCookie(p.getMurl(), uidstr);

			String midstr = "mid=" + mp.getId();
			cookieManager.setCookie(p.getMurl(), midstr);
			// Each measured item becomes its own cookie: an item with key k and num 5 gives "k=5".
			for (int i = 0; i < mp.getList().size(); i++) {
				cookieManager.setCookie(p.getMurl(),
						mp.getList().get(i).getKey() + "="
								+ mp.getList().get(i).getNum());
			}
			webView.loadUrl(p.getMurl());
		} else if (where == 2) {
			String url = getIntent().getStringExtra("url");
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			String uidstr = "uid=" + HuluApplication.userid;
			cookieManager.setCookie(url, uidstr);
			webView.loadUrl(url);
		} else if (where == 3) {
			String url = getIntent().getStringExtra("url");
			String did = getIntent().getStringExtra("did");
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			String uidstr = "uid=" + HuluApplication.userid;
			cookieManager.setCookie(url, uidstr);
			String didstr = "did=" + did;
			cookieManager.setCookie(url, didstr);

			webView.loadUrl(url);
		}

	}

	@SuppressLint("NewApi")
	public void enableBluetooth() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				if (mLeScanCallback == null) {
					mLeScanCallback = new MyLeScanCallback();
				}
				final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				// openBluetooth scans only when this adapter is non-null, which happens only after
				// this branch has run.
				if (mBluetoothAdapter == null) {
					mBluetoothAdapter = mBluetoothManager.getAdapter();
				}

				if (!mBluetoothAdapter.isEnabled()) {
					Intent intent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(intent);
				}
			} else {
				Toast.makeText(context, R.string.no_for_ble, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(context, R.string.sdk_low, Toast.LENGTH_LONG).show();
		}
	}

	// Logs the bytes as hex (bytes 0x01 0xAB print as "01 AB "), then passes them Base64-encoded
	// to the page. A null or empty array is ignored.
	private void displayData(byte[] b, String readid, String periID) {
		if (b != null && b.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(b.length);
			for (byte byteChar : b)
				stringBuilder.append(String.format("%02X ", byteChar));
			System.out.println(stringBuilder);
			try {

				String base64 = Base64Utils.encode(b);
				// The page receives its arguments in the order data, device address,
				// characteristic id. That is not the order of this method's parameters.
				webView.evaluateJavascript(
						"javascript:" + fileName.split("\\.")[0]
								+ ".notifyValue(\"" + base64 + "\",\""
								+ periID + "\",\"" + readid + "\")",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								// evaluateJavascript delivers the script result JSON-encoded, so a
								// returned string "1" arrives as "\"1\"" with quotes.
								if (value.equals("\"1\"")) {
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Finds the connected gatt whose address equals id and walks its services. When currentM is 1,
	// the page is first asked checkService for each service, and only an answer of "1" leads on to
	// the characteristics. Otherwise every service's characteristics are checked directly. Each
	// characteristic is offered to checkReadCharacter and checkWriteCharacter, and accepted ones
	// are stored under UUID plus id.
	private void displayGatt(List<BluetoothGatt> gatts, String id) {
		for (int k = 0; k < gatts.size(); k++) {
			final BluetoothGatt bluetoothGatt = gatts.get(k);
			if (bluetoothGatt.getDevice().getAddress().equals(id)) {
				// Replaces the shared services field with this gatt's list.
				services = bluetoothGatt.getServices();
				for (int i = 0; i < services.size(); i++) {
					final BluetoothGattService bluetoothGattService =

					services.get(i);
					// currentM holds the state left by the last checkPeri exchange in
					// bluetoothHandler.
					if (currentM == 1) {
						for (int l = 0; l < myDevices.size(); l++) {
							// evaluateJavascript is asynchronous. The callbacks run later on the
							// UI thread, so the maps are filled after displayGatt has returned.
							webView.evaluateJavascript(
									"javascript:"
											+ fileName.split("\\.")[0]
											+ ".checkService(\""
											+ myDevices
													.get(l)
													.getDevice()
													.getAddress()
											+ "\",\""
											+ bluetoothGattService.getUuid()
													.toString() + "\")",
									new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String value) {
											System.out.println(value
													+ ">>>>>>>>>>");
											if (value.equals("\"1\"")) {
												// Stops the timer once the page accepts a service.
												timer.cancel();
												// Works from the final bluetoothGattService captured
												// for this iteration, not from the services field,
												// which later calls may replace.
												characteristics = bluetoothGattService
														.getCharacteristics();
												for (int j = 0; j < characteristics
														.size(); j++) {
													final BluetoothGattCharacteristic characteristic = characteristics
															.get(j);
													Log.i(MyBluetoothService.TAG
															+ "characteristic",
															characteristic
																	.getUuid()
																	.toString()
																	+ ","
																	+ characteristic
																			.toString());
													for (int l = 0; l < myDevices
															.size(); l++) {
														webView.evaluateJavascript(
																"javascript:"
																		+ fileName
																				.split("\\.")[0]
																		+ ".checkReadCharacter(\""
																		+ characteristic
																				.getUuid()
																				.toString()
																		+ "\",\""
																		+ myDevices
																				.get(l)
																				.getDevice()
																				.getAddress()
																		+ "\")",
																new ValueCallback<String>() {
																	@Override
																	public void onReceiveValue(
																			String value) {
																		if (value
																				.equals("\"1\"")) {
																			// The key uses id, the connected device, even though
																			// the page was asked about the address of device l.
																			readMap.put(
																					characteristic
																							.getUuid()
																							.toString()
																							+ id,
																					characteristic);
																		}
																	}
																});
														webView.evaluateJavascript(
																"javascript:"
																		+ fileName
																				.split("\\.")[0]
																		+ ".checkWriteCharacter(\""
																		+ characteristic
																				.getUuid()
																				.toString()
																		+ "\",\""
																		+ myDevices
																				.get(l)
																				.getDevice()
																				.getAddress()
																		+ "\")",
																new ValueCallback<String>() {
																	@Override
																	public void onReceiveValue(
																			String value) {
																		if (value
																				.equals("\"1\"")) {
																			writeMap.put(
																					characteristic
																							.getUuid()
																							.toString()
																							+ id,
																					characteristic);
																		}
																	}
																});
													}

												}
											} else {
												isUsed = false;
											}
										}
									});
						}

					} else {
						// This branch has no checkService query: every service's characteristics
						// are offered to the page.
						characteristics = bluetoothGattService
								.getCharacteristics();
						for (int j = 0; j < characteristics.size(); j++) {
							final BluetoothGattCharacteristic characteristic = characteristics
									.get(j);
							Log.i(MyBluetoothService.TAG + "characteristic",
									characteristic.toString()
											+ ","
											+ characteristic.getUuid()
													.toString());
							for (int l = 0; l < myDevices.size(); l++) {
								webView.evaluateJavascript(
										"javascript:"
												+ fileName.split("\\.")[0]
												+ ".checkReadCharacter(\""
												+ characteristic.getUuid()
														.toString() + "\",\""
												+ myDevices.get(l).getDevice()
														.getAddress() + "\")",
										new ValueCallback<String>() {
											@Override
											public void onReceiveValue(
													String value) {
												if (value.equals("\"1\"")) {
													readMap.put(
															characteristic
																	.getUuid()
																	.toString()
																	+ id,
															characteristic);
												}
											}
										});

								webView.evaluateJavascript(
										"javascript:"
												+ fileName.split("\\.")[0]
												+ ".checkWriteCharacter(\""
												+ characteristic.getUuid()
														.toString() + "\",\""
												+ myDevices.get(l).getDevice()
														.getAddress() + "\")",
										new ValueCallback<String>() {
											@Override
											public void onReceiveValue(
													String value) {
												if (value.equals("\"1\"")) {
													writeMap.put(
															characteristic
																	.getUuid()
																	.toString()
																	+ id,
															characteristic);
												}
											}
										});
							}

						}

					}

				}
			}
		}
	}

	// The actions are plain strings and must match the ones in makeGattUpdateIntentFilter. A
	// disconnect disconnects the whole service. A discovery refreshes gatts from the service and
	// checks the device named by the "address" extra. A data event forwards the bytes to
	// displayData.
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("ACTION_GATT_CONNECTED")) {

			} else if (action
					.equals("ACTION_GATT_DISCONNECTED")) {
				if (mBluetoothService != null) {
					mBluetoothService.disconnect();
				}
			} else if (action
					.equals("ACTION_GATT_SERVICES_DISCOVERED")) {
				gatts = mBluetoothService.getSupportedGatt();
				displayGatt(gatts, intent.getStringExtra("address"));
			} else if (action.equals("ACTION_DATA_AVAILABLE")) {
				displayData(intent.getByteArrayExtra(

				"EXTRA_DATA"),
						intent.getStringExtra("READ_UUID"),
						intent.getStringExtra("DEVICE_ADDRESS"));
			}
		}
	};

	@SuppressLint("NewApi")
	private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			final StringBuilder stringBuilder = new StringBuilder(
					scanRecord.length);
			for (byte byteChar : scanRecord)
				stringBuilder.append(String.format("%02X ", byteChar));
			String mess = stringBuilder.toString();
			// An empty list needs no address check, so the first device is added at once.
			if (myDevices.size() == 0) {
				MyDevice myDevice = new MyDevice();
				myDevice.setDevice(device);
				myDevice.setMess(mess);
				myDevice.setTag(0);
				myDevices.add(myDevice);
				bluetoothHandler.sendEmptyMessage(101);
			} else {
				// add the device only once, when no known device has its address
				boolean known = false;
				for (int i = 0; i < myDevices.size(); i++) {
					if (myDevices.get(i).getDevice().getAddress()
							.equals(device.getAddress())) {
						known = true;
						break;
					}
				}
				if (!known) {
					MyDevice myDevice = new MyDevice();
					myDevice.setDevice(device);
					myDevice.setMess(mess);
					myDevice.setTag(0);
					myDevices.add(myDevice);
					bluetoothHandler.sendEmptyMessage(101);
				}
			}
		}
	}

	// Connects every device still at tag 0 once the service is bound.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothService = null;
		}

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// With no known devices the binder is not kept, so mBluetoothService stays null.
			int size = myDevices.size();
			try {
				if (size != 0) {
					mBluetoothService = (

					(MyBluetoothService.LocalBinder) service).getService();
					mBluetoothService.initialize();

				} else {
					return;
				}
				// This local list hides the addresses field.
				List<String> addresses = new ArrayList<String>();
				for (int i = 0; i < myDevices.size(); i++) {
					if (myDevices.get(i).getTag() == 0) {
						String address = myDevices.get(i).getDevice()
								.getAddress();
						addresses.add(address);
						// Setting tag 1 stops bluetoothHandler from passing the same device to
						// connect again.
						myDevices.get(i).setTag(1);
					}
				}
				mBluetoothService.connect(addresses);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_icon:
			Intent intent = new Intent(context, NextPageActivity.class);
			intent.putExtra("url", rightUrl);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private String rightUrl = null;
	private Measure.MeasurePlugin mp;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				TitleInfo info = (TitleInfo) msg.obj;
				tv_title.setText(info.getTitle());
				rightUrl = info.getRightUrl();
				if ("setting".equals(info.getRightIcon())) {
					right_icon.setBackgroundResource(R.drawable.right_set);
				} else if ("more".equals(info.getRightIcon())) {
					right_icon.setBackgroundResource(R.drawable.right_more);
				} else if ("history".equals(info.getRightIcon())) {
					right_icon.setBackgroundResource(R.drawable.right_history);
				} else if (info.getRightIcon() == null
						|| info.getRightIcon().equals("")) {
					if (info.getRightStr() == null
							|| info.getRightStr().equals("")) {
						right_icon.setVisibility(View.GONE);
						right_text.setVisibility(View.GONE);
					} else {
						right_icon.setVisibility(View.GONE);
						right_text.setVisibility(View.VISIBLE);
						right_text.setText(info.getRightStr());
					}
				}
				break;
			}
		}

	};

	// Starts at 0, is set to 1 whenever checkPeri is asked, and to 2 when the page answers "2".
	// displayGatt chooses its branch from this value.
	private int currentM = 0;

	@SuppressLint("NewApi")
	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public void setTitleInfo(final String title,final String rightIcon,final String rightStr,final String rightUrl) {
			TitleInfo info = new TitleInfo();
			info.setTitle(title);
			info.setRightIcon(rightIcon);
			info.setRightStr(rightStr);
			info.setRightUrl(rightUrl);
			handler.obtainMessage(111, info).sendToTarget();
		}

		@JavascriptInterface
		public void openBluetooth(String jsname) {
			// Must be set before scanning, because every callback into the page builds its object
			// name from it.
			fileName = jsname;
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
		public void openNotifyValue(final String readid,final String periID) {
			// Relies on a bound service and on readMap having been filled by displayGatt.
			mBluetoothService
					.setCharacteristicNotification(readMap, true, readid,periID);
		}

		@JavascriptInterface
		public void sendBTCommand(final String btcmd, final String writeid,
				final String periID) {
			try {
				// Decodes the Base64 command and puts the same bytes on every write characteristic
				// in writeMap. It then asks the service to write using writeid and periID. Only
				// UnsupportedEncodingException is caught.
				byte[] b = Base64Utils.decode(btcmd);
				Iterator<Map.Entry<String, BluetoothGattCharacteristic>> iterator = writeMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, BluetoothGattCharacteristic> entry = iterator
							.next();
					entry.getValue().setValue(b);
				}
				mBluetoothService
						.writeCharacteristic(writeMap, writeid,periID);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		public void stopBluetoothScan() {
			// Cancels the timer and stops the scan. Devices already found stay in myDevices.
			timer.cancel();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		}
		@JavascriptInterface
		public void goNextPage(final String url){
			Intent intent = new Intent(context, NextPageActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		@JavascriptInterface
		public void goBackPage(){
			finish();
		}
	}

	// Scan record for one peripheral: the device, its advertisement as spaced hex in mess, and
	// tag, the state described at myDevices.
	class MyDevice {
		public int readtag = 0;
		public int writetag = 0;
		public BluetoothDevice device;
		public String mess;
		public int tag = 0;
		public int servicetag = 0;

		public int getServicetag() {
			return servicetag;
		}

		public void setServicetag(int servicetag) {
			this.servicetag = servicetag;
		}

		public int getReadtag() {
			return readtag;
		}

		public void setReadtag(int readtag) {
			this.readtag = readtag;
		}

		public int getWritetag() {
			return writetag;
		}

		public void setWritetag(int writetag) {
			this.writetag = writetag;
		}

		public String getMess() {
			return mess;
		}

		public void setMess(String mess) {
			this.mess = mess;
		}

		public BluetoothDevice getDevice() {
			return device;
		}

		public void setDevice(BluetoothDevice device) {
			this.device = device;
		}

		public int getTag() {
			return tag;
		}

		public void setTag(int tag) {
			this.tag = tag;
		}
	}

	// Listens for the four actions compared in mGattUpdateReceiver.onReceive.
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GATT_CONNECTED");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	// For each device at tag 0, asks the page checkPeri with the name, address and advertisement,
	// and hands the answer to the callback. A device whose answer has not yet arrived keeps tag 0,
	// so a later 101 message asks about it again.
	Handler bluetoothHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 101:
				for (int i = 0; i < myDevices.size(); i++) {
					MyDevice myDevice = myDevices.get(i);
					if (myDevice.getTag() == 0) {
						final BluetoothDevice device = myDevice.getDevice();
						// Strips spaces and lowercases the advertisement: "02 01 AB " becomes
						// "0201ab".
						final String dmess = myDevice.getMess()
								.replace(" ", "").toLowerCase();

						currentM = 1;
						// the advertised name is quoted as a JS string literal
						webView.evaluateJavascript(

						"javascript:" + fileName.split("\\.")[0]
								+ ".checkPeri("
								+ JSONObject.quote(String.valueOf(device.getName()))
								+ ",\"" + device.getAddress() + "\",\""
								+ dmess + "\")", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								System.out.println(value
										+ "///////////");
								// "2" and "1" both connect, but only "2" switches displayGatt to
								// its branch without checkService. Connecting either uses the
								// bound service at once, or binds it and registers the receiver so
								// that onServiceConnected connects later.
								if (value.equals("\"2\"")) {
									currentM = 2;
									timer.cancel();
									if (mBluetoothService != null) {
										List<String> addresses = new ArrayList<String>();
										for (int i = 0; i < myDevices
												.size(); i++) {
											if (myDevices.get(i).getTag() == 0) {
												addresses
														.add(myDevices
																.get(i)
																.getDevice()
																.getAddress());
												myDevices.get(i).setTag(1);
											}
										}
										mBluetoothService.connect(addresses);
									} else {
										Intent gattServiceIntent = new Intent(
												context,
												MyBluetoothService.class);
										WebViewActivity.this
												.bindService(
														gattServiceIntent,
														mServiceConnection,
														BIND_AUTO_CREATE);
										registerReceiver(
												mGattUpdateReceiver,
												makeGattUpdateIntentFilter());
									}
								} else if (value.equals("\"1\"")) {
									timer.cancel();
									if (mBluetoothService != null) {
										List<String> addresses = new ArrayList<String>();
										for (int i = 0; i < myDevices
												.size(); i++) {
											if (myDevices.get(i).getTag() == 0) {
												addresses
														.add(myDevices
																.get(i)
																.getDevice()
																.getAddress());
												myDevices.get(i).setTag(1);
											}
										}
										mBluetoothService.connect(addresses);
									} else {
										Intent gattServiceIntent = new Intent(
												context,
												MyBluetoothService.class);
										WebViewActivity.this
												.bindService(
														gattServiceIntent,
														mServiceConnection,
														BIND_AUTO_CREATE);
										registerReceiver(
												mGattUpdateReceiver,
												makeGattUpdateIntentFilter());
									}
								} else if (value.equals("\"0\"")) {
									isUsed = false;
									// declined: neither asked again nor connected
									myDevice.setTag(2);
								}
							}
						});
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbManager.closeDatabase();
		timer.cancel();
		myDevices.clear();
		addresses.clear();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (mBluetoothService != null) {
			unregisterReceiver(mGattUpdateReceiver);
			mBluetoothService.disconnect();
			unbindService(mServiceConnection);
		}
	}

	// Confirms every JavaScript alert at once without showing a dialog. Returning true tells the
	// WebView the alert was handled.
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}

	}
}
