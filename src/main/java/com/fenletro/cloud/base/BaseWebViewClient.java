package com.fenletro.cloud.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletro.cloud.WebPackage;

/** The web pages' client: a page of the unzipped web package that fails to load has the package unzipped again. */
public class BaseWebViewClient extends WebViewClient {

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (failingUrl != null && failingUrl.startsWith("file://") && failingUrl.contains("Add_WebView")) {
			WebPackage.getInstance().onWebResourcesErr();
		}
	}
}
