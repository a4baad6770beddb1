/*
 * Bound service that holds the GATT connection for one Bluetooth LE device address at a time and
 * reports its events as broadcasts. Clients bind, take the service from LocalBinder, call
 * initialize, then connect with a device address. The callback broadcasts connection and
 * disconnection, and starts service discovery once connected. After
 * ACTION_GATT_SERVICES_DISCOVERED, a client can fetch the services and enable notifications on a
 * characteristic; each changed value then arrives as ACTION_DATA_AVAILABLE with the raw bytes in
 * EXTRA_DATA. Unbinding closes the GATT connection.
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
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * 管理与单个低功耗蓝牙设备的连接和数据通信
 */
@SuppressLint("NewApi")
public class BluetoothService extends Service
{
	/**
	 * These action strings carry no package prefix, so receivers must register filters with
	 * exactly these constants.
	 */
	public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "EXTRA_DATA";

	public static final String TAG = BluetoothService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		// 状态改变
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// Connected is broadcast before discovery is requested, so listeners hear of the
				// connection before any services-discovered broadcast. The boolean from
				// discoverServices is only logged.
				broadcastUpdate(ACTION_GATT_CONNECTED);
				Log.i(TAG, "Connected to GATT server.");
				// 连接成功后查找服务
				Log.i(TAG, "Attempting to start service discovery:"
						+ gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				Log.i(TAG, "Disconnected from GATT server.");
			}
		}

		// 发现服务
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else
			{
				// A failed discovery is only logged and nothing is broadcast.
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		// 接收实时数据
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The extra is the characteristic's byte array as delivered with the notification; it
			// is not parsed here.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
	};

	private void broadcastUpdate(final String action)
	{
		sendBroadcast(new Intent(action));
	}

	public class LocalBinder extends Binder
	{
		public BluetoothService getService()
		{
			return BluetoothService.this;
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
		// Dropping the last binding releases the GATT object. super.onUnbind returns false, so
		// onRebind is not called on a later bind.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize()
	{
		if (mBluetoothManager == null)
		{
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null)
			{
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		// The manager is cached, but the adapter is fetched again on every call. Returning false
		// leaves connect refusing every address.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null)
		{
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public boolean connect(String address)
	{
		// Fails until initialize has set the adapter.
		if (mBluetoothAdapter == null || address == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// 同一设备重新连接
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null)
		{
			// For the same address, the existing GATT object is asked to reconnect instead of
			// opening a new one. This only works while close has not cleared it.
			return mBluetoothGatt.connect();
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// With autoConnect false, a direct connection attempt starts now. True is returned as soon
		// as the attempt starts, and the outcome arrives later as a connected or disconnected
		// broadcast.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		Log.d(TAG, "Trying to create a new connection.");
		return true;
	}

	public void disconnect()
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Disconnecting keeps the GATT object, so a later connect to the same address can reuse
		// it; close is what releases it.
		mBluetoothGatt.disconnect();
	}

	public void close()
	{
		if (mBluetoothGatt == null)
		{
			return;
		}
		mBluetoothGatt.close();
		// Clearing the field makes connect build a new connection, and makes disconnect,
		// notification setup and service lookup return early.
		mBluetoothGatt = null;
	}

	// 开启特征值通知
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		if (mBluetoothAdapter == null || mBluetoothGatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// Notifications need both the local flag and a write of the enable value to the descriptor
		// found under UUIDS.UUIDD. If the characteristic has no such descriptor, only the local
		// flag is set.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDS.UUIDD);
		if (descriptor != null)
		{
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattService()
	{
		// Returns null when there is no connection. The list holds services only after discovery
		// has completed.
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}
}
