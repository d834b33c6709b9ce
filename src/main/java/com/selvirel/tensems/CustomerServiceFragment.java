package com.selvirel.tensems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.byone.relief.R;

/**
 * Static screen that only inflates fragment_customer_service. It holds no state and has no
 * listeners.
 */
public class CustomerServiceFragment extends android.support.v4.a.j {
	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer_service, container, false);
	}
    
}
