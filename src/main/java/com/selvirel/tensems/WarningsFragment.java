/*
 * Shows a warnings HTML page bundled in the app's assets inside a WebView, loaded once the hosting
 * activity has been created.
 */
package com.selvirel.tensems;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WarningsFragment extends Fragment {
    private WebView webView;

    private void loadWarnings(){
        // Found through the activity, so the fragment's layout must already be attached, which
        // holds by the time onActivityCreated runs.
        webView = getActivity().findViewById(com.byone.relief.R.id.webviewWarnings);
        // Loads again each time onActivityCreated runs, for example when the activity is
        // recreated.
        webView.loadUrl("file:///android_asset/warnings.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.byone.relief.R.layout.fragment_warnings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadWarnings();
    }

}
