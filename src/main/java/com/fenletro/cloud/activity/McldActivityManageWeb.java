/*
 * Shows a camera's settings page in a WebView with JavaScript on. The page name comes from the
 * "html_url" extra: a copy in the app's web folder is used when present, else the bundled asset.
 * Pages call back through the JsInterface bridge. One call returns the serial, status and language
 * as JSON to a named JavaScript callback, and another closes the screen.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenletro.cloud.FileUtils;
import com.fenletro.cloud.base.BaseWebViewClient;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A camera's settings as a web page of the web package (html_url "htmlName=<page>"): from the unzipped package when
 * there is one, else from the assets. The page asks for the camera through McldActivityNativeJS.callNative.
 */
public class McldActivityManageWeb extends McldActivity {
	private WebView mWebView;
	private String mSerialNumber;
	private String mStatus;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_web"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mStatus = getIntent().getStringExtra("status");
		// String.valueOf turns a missing extra into "null". For "htmlName=set.html" the page name
		// becomes "set.html".
		String html = String.valueOf(getIntent().getStringExtra("html_url")).replace("htmlName=", "");
		String folder = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
				+ File.separator + "Add_WebView" + File.separator;
		String page = new File(folder + html).isFile() ? "file://" + folder + html : "file:///android_asset/" + html;
		mWebView = (WebView) findViewById(MResource.getViewIdByName(this, "manage_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new BaseWebViewClient());
		mWebView.addJavascriptInterface(new JsInterface(), "McldActivityNativeJS");
		mWebView.loadUrl(page);
	}

	private class JsInterface {
		@JavascriptInterface
		public void callNative(String functionName, String paramJson, final String callback) {
			if ("get_native_param".equals(functionName)) {
				final String param;
				try {
					param = new JSONObject().put("sn", mSerialNumber).put("status", mStatus)
							.put("language", AppUtils.getLanguage(McldActivityManageWeb.this)).toString();
				} catch (JSONException e) {
					// If building the JSON fails, the call is dropped and the callback never runs.
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The JSON is wrapped in single quotes as the callback's one string
						// argument, so for callback "cb" the page runs cb('{"sn":...}').
						mWebView.loadUrl("javascript:" + callback + "('" + param + "')");
					}
				});
			} else if ("return_devices_list".equals(functionName)) {
				// Any other function name is ignored.
				finish();
			}
		}
	}
}
