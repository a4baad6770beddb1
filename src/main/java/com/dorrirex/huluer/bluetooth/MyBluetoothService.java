/*
 * Manages Bluetooth LE GATT connections to several devices at once for clients bound in the same
 * process. The expected call order is initialize(), then connect() with device addresses, then,
 * after the services-discovered broadcast for a device, calls to enable notifications or to read
 * and write characteristics by address. One GATT callback serves every connection and turns its
 * events into broadcasts; the device address, the characteristic UUID and the value are added as
 * extras to data broadcasts. Every open connection is kept in a shared list that the read, write
 * and notification methods search by address. When a client unbinds, close() releases the whole
 * list.
 */
package com.dorrirex.huluer.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public class MyBluetoothService extends Service
{
	// These constants name the broadcast actions and extra keys; data broadcasts use
	// DEVICE_ADDRESS, READ_UUID and EXTRA_DATA, while the services-discovered broadcast puts the
	// address under the plain key "address".
	public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String READ_UUID = "READ_UUID";
	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "EXTRA_DATA";

	public static final String TAG = MyBluetoothService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	// Returned from onBind; clients call getService() on it to reach this instance directly.
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * 是否是停止扫描的状态
	 */
	public boolean isStop = false;
	
	//scanning time
	public static final long SCAN_PERIOD = 10000;
	//缓存支持的Gatt
	private List<MyBluetoothGatt> myBluetoothGatts = new ArrayList<MyBluetoothGatt>();
	
	//定义的蓝牙gattCallback
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		// 状态改变
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState)
		{
			// The connected and disconnected broadcasts carry no extras, and the status argument
			// is not checked.
			String intentAction;
			// 设备连接
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				intentAction = ACTION_GATT_CONNECTED;
				// 发送广播
				broadcastUpdate(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// Service discovery starts as soon as a connection is made; its outcome arrives
				// later in onServicesDiscovered, and the boolean returned here is only logged.
				Log.i(TAG, "Attempting to start service discovery:"
						+ gatt.discoverServices());
			} 
			// 连接断开
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				intentAction = ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction);
				Log.i(TAG, "Disconnected from GATT server.");
			}
		}

		// 发现服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// After this broadcast the device's characteristics can be used with the
				// notification, read and write methods.
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED,
						gatt.getDevice().getAddress());
			} else
			{
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
		}

		// 接收实时数据
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			// Each notified value goes out with its characteristic UUID and device address, so
			// receivers can tell which device and characteristic sent it.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt);
			try
			{
				// Holds the callback thread for 50 ms after each broadcast, which spaces out
				// delivery of the next notification.
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
		}
	};

	// 设置句柄通知
	public void setCharacteristicNotification(
			List<BluetoothGattCharacteristic> characteristics, boolean enabled,
			String readid, String periID)
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			// The address that Android reports is compared with periID in upper case, so a
			// lower-case periID still matches.
			if (myBluetoothGatts.get(i).getBluetoothGatt().getDevice()
					.getAddress().equals(periID.toUpperCase()))
			{
				for (int j = 0; j < characteristics.size(); j++)
				{
					// UUID.toString() gives lower-case hex, so readid must be in that form to
					// match.
					if (characteristics.get(j).getUuid().toString()
							.equals(readid))
					{
						BluetoothGattDescriptor descriptor = characteristics
								.get(j).getDescriptor(UUIDS.UUIDD);
						if (descriptor != null)
						{
							// The descriptor write asks the peripheral to start or stop sending
							// notifications; setCharacteristicNotification makes Android route
							// those notifications to onCharacteristicChanged.
							descriptor
									.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
											: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
							myBluetoothGatts.get(i).getBluetoothGatt()
									.writeDescriptor(descriptor);

							myBluetoothGatts
									.get(i)
									.getBluetoothGatt()
									.setCharacteristicNotification(
											characteristics.get(j), enabled);
						}
						try
						{
							// Holds the calling thread for 500 ms after each matching
							// characteristic, even when it has no descriptor, so the next GATT
							// request is not sent at once.
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// 设置句柄通知
	public void setCharacteristicNotification(
			HashMap<String, BluetoothGattCharacteristic> characteristics,
			boolean enabled, String readid, String periID)
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			if (myBluetoothGatts.get(i).getBluetoothGatt().getDevice()
					.getAddress().equals(periID.toUpperCase()))
			{

				Iterator<Map.Entry<String, BluetoothGattCharacteristic>> iterator = characteristics
						.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<String, BluetoothGattCharacteristic> entry = iterator
							.next();
					// Keys join the UUID and the upper-case address, for example readid "r" and
					// periID "aa:bb:cc:dd:ee:ff" give "rAA:BB:CC:DD:EE:FF", so one map can hold
					// the same characteristic for several devices.
					if (entry.getKey().equals(
							readid + periID.toUpperCase()))
					{
						BluetoothGattDescriptor descriptor = entry.getValue()
								.getDescriptor(UUIDS.UUIDD);
						if (descriptor != null)
						{
							descriptor
									.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
											: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
							myBluetoothGatts.get(i).getBluetoothGatt()
									.writeDescriptor(descriptor);
							myBluetoothGatts.get(i).getBluetoothGatt()
									.setCharacteristicNotification(
											entry.getValue(), enabled);
						}
						try
						{
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// Sends only the value already stored in the matching characteristic, so the caller must set
	// that value before calling.
	public void writeCharacteristic(
			List<BluetoothGattCharacteristic> characteristics, String writeid,
			String periID)
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			if (myBluetoothGatts.get(i).getBluetoothGatt().getDevice()
					.getAddress().equals(periID.toUpperCase()))
			{
				for (int j = 0; j < characteristics.size(); j++)
				{
					if (characteristics.get(j).getUuid().toString()
							.equals(writeid))
					{
						// The result of this write is reported to onCharacteristicWrite, which
						// sends no broadcast.
						myBluetoothGatts.get(i).getBluetoothGatt()
								.writeCharacteristic(characteristics.get(j));
					}
				}
			}
		}
	}

	// Works like the list version but picks the characteristic from a map keyed by UUID and
	// address.
	public void writeCharacteristic(
			HashMap<String, BluetoothGattCharacteristic> characteristics,
			String writeid, String periID)
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			if (myBluetoothGatts.get(i).getBluetoothGatt().getDevice()
					.getAddress().equals(periID.toUpperCase()))
			{
				Iterator<Map.Entry<String, BluetoothGattCharacteristic>> iterator = characteristics
						.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<String, BluetoothGattCharacteristic> entry = iterator
							.next();
					// As in the notification map, keys join the write UUID and the upper-case address.
					if (entry.getKey().equals(writeid + periID.toUpperCase()))
					{
						myBluetoothGatts.get(i).getBluetoothGatt()
								.writeCharacteristic(entry.getValue());
					}
				}
			}
		}
	}

	public void readCharacteristic(
			List<BluetoothGattCharacteristic> characteristics, String readid,
			String periID)
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			if (myBluetoothGatts.get(i).getBluetoothGatt().getDevice()
					.getAddress().equals(periID.toUpperCase()))
			{
				for (int j = 0; j < characteristics.size(); j++)
				{
					if (characteristics.get(j).getUuid().toString()
							.equals(readid))
					{
						// The value read is delivered to onCharacteristicRead and not returned
						// from this method.
						myBluetoothGatts.get(i).getBluetoothGatt()
								.readCharacteristic(characteristics.get(j));
					}
				}
			}
		}
	}

	// 发送广播
	private void broadcastUpdate(final String action, String id)
	{
		final Intent intent = new Intent(action);
		intent.putExtra("address", id);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action)
	{
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	// 发送数据广播
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic, BluetoothGatt gatt)
	{
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(READ_UUID, characteristic.getUuid().toString());
		intent.putExtra(DEVICE_ADDRESS, gatt.getDevice().getAddress());
		sendBroadcast(intent);
	}

	// getService returns this service instance itself, which works only for clients in the same
	// process.
	public class LocalBinder extends Binder
	{
		public MyBluetoothService getService()
		{
			return MyBluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Release the GATT connections when the UI unbinds from the Service.
		close();
		// The superclass returns false, so a later bind calls onBind again rather than onRebind.
		return super.onUnbind(intent);
	}

	// Must succeed before the other methods do anything, since they return early while the adapter
	// is null. Once the adapter is obtained, later calls return true without checking again.
	public boolean initialize()
	{
		if (mBluetoothAdapter == null)
		{
			// Both the manager and the adapter must be obtained; a failure at either step leaves
			// the adapter null and returns false.
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null)
			{
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}

			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null)
			{
				Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		}
		return true;
	}

	// Duplicate addresses are skipped only within this call, so ["A","B","A"] opens two
	// connections, while an address passed in an earlier call gets a second connection. A false
	// return for a missing device leaves connections already started in the list.
	public boolean connect(List<String> addresses)
	{
		HashMap<String, String> staaddress = new HashMap<String, String>();
		if (mBluetoothAdapter == null || addresses == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		for (int i = 0; i < addresses.size(); i++)
		{
			if (!staaddress.containsKey(addresses.get(i)))
			{
				staaddress.put(addresses.get(i), addresses.get(i));
				Log.i("address", addresses.get(i));
				final BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(addresses.get(i));
				if (device == null)
				{
					Log.w(TAG, "Device not found.  Unable to connect.");
					return false;
				}

				MyBluetoothGatt myBluetoothGatt = new MyBluetoothGatt();
				// autoConnect is false, so this is a direct connection attempt; the outcome
				// arrives in onConnectionStateChange.
				BluetoothGatt mBluetoothGatt = device.connectGatt(this, false,
						mGattCallback);
				myBluetoothGatt.setBluetoothGatt(mBluetoothGatt);
				myBluetoothGatt.setTag(0);
				myBluetoothGatts.add(myBluetoothGatt);

				Log.d(TAG, "Trying to create a new connection.");

			}
		}
		return true;
	}

	// Entries stay in the list after disconnecting; only close() releases them.
	public void disconnect()
	{
		if (mBluetoothAdapter == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			myBluetoothGatts.get(i).getBluetoothGatt().disconnect();
		}
	}

	// Clears the list after closing each connection, so later address lookups find nothing until
	// connect() is called again.
	public void close()
	{
		if (myBluetoothGatts.size() == 0)
		{
			return;
		}
		for (int i = 0; i < myBluetoothGatts.size(); i++)
		{
			myBluetoothGatts.get(i).getBluetoothGatt().close();
		}
		myBluetoothGatts.clear();
	}

	// Returns null rather than an empty list when no connection was started since the last close().
	public List<BluetoothGatt> getSupportedGatt()
	{
		// Builds a new list of the connection objects in connection order.
		List<BluetoothGatt> list = new ArrayList<BluetoothGatt>();
		BluetoothGatt bluetoothGatt;
		if (myBluetoothGatts.size() == 0)
		{
			list = null;
		} else
		{
			for (int i = 0; i < myBluetoothGatts.size(); i++)
			{
				MyBluetoothGatt myBluetoothGatt = myBluetoothGatts.get(i);
				bluetoothGatt = myBluetoothGatt.getBluetoothGatt();
				list.add(bluetoothGatt);
			}
		}
		return list;
	}

	// Pairs one connection with an int tag, which connect() sets to 0.
	class MyBluetoothGatt
	{
		public BluetoothGatt bluetoothGatt;

		public BluetoothGatt getBluetoothGatt()
		{
			return bluetoothGatt;
		}

		public void setBluetoothGatt(BluetoothGatt bluetoothGatt)
		{
			this.bluetoothGatt = bluetoothGatt;
		}

		public int getTag()
		{
			return tag;
		}

		public void setTag(int tag)
		{
			this.tag = tag;
		}

		public int tag;
	}
}
