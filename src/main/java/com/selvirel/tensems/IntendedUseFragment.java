package com.selvirel.tensems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.byone.relief.R;

/**
 * Displays intended_use.html from the app's assets in a WebView and does nothing else.
 */
public class IntendedUseFragment extends android.support.v4.a.j {
	private WebView webView;
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intended_use, container, false);
	}
	
	@Override
	public void e(Bundle savedInstanceState) {
		super.e(savedInstanceState);
		
		loadIntendedUseDoc();
	}

	private void loadIntendedUseDoc() {
		// Looked up after inflation, so the layout must define webviewIntendedUse.
		webView = (WebView) c().findViewById(R.id.webviewIntendedUse);
        webView.loadUrl("file:///android_asset/intended_use.html");
	}

}
