package com.selvirel.tensems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.byone.relief.R;

/**
 * Shows rlBluetooth only after a GATT connection is reported. Every other event hides it.
 */
public class BluetoothFragment extends android.support.v4.a.j {
	private RelativeLayout bluetoothLayout;
	private BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
		bluetoothLayout = (RelativeLayout) c().findViewById(R.id.rlBluetooth);
	}
	
	@Override
	public void j() {
		super.j();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tensems.ble.ACTION_GATT_CONNECTED");
		filter.addAction("com.tensems.ble.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START");
		filter.addAction("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP");
		c().registerReceiver(bluetoothReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void k() {
		super.k();
		
		// Re-reads the connection state so that the layout is correct even without a recent
		// broadcast.
		if (MassagerProtocol.isConnected()) {
			bluetoothLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the space reserved, so neighbouring views don't
			// shift.
			bluetoothLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void m() {
		super.m();
		// Must stay paired with registerReceiver in j().
		c().unregisterReceiver(bluetoothReceiver);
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
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bluetooth, container, false);
	}

}
