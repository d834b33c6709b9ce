/*
 * Inflates the fixed customer service layout and adds no behaviour of its own; onActivityCreated
 * only calls the superclass.
 */
package com.selvirel.tensems;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.byone.relief.R;

public class CustomerServiceFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer_service, container, false);
	}
    
}
