/*
 * Displays the intended-use document, a local HTML file from the app's assets, in a WebView once
 * the activity is created.
 */
package com.selvirel.tensems;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.byone.relief.R;

public class IntendedUseFragment extends Fragment {
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intended_use, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadIntendedUseDoc();
	}

	private void loadIntendedUseDoc() {
		webView = getActivity().findViewById(R.id.webviewIntendedUse);
        webView.loadUrl("file:///android_asset/intended_use.html");
	}

}
