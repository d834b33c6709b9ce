/*
 * Owns one BLE GATT connection and turns its callbacks into app-wide broadcasts. Bound clients get
 * the instance through LocalBinder, and connect() returns false until initialize() has obtained
 * the adapter. Once connected, the callback broadcasts ACTION_GATT_CONNECTED, starts service
 * discovery, and broadcasts ACTION_GATT_SERVICES_DISCOVERED on success. After discovery,
 * enableNotifications subscribes to the 6E401571 characteristic, whose notifications come back as
 * ACTION_DATA_AVAILABLE broadcasts, while writeData sends bytes to the 6E401572 characteristic of
 * the same service. bluetoothGatt and deviceAddress are the shared state; close() clears both and
 * runs from onUnbind.
 */
package com.selvirel.tensems;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UartServices extends Service {
	
	public final UUID txPowerCharUuid = UUID
			.fromString("00002a07-0000-1000-8000-00805f9b34fb");
	public final UUID txPowerServiceUuid = UUID
			.fromString("00001804-0000-1000-8000-00805f9b34fb");
	private final static String TAG = UartServices.class.getSimpleName();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;

	/**
	 * Returns the service object itself, so clients in the same process call connect, writeData
	 * and the rest directly on it.
	 */
	public class LocalBinder extends Binder {
		public UartServices getService() {
			return UartServices.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		close();
		return super.onUnbind(intent);
	}

	private final IBinder binder = new LocalBinder();
	private int connectionState = STATE_DISCONNECTED;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * The callbacks reach the rest of the app only through broadcasts; the read, descriptor and
	 * reliable-write hooks just defer to the base class.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.e(TAG,
					"onCharacteristicChanged received: "
							+ BleUtils.toHexString(characteristic.getValue()));
			// Each notification becomes one broadcast, and broadcastUpdate attaches the bytes only
			// when the source is the 6E401571 characteristic.
			broadcastUpdate("com.tensems.ble.ACTION_DATA_AVAILABLE", characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.e(TAG,
					"onCharacteristicWrite Send: "
							+ BleUtils.toHexString(characteristic.getValue()));
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);

			// Only newState decides the branch; status is not examined. CONNECTED is broadcast
			// before discovery is requested, so receivers hear of the link before any services are
			// known.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connectionState = STATE_CONNECTED;
				broadcastAction("com.tensems.ble.ACTION_GATT_CONNECTED");

				Log.e(TAG, "连接到 GATT 服务");
				Log.e(TAG,
						"尝试发现服务：" + bluetoothGatt.discoverServices());
			}
			// bluetoothGatt and deviceAddress are kept here, so a later connect() with the same
			// address takes the reconnect path.
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connectionState = STATE_DISCONNECTED;
				Log.e(TAG, "断开 GATT server.");
				broadcastAction("com.tensems.ble.ACTION_GATT_DISCONNECTED");
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			broadcastRssi("com.tensems.ble.ACTION_RSSI", String.valueOf(rssi));
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// A failed discovery is only logged, so receivers waiting for SERVICES_DISCOVERED get
			// no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "mBluetoothGatt = " + bluetoothGatt);
				broadcastAction("com.tensems.ble.ACTION_GATT_SERVICES_DISCOVERED");
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

	};

	/**
	 * Receivers must allow for a missing EXTRA_DATA, because only one characteristic gets it.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Only the notifying RX characteristic carries payload data.
		if (UUID.fromString("6E401571-B5A3-F393-E0A9-E50E24DCCA9E").equals(
				characteristic.getUuid())) {
			intent.putExtra("com.tensems.ble.EXTRA_DATA", characteristic.getValue());
		}
		sendBroadcast(intent);
	}

	/**
	 * The RSSI is sent as a decimal string, so -60 arrives as "-60", under an extra key spelled
	 * like an action name.
	 */
	private void broadcastRssi(final String action, final String rssi) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.tensems.ble.ACTION_DATA_RSSI", rssi);
		sendBroadcast(intent);
	}

	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * A second call finds bluetoothGatt null and only clears the address again. Clearing
	 * deviceAddress forces the next connect() to open a new GATT object.
	 */
	public void close() {

		Log.w(TAG, "BLE设备被关闭了");
		deviceAddress = null;
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	private BluetoothGatt bluetoothGatt;

	/**
	 * A missing connection, a missing 6E401570 service and a missing 6E401572 characteristic all
	 * end in the same DEVICE_DOES_NOT_SUPPORT_UART broadcast, so receivers cannot tell them apart.
	 * The service lookup finds nothing until discovery has finished.
	 */
	public void writeData(byte[] data) {
		if (bluetoothGatt == null) {
			Log.e(TAG, "BLE 不支持或者已经断开连接");
			broadcastAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
			return;
		}
		BluetoothGattService RxService = bluetoothGatt
				.getService(UUID.fromString("6E401570-B5A3-F393-E0A9-E50E24DCCA9E"));
		if (RxService == null) {
			Log.e(TAG, "改蓝牙设备为发现此服务");
			broadcastAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
			return;
		}
		BluetoothGattCharacteristic TxChar = RxService
				.getCharacteristic(UUID.fromString("6E401572-B5A3-F393-E0A9-E50E24DCCA9E"));
		if (TxChar == null) {
			Log.i(TAG, "接收特征未发现");
			broadcastAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
			return;
		}
		TxChar.setValue(data);
		// Starts one write; its completion comes back through onCharacteristicWrite, which only
		// logs the bytes.
		bluetoothGatt.writeCharacteristic(TxChar);
		Log.e(TAG, "写入数据到设备中：" + BleUtils.toHexString(data));
	}

	/**
	 * True means a connection attempt was started, not that the link is up; the CONNECTED
	 * broadcast arrives later.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "蓝牙适配器无法被初始化");
			return false;
		}
		// 重新连接
		if (this.deviceAddress != null && address.equals(this.deviceAddress)
				&& bluetoothGatt != null) {
			Log.d(TAG, "您正在尝试使用一个已经连接上的BLE设备");
			// Reuses the existing GATT object after a disconnect. If the stack refuses the
			// request, this returns false and leaves connectionState unchanged.
			if (bluetoothGatt.connect()) {
				connectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "无法找到这个蓝牙设备，无法连接...");
			return false;
		}
		// With autoConnect false the stack tries a direct connection now instead of waiting for
		// the device to appear. The address is stored only after this call, so the early returns
		// above keep the previous address.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "尝试创建一个新BLE连接");
		this.deviceAddress = address;
		connectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * Only requests the disconnect, and the result comes back as ACTION_GATT_DISCONNECTED. The
	 * GATT object stays open for a reconnect until close() releases it.
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "蓝牙适配器无法被初始化");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * Needs bluetoothGatt set and discovery finished. setCharacteristicNotification only enables
	 * local delivery; writing ENABLE_NOTIFICATION_VALUE to the matching descriptor is what asks
	 * the device to send.
	 */
	public void enableNotifications() {
		BluetoothGattService RxService = bluetoothGatt
				.getService(UUID.fromString("6E401570-B5A3-F393-E0A9-E50E24DCCA9E"));
		if (RxService == null) {
			Log.e(TAG, "该蓝牙设备未发现此服务：6E401570-B5A3-F393-E0A9-E50E24DCCA9E");
			broadcastAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService
				.getCharacteristic(UUID.fromString("6E401571-B5A3-F393-E0A9-E50E24DCCA9E"));
		if (RxChar == null) {
			Log.i(TAG, "发送特征未发现");
			broadcastAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
			return;
		}
		boolean isEnableNotification = bluetoothGatt
				.setCharacteristicNotification(RxChar, true);
		Log.e(TAG, "setCharacteristicNotification:" + isEnableNotification);
		List<BluetoothGattDescriptor> descriptorList = RxChar.getDescriptors();
		for (BluetoothGattDescriptor descriptor : descriptorList) {
			// Only the client configuration descriptor turns notifications on.
			if (!descriptor.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) {
				continue;
			}
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			boolean isWriteDes = bluetoothGatt.writeDescriptor(descriptor);
			Log.e(TAG, "writeDescriptor:" + isWriteDes);
		}
	}

	/**
	 * A repeat call reuses the stored BluetoothManager but fetches the adapter again. Until this
	 * returns true, connect() keeps returning false.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "不能初始化 BluetoothManager");
				return false;
			}
		}
		Log.e(TAG, "获得蓝牙适配器");
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "无法获得BluetoothAdapter");
			return false;
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
