package com.fenletro.cloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** The mall's home web page; the cloud-storage pages share its address and the page to go back to. */
public class HomeFragment extends Fragment {
	public static String url = "";
	public static String backUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView web = new WebView(getActivity());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
		return web;
	}
}
