/*
 * Connects the phone to a BLE device advertising one fixed service UUID, drives it through a bound
 * UartServices instance, and hosts a main fragment and a settings fragment. Broadcasts tie the
 * parts together. The UART service's GATT and data actions and the UI's DO_ requests all arrive at
 * ActionReceiver. That receiver either writes commands built by MassagerProtocol or passes
 * incoming packets to handleReceived. handleReceived stores decoded values in MassagerProtocol's
 * static state and rebroadcasts them for the UI. Timer threads post numbered messages to
 * uiHandler, so layout changes run on the main thread.
 */
package com.selvirel.tensems;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.byone.relief.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends FragmentActivity {

	/** Held only by apps signed like this one, so other apps' broadcasts don't reach the receivers. */
	public static final String BROADCAST_PERMISSION = "com.byone.relief.permission.BROADCAST";

	/**
	 * Created lazily by showFragment and reused on later switches, so its listener is attached
	 * only once.
	 */
	private MainFragment mainFragment;
	private SettingsFragment settingsFragment;
	/**
	 * Only ever reset to false in showFragment. While it is true, the next switch to the main
	 * fragment uses no transition animation.
	 */
	private boolean fragmentStacked = false;

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Static, so the reference outlives this activity instance. It is set in onServiceConnected
	 * and checked for null before binding again. Most callers below use it without a null check,
	 * so they assume the service has already connected.
	 */
	private static UartServices uartService = null;
	/**
	 * Holds bindService's result, so onDestroy unbinds only a binding that was actually made.
	 */
	private boolean serviceBound = false;

	/**
	 * Overlay views looked up in onCreate and shown or hidden on top of the fragment container.
	 */
	private RelativeLayout connectedLayout,notConnectedLayout,timeoutLayout,timeoutConfirmLayout,manualLayout;
	/**
	 * 0 means the main fragment and any other value means settings. The connection and timeout
	 * overlays follow MassagerProtocol state only while this is 0.
	 */
	private int currentFragment;
	/**
	 * Mode from the previous mode report. handleReceived compares it with the new report to detect
	 * an actual change.
	 */
	private int currentMode = MassagerProtocol.defaultMode;


	/**
	 * hideTimer drives the manual hint. connectedTimer is rebuilt on each connection to hide the
	 * connected banner.
	 */
	private Timer connectedTimer,hideTimer = new Timer();
	/**
	 * Runs on the timer thread, so it only posts message 1 and leaves the view work to uiHandler.
	 */
	private TimerTask hideTimerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			uiHandler.sendMessage(message);
		}
	},connectedTimerTask;

	/**
	 * Binding is asynchronous: uartService stays null until this callback runs, and initialize is
	 * called before anything else uses the service.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			uartService = ((UartServices.LocalBinder) rawBinder).getService();
			uartService.initialize();
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.e("SAMPLEDEV","onServiceDisconnected");
		}
	};

	private final int startupState = 1;
	/**
	 * Main-thread dispatcher for messages from timer threads and the receiver. Message 1 hides the
	 * manual hint and starts scanning, 2 switches to the fragment in arg1, 3 hides the connected
	 * banner, and 4 calls onIdle.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					manualLayout.setVisibility(View.INVISIBLE);
					// Cancels and drops the timer and task, so a tap on the hint afterwards, which
					// repeats this teardown, finds nothing left to cancel.
					if (hideTimer != null) {
						hideTimer.cancel();
						hideTimer = null;
					}
					if (hideTimerTask != null) {
						hideTimerTask.cancel();
						hideTimerTask = null;
					}
					restartScan();
					break;
				case 2:
					showFragment(msg.arg1);
					break;
				case 3:
					connectedLayout.setVisibility(View.INVISIBLE);
					break;
				case 4:
					onIdle();
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private ActionReceiver actionReceiver = new ActionReceiver();

	/**
	 * Settings opens fragment 1. Exit runs the same shutdown path the device's shutdown report
	 * triggers.
	 */
	private MainFragment.OnMainActionListener mainActionListener = new MainFragment.OnMainActionListener() {
		@Override
		public void onSettingsClick() {
			showFragment(1);
		}
		@Override
		public void onExitClick() {
			shutdownApp();
		}
	};

	private SettingsFragment.OnBackListener backListener=new SettingsFragment.OnBackListener() {
		@Override
		public void onBack() {
			showFragment(0);
		}
	};

	/**
	 * Connects to the first result that arrives. startScan filters the scan by the service UUID,
	 * so any advertiser of that service is accepted.
	 */
	BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			Log.e("SAMPLEDEV",device.getName()+" "+device.getAddress());
			Log.e("SAMPLEDEV","rssi:"+rssi+"scanRecord:"+BleUtils.toHexString(scanRecord));

			connectDevice(device);
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean connectDevice(BluetoothDevice device) {
		String deviceName = device.getName();
		String deviceAddress = device.getAddress();
		Log.e("SAMPLEDEV",deviceName+" "+deviceAddress);
		Log.e("SAMPLEDEV","找到设备了");
		bluetoothAdapter.stopLeScan(leScanCallback);
		DateFormatter.putString(context, "KEY_DEVICE_ADDRESS", deviceAddress);
		uartService.connect(deviceAddress);
		return true;
	}

	/**
	 * Drops null packets and packets MassagerProtocol rejects. data[0] selects the kind of report
	 * and data[2] usually carries its value. Each case updates MassagerProtocol's static copy and
	 * rebroadcasts the value as an ACTION_MASSAGER_ action for the fragments.
	 */
	private void handleReceived(byte[] data) {
		if (data == null || !MassagerProtocol.isValidPacket(data)){
			return;
		}

		int _value = 0;
		int _high = 0, _low;
		Intent intent;
		switch (data[0]) {
			case 1:
				//receive power command
				switch (data[2]) {
					case 3:
						Log.e("MainActivity", "Received Command: Shutdown");
						intent = new Intent("com.sampledev.tensems.ACTION_EXIT_APP");
						sendBroadcast(intent);
						break;
					case 9:
						Log.e("MainActivity", "Received Command: Start");
						MassagerProtocol.setStatus(1);
						intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED");
						intent.putExtra("KEY_STATUS", 1);
						sendBroadcast(intent);
						break;
					case 6:
						Log.e("MainActivity", "Received Command: Pause");
						MassagerProtocol.setStatus(2);
						intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED");
						intent.putExtra("KEY_STATUS", 2);
						sendBroadcast(intent);
						break;
					default:
						break;
				}
				break;
			case 3:
				_value = data[2];
				Log.e("MainActivity", "Received Command: Intensity "+String.format("%d", _value));
				// Above 50 without high intensity allowed, the value is not stored. The device is
				// asked to drop to 50, and the alert broadcast follows 100 ms later. Example: a
				// report of 60 sends DO_INTENSITY 50 and leaves the stored intensity unchanged.
				if(_value>50&&(!MassagerProtocol.isHighIntensityAllowed())){
					intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY");
					intent.putExtra("KEY_INTENSITY", 50);
					sendBroadcast(intent);
					new Handler().postDelayed(new Runnable(){
						public void run() {
							Intent intent = new Intent("com.sampledev.tensems.ACTION_SHOW_INTENSITY_ALERT");
							sendBroadcast(intent);
						} }, 100);
					break;
				}
				// A value of exactly 50 neither shows nor hides the alert; it is only stored and
				// rebroadcast.
				if(_value<50) {
					sendBroadcast(new Intent("com.sampledev.tensems.ACTION_HIDE_INTENSITY_ALERT"));
				}
				MassagerProtocol.setIntensity(_value);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_INTENSITY");
				intent.putExtra("KEY_INTENSITY", _value);
				sendBroadcast(intent);
				break;
			case 5:
				// 12-bit value: low nibble of data[1] is the high part, data[2] the low byte
				_high = 15 & data[1];
				_low = 255 & data[2];
				// Example: data[1]=0x12 and data[2]=0x34 give high 2 and low 52, so the value is
				// 2*256+52=564. The 255 mask keeps a byte above 127 from sign-extending into a
				// negative low part.
				_value = _low + (_high << 8);
				Log.e("MainActivity", "Received Command: Time "+String.format("%d", _value));
				MassagerProtocol.setTime(_value);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_TIME");
				intent.putExtra("KEY_TIME", _value);
				sendBroadcast(intent);
				// A remaining time of zero ends the session. The timed-out flag is set, intensity
				// 0 is requested, the timeout alert is broadcast 100 ms later and the session is
				// saved. Any other value only updates the recorder.
				if (_value == 0){
					MassagerProtocol.setTimedOut(true);
					intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY");
					intent.putExtra("KEY_INTENSITY", 0);
					sendBroadcast(intent);
					new Handler().postDelayed(new Runnable(){
						public void run() {
							Intent intent = new Intent("com.sampledev.tensems.ACTION_SHOW_TIMEOUT_ALERT");
							sendBroadcast(intent);
						} }, 100);
					TimeRecorder.getInstance(context).saveSession();
				}else{
					TimeRecorder.getInstance(context).updateTime(_value);
				}
				break;
			case 6:
				_value = data[2];
				Log.e("MainActivity", "Received Command: Mode "+String.format("%d", _value));
				MassagerProtocol.setMode(_value);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_MODE");
				intent.putExtra("KEY_MODE", _value);
				sendBroadcast(intent);
				// Intensity is reset to 0 only when the reported mode differs from the previous
				// report and the status is nonzero. currentMode is updated after the comparison,
				// so the first report is compared with the default mode.
				if((currentMode != MassagerProtocol.getMode())&&(MassagerProtocol.getStatus() != 0)){
					intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY");
					intent.putExtra("KEY_INTENSITY", 0);
					sendBroadcast(intent);
				}
				currentMode = _value;
				break;
			case 8:
				// These reports are one-based on the device, so 1 is subtracted: data[2]=3 is
				// stored as 2. Like the next three cases, it forces mode 9, the mode the DO_
				// handlers write before sending such a parameter.
				_value = data[2] - 1;
				Log.e("MainActivity", "Received Command: PluseWidth "+String.format("%d", _value));
				MassagerProtocol.setPulseWidth(_value);
				MassagerProtocol.setMode(9);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_PLUSR_WIDTH");
				intent.putExtra("KEY_PLUSR_WIDTH", _value);
				sendBroadcast(intent);
				break;
			case 9:
				_value = data[2] - 1;
				Log.e("MainActivity", "Received Command: Frequency "+String.format("%d", _value));
				MassagerProtocol.setFrequency(_value);
				MassagerProtocol.setMode(9);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_FREQUENCY");
				intent.putExtra("KEY_FREQUENCY", _value);
				sendBroadcast(intent);
				break;
			case 10:
				_value = data[2] - 1;
				Log.e("MainActivity", "Received Command: Continuous "+String.format("%d", _value));
				MassagerProtocol.setContinuous(_value);
				MassagerProtocol.setMode(9);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_CONTINUOUS");
				intent.putExtra("KEY_CONTINUOUS", _value);
				sendBroadcast(intent);
				break;
			case 14:
				// Unlike the three cases above, interval is stored exactly as received, with no
				// offset.
				_value = data[2];
				Log.e("MainActivity", "Received Command: Interval "+String.format("%d", _value));
				MassagerProtocol.setInterval(_value);
				MassagerProtocol.setMode(9);
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_INTERVAL");
				intent.putExtra("KEY_INTERVAL", _value);
				sendBroadcast(intent);
				break;
			case 15:
				_value = data[2];
				Log.e("MainActivity", "Received Command: Load "+String.format("%d", _value));
				// Only a byte of exactly 1 counts as load on; every other value reports false.
				MassagerProtocol.setLoadOn((data[2] == 1));
				intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_LOAD");
				if(data[2] == 1){
					intent.putExtra("KEY_LOAD", true);
				}else{
					intent.putExtra("KEY_LOAD", false);
				}
				sendBroadcast(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Saves the session and writes the shutdown command first. The process is ended 500 ms later,
	 * leaving time for the write to be issued.
	 */
	private void shutdownApp() {
		TimeRecorder.getInstance(context).saveSession();
		uartService.writeData(MassagerProtocol.buildShutdownCommand());
		new Handler().postDelayed(new Runnable(){
			public void run() {
				System.exit(0);
			} }, 500);
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The connected service is
	 * delivered later through serviceConnection.
	 */
	private void bindUartService() {
		Intent bindIntent = new Intent(this, UartServices.class);
		serviceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Collects four groups of actions: UI actions, status rebroadcasts, DO_ requests from the UI,
	 * and the UART service's com.tensems.ble actions. An action left out of this filter never
	 * reaches ActionReceiver, even when a branch there handles it.
	 */
	private static IntentFilter buildActionFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START");
		intentFilter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP");
		intentFilter.addAction("com.sampledev.tensems.ACTION_CHANGE_FRAGMENT");
		intentFilter.addAction("com.sampledev.tensems.ACTION_READ_MANUAL_MESSAGE_HIDE");
		intentFilter.addAction("com.sampledev.tensems.ACTION_SHOW_TIMEOUT_ALERT");

		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_INTENSITY");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_TIME");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_MODE");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_PLUSR_WIDTH");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_FREQUENCY");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_CONTINUOUS");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_INTERVAL");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_LOAD");

		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_STATUS_CHANGED");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_TIME");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_MODE");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_PLUSR_WIDTH");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_FREQUENCY");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_CONTINUOUS");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_INTERVAL");
		intentFilter.addAction("com.sampledev.tensems.ACTION_MASSAGER_DO_LOAD");

		intentFilter.addAction("com.sampledev.tensems.ACTION_EXIT_APP");

		intentFilter.addAction("com.tensems.ble.ACTION_RSSI");
		intentFilter.addAction("com.tensems.ble.ACTION_DATA_RSSI");
		intentFilter.addAction("com.tensems.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.tensems.ble.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.tensems.ble.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.tensems.ble.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART");
		return intentFilter;
	}

	private void onIdle() {

	}

	/**
	 * Timer.schedule throws on a cancelled timer or an already scheduled task, so this can run
	 * once per instance; onCreate is its only caller. After five seconds, message 1 hides the hint
	 * and starts scanning unless a tap has done it first.
	 */
	private void showManualHint() {
		manualLayout.setVisibility(View.VISIBLE);
		hideTimer.schedule(hideTimerTask, 5*1000);
	}

	/**
	 * Id 0 shows the main fragment and any other id shows settings. replace swaps out whatever
	 * fragment is in the container. currentFragment is updated before updateNotConnectedLayout so
	 * the overlay matches the new fragment.
	 */
	public void showFragment(int id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (id == 0) {
			// After a stacked state, the return to the main fragment is not animated and the flag
			// is cleared. Otherwise it slides in from the left.
			if (fragmentStacked) {
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				fragmentStacked=false;
			} else {
				ft.setCustomAnimations(R.anim.in_from_left,R.anim.out_to_right);
			}
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				mainFragment.setOnMainActionListener(mainActionListener);
			}

			ft.replace(R.id.fragment_container, mainFragment);
			ft.show(mainFragment);
		}
		else {
			ft.setCustomAnimations(R.anim.in_from_right,R.anim.out_to_left);
			if (settingsFragment == null) {
				settingsFragment = new SettingsFragment();
				settingsFragment.setBackListener(backListener);
			}

			ft.replace(R.id.fragment_container, settingsFragment);
			ft.show(settingsFragment);
		}

		ft.commit();
		currentFragment = id;
		updateNotConnectedLayout();
	}

	/**
	 * Does nothing without an adapter. A disabled adapter prompts the user, and the answer arrives
	 * in onActivityResult with request code 0. An enabled adapter only binds the service; scanning
	 * starts later through the manual hint path.
	 */
	private void checkBluetooth() {
		if(bluetoothAdapter == null){
			// Get bluetoothAdapter
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// Check if bluetoothAdapter supported or not
		if (bluetoothAdapter == null) {
			return;
		}

		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetoothIntent, 0);
		}else{
			// Start UartService
			if (uartService == null) {
				bindUartService();
			}
		}

	}

	/**
	 * Shows the connected banner and hides it again through message 3 after five seconds. Any
	 * earlier timer and task are cancelled first, so a reconnect restarts the five-second count
	 * instead of hiding the new banner early.
	 */
	private void showConnectedLayout() {
		notConnectedLayout.setVisibility(View.INVISIBLE);
		connectedLayout.setVisibility(View.VISIBLE);
		if (connectedTimer != null) {
			connectedTimer.cancel();
			connectedTimer = null;
		}
		if (connectedTimer == null) {
			connectedTimer = new Timer();
		}
		if (connectedTimerTask != null) {
			connectedTimerTask.cancel();
			connectedTimerTask = null;
		}
		connectedTimer = new Timer();
		if (connectedTimerTask == null) {
			connectedTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 3;
					uiHandler.sendMessage(message);
				}
			};
		}
		connectedTimer.schedule(connectedTimerTask, 5000);
	}

	/**
	 * The not-connected overlay shows only on the main fragment while MassagerProtocol reports no
	 * connection.
	 */
	private void updateNotConnectedLayout() {
		if (currentFragment != 0) {
			notConnectedLayout.setVisibility(View.INVISIBLE);
		} else {
			if (MassagerProtocol.isConnected()) {
				notConnectedLayout.setVisibility(View.INVISIBLE);
			} else {
				notConnectedLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showTimeoutLayout() {
		timeoutLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * From API 23, BLE scan results need location permission. If it is missing, permission is
	 * requested with code 1 and onRequestPermissionsResult starts the scan when it is granted. On
	 * older versions, scanning starts at once.
	 */
	private void checkLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			if (locationPermission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Toast.makeText(context, "需要定位权限", Toast.LENGTH_LONG).show();
				}
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			} else {
				startScan();
			}
		} else {
			startScan();
		}
	}

	/**
	 * Stops any scan using the same callback before starting, so a restart does not register the
	 * callback twice. Below API 18 no scan runs, but the not-connected overlay is still shown.
	 */
	private void startScan() {
		if (bluetoothAdapter != null) {
			notConnectedLayout.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				bluetoothAdapter.stopLeScan(leScanCallback);
			}

			UUID[] serviceUUIDs = new UUID[]{ UUID.fromString("6E401570-B5A3-F393-E0A9-E50E24DCCA9E")};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				bluetoothAdapter.startLeScan(serviceUUIDs, leScanCallback);
			}
		}
	}

	private void restartScan() {
		checkLocationPermission();
	}

	/**
	 * Four writes are spaced 100 ms apart, each in its own main-thread callback: time, mode,
	 * current intensity, then start. Time and mode use the protocol defaults, while intensity uses
	 * the stored value.
	 */
	private void sendInitialSettings() {
		new Handler().postDelayed(new Runnable(){
			public void run() {
				uartService.writeData(MassagerProtocol.buildTimeCommand(MassagerProtocol.defaultTime));
			} }, 100);
		new Handler().postDelayed(new Runnable(){
			public void run() {
				uartService.writeData(MassagerProtocol.buildModeCommand(MassagerProtocol.defaultMode));
			} }, 200);
		new Handler().postDelayed(new Runnable(){
			public void run() {
				uartService.writeData(MassagerProtocol.buildIntensityCommand(MassagerProtocol.getIntensity()));
			} }, 300);
		new Handler().postDelayed(new Runnable(){
			public void run() {
				uartService.writeData(MassagerProtocol.buildStartCommand());
			} }, 400);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void stopScan() {
		if(bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
			uartService.disconnect();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK){
				if(uartService == null){
					bindUartService();
				}
				restartScan();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		connectedLayout = findViewById(R.id.rlBluetoothConnected);
		manualLayout = findViewById(R.id.rlPleaseReadManual);
		// A tap does the same teardown as message 1, but hides the hint with GONE instead of
		// INVISIBLE.
		manualLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				manualLayout.setVisibility(View.GONE);
				if (hideTimer != null) {
					hideTimer.cancel();
					hideTimer = null;
				}
				if (hideTimerTask != null) {
					hideTimerTask.cancel();
					hideTimerTask = null;
				}
				restartScan();
			}
		});

		connectedLayout = findViewById(R.id.rlBluetoothConnected);
		connectedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connectedLayout.setVisibility(View.INVISIBLE);
			}
		});

		notConnectedLayout = findViewById(R.id.rlBluetoothNotConected);
		notConnectedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens SubSettingMainActivity at sub-index 7 with the same slide-in animation
				// used for settings.
				Intent intent = new Intent(context, SubSettingMainActivity.class);
				intent.putExtra("KEY_SUB_INDEX", 7);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		timeoutLayout = findViewById(R.id.rlTimeoutAlert);
		// Both timeout views dismiss the alert, clear the timed-out flag and resend the pending
		// time through DO_TIME. That handler writes the time to the device.
		timeoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeoutLayout.setVisibility(View.INVISIBLE);
				MassagerProtocol.setTimedOut(false);
				Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_TIME");
				intent.putExtra("KEY_TIME", MassagerProtocol.getPendingTime());
				sendBroadcast(intent);
			}
		});

		timeoutConfirmLayout = findViewById(R.id.rlTimeoutAlertConfirm);
		timeoutConfirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeoutLayout.setVisibility(View.INVISIBLE);
				MassagerProtocol.setTimedOut(false);
				Intent intent = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_TIME");
				intent.putExtra("KEY_TIME", MassagerProtocol.getPendingTime() );
				sendBroadcast(intent);
			}
		});

		// The fragment is shown first so currentFragment is set before any overlay logic runs. The
		// hint's five-second timer then leads to the first scan.
		showFragment(0);
		checkBluetooth();
		showManualHint();
		// Once per activity, paired with unregisterReceiver in onDestroy.
		registerReceiver(actionReceiver,buildActionFilter(), BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(currentFragment == 0){
			if(MassagerProtocol.isConnected()){
				notConnectedLayout.setVisibility(View.INVISIBLE);
			}else{
				notConnectedLayout.setVisibility(View.VISIBLE);
			}
			if(!MassagerProtocol.isTimedOut()){
				timeoutLayout.setVisibility(View.INVISIBLE);
			}else{
				timeoutLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()){
			bluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(actionReceiver);
		if (serviceBound) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:  {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startScan();
				}
				break;
			}
		}
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch views and
	 * create Handlers directly. The first matching branch in the equals chain wins, and several
	 * status actions are matched but ignored here.
	 */
	public class ActionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START")){
				MassagerProtocol.setConnected(false);
				restartScan();
			}else if(action.equals("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP")){
				// Sends the four staggered initial writes at 100–400 ms, then stops scanning and
				// disconnects at 500 ms, after those writes are due.
				MassagerProtocol.setConnected(false);
				sendInitialSettings();
				new Handler().postDelayed(new Runnable(){
					public void run() {
						stopScan();
					} }, 500);
			}else if(action.equals("com.sampledev.tensems.ACTION_READ_MANUAL_MESSAGE_HIDE")){
				MassagerProtocol.setConnected(false);
				restartScan();
			}else if(action.equals("com.sampledev.tensems.ACTION_CHANGE_FRAGMENT")){
				int index = intent.getIntExtra("KEY_FRAGMENT_INDEX", 0);
				// A request for the fragment already showing is ignored. Any other switch goes
				// through uiHandler message 2.
				if(currentFragment != index){
					Message message = new Message();
					message.what = 2;
					message.arg1 = index;
					uiHandler.sendMessage(message);
				}
			}else if(action.equals("com.tensems.ble.ACTION_RSSI")){
			}else if(action.equals("com.tensems.ble.ACTION_DATA_RSSI")){
			}else if(action.equals("com.tensems.ble.ACTION_GATT_CONNECTED")){
				Log.e("SAMPLEDEV","ACTION_GATT_CONNECTED");
				MassagerProtocol.setConnected(true);
				showConnectedLayout();
			}else if(action.equals("com.tensems.ble.ACTION_GATT_DISCONNECTED")){
				Log.e("MainActivity","ACTION_GATT_DISCONNECTED");
				MassagerProtocol.setConnected(false);
				updateNotConnectedLayout();
				// Marks the connection lost before closing the service connection, so the overlay
				// updates right away.
				uartService.close();
			}else if(action.equals("com.tensems.ble.ACTION_GATT_SERVICES_DISCOVERED")){
				Log.e("SAMPLEDEV","ACTION_GATT_SERVICES_DISCOVERED");
				// Notifications are enabled before the initial settings are sent, so the device's
				// replies arrive as ACTION_DATA_AVAILABLE.
				uartService.enableNotifications();
				sendInitialSettings();
				TimeRecorder.getInstance(MainActivity.this.context).saveSession();
			}else if(action.equals("com.tensems.ble.ACTION_DATA_AVAILABLE")){
				Log.e("SAMPLEDEV","ACTION_DATA_AVAILABLE");
				byte[] txValue = intent.getByteArrayExtra("com.tensems.ble.EXTRA_DATA");
				handleReceived(txValue);
			}else if(action.equals("com.sampledev.tensems.ACTION_SHOW_TIMEOUT_ALERT")){
				showTimeoutLayout();
			}else if(action.equals("com.tensems.ble.DEVICE_DOES_NOT_SUPPORT_UART")){
				Toast.makeText(MainActivity.this.context, MainActivity.this.context.getResources().getString(R.string.ble_unsupported), Toast.LENGTH_SHORT).show();
			}else if(action.equals("com.sampledev.tensems.ACTION_READ_MANUAL_MESSAGE_HIDE")) {
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_STATUS_CHANGED")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_INTENSITY")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_TIME")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_MODE")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_PLUSR_WIDTH")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_FREQUENCY")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_CONTINUOUS")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_INTERVAL")){
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_LOAD")){
				// The default is true, so a broadcast without KEY_LOAD counts as load on. Load off
				// zeroes the stored intensity and writes that zero to the device.
				if(intent.getBooleanExtra("KEY_LOAD", true) == false){
					MassagerProtocol.setIntensity(0);
					uartService.writeData(MassagerProtocol.buildIntensityCommand(MassagerProtocol.getIntensity()));
				}
			}else if(action.equals("com.sampledev.tensems.ACTION_EXIT_APP")){
				shutdownApp();
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_STATUS_CHANGED")) {
				// Status 1 sends start and 2 sends pause; any other value sends nothing.
				int _status = intent.getIntExtra("KEY_STATUS", 0);
				if(_status == 1){
					uartService.writeData(MassagerProtocol.buildStartCommand());
				}else if(_status == 2){
					uartService.writeData(MassagerProtocol.buildPauseCommand());
				}
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_INTENSITY")) {
				int _intensity = intent.getIntExtra("KEY_INTENSITY", MassagerProtocol.defaultIntensity);
				uartService.writeData(MassagerProtocol.buildIntensityCommand(_intensity));
				TimeRecorder.getInstance(MainActivity.this.context).saveSession();
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_TIME")) {
				int _time = intent.getIntExtra("KEY_TIME", MassagerProtocol.defaultTime);
				uartService.writeData(MassagerProtocol.buildTimeCommand(_time));
				// Kept as the pending time so the timeout alert can resend it later.
				MassagerProtocol.setPendingTime(_time);
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_MODE")) {
				int _mode = intent.getIntExtra("KEY_MODE", MassagerProtocol.defaultMode);
				uartService.writeData(MassagerProtocol.buildModeCommand(_mode));
				TimeRecorder.getInstance(MainActivity.this.context).saveSession();
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_PLUSR_WIDTH")) {
				// Mode 9 is written first, and the parameter follows 100 ms later. The value is
				// captured as a final local for the delayed callback; the next three branches
				// follow the same pattern.
				uartService.writeData(MassagerProtocol.buildModeCommand(9));
				final int _pulseWidth = intent.getIntExtra("KEY_PLUSR_WIDTH", MassagerProtocol.defaultPulseWidth);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						uartService.writeData(MassagerProtocol.buildPulseWidthCommand(_pulseWidth));
					} }, 100);
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_FREQUENCY")) {
				uartService.writeData(MassagerProtocol.buildModeCommand(9));
				final int _frequency = intent.getIntExtra("KEY_FREQUENCY", MassagerProtocol.defaultFrequency);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						uartService.writeData(MassagerProtocol.buildFrequencyCommand(_frequency));
					} }, 100);
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_CONTINUOUS")) {
				uartService.writeData(MassagerProtocol.buildModeCommand(9));
				final int _continuous = intent.getIntExtra("KEY_CONTINUOUS", MassagerProtocol.defaultContinuous);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						uartService.writeData(MassagerProtocol.buildContinuousCommand(_continuous));
					} }, 100);
			}else if(action.equals("com.sampledev.tensems.ACTION_MASSAGER_DO_INTERVAL")) {
				uartService.writeData(MassagerProtocol.buildModeCommand(9));
				final int _interval = intent.getIntExtra("KEY_INTERVAL", MassagerProtocol.defaultInterval);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						uartService.writeData(MassagerProtocol.buildIntervalCommand(_interval));
					} }, 100);
			}
		}
	}
}
