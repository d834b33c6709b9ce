/*
 * Shows or hides a Bluetooth indicator layout to match the connection state. onResume sets it from
 * MassagerProtocol.isConnected(). While the fragment is started, a broadcast receiver keeps it
 * current: a GATT connect broadcast shows it, and disconnect, scan start and scan stop broadcasts
 * hide it. The layout is looked up in onActivityCreated, so it is set before onStart registers the
 * receiver or onResume touches it, and onStop unregisters the receiver.
 */
package com.selvirel.tensems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.byone.relief.R;

public class BluetoothFragment extends Fragment {
	private RelativeLayout bluetoothLayout;
	private BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bluetoothLayout = getActivity().findViewById(R.id.rlBluetooth);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tensems.ble.ACTION_GATT_CONNECTED");
		filter.addAction("com.tensems.ble.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START");
		filter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP");
		// Only broadcasts from holders of MainActivity.BROADCAST_PERMISSION are delivered. The
		// null handler means onReceive runs on the main thread, so it can change the view
		// directly.
		getActivity().registerReceiver(bluetoothReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Sets the starting state, because broadcasts sent while the fragment was stopped are not
		// received.
		if (MassagerProtocol.isConnected()) {
			bluetoothLayout.setVisibility(View.VISIBLE);
		} else {
			bluetoothLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Must stay paired with registerReceiver in onStart().
		getActivity().unregisterReceiver(bluetoothReceiver);
	}
	   
	public class BluetoothReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.tensems.ble.ACTION_GATT_CONNECTED")) {
				bluetoothLayout.setVisibility(View.VISIBLE);
			} else if (action.equals("com.tensems.ble.ACTION_GATT_DISCONNECTED")) {
				bluetoothLayout.setVisibility(View.INVISIBLE);
			} else if (action.equals("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START")) {
				bluetoothLayout.setVisibility(View.INVISIBLE);
			} else if (action.equals("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP")) {
				bluetoothLayout.setVisibility(View.INVISIBLE);
			}
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bluetooth, container, false);
	}

}
