/*
 * Shows a guide for scheduled alerting, either as native views or as a bundled HTML page, chosen
 * by mStyleVimtag. onCreate fills the native text in findView, then initView sets up the WebView,
 * registers a bridge object and loads the local page. The page requests its parameters through
 * callNative, which stores the page name in mLoadweb and posts message 1 to mHandler. The handler
 * sends language and mLoadweb back to the page by running a javascript: URL.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityPlanAlertGuide extends McldActivity {
	SeekBar seekbar_daytime, seekbar_night;
	TextView t1, t2, t21, t3, txt1, txt2;
	private WebView webView;

	private Message msg = new Message();
	private String language = "";
	private String mLoadweb = "";
	private String paramFeedback = "";
	private ScrollView scroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "plan_protection"));
		setActivityTitle(getString(MResource.getStringIdByName(this,"mcs_scheduled_alerting")));
		setActivityBackEvent();
		// language is read before the page exists, so it is ready when the handler later sends it.
		getLanguage();
		findView();
		initView();
	}

	private void getLanguage() {
		language = AppUtils.getLanguage(this);
	}

	public void findView() {
		webView = (WebView) findViewById(MResource.getViewIdByName(this, "webView"));
		scroll = (ScrollView) findViewById(MResource.getViewIdByName(this, "scroll"));
		
		// Both layouts are filled in below; visibility alone decides which one the user sees.
		if (mStyleVimtag) {
			scroll.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			scroll.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		
		seekbar_daytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
		seekbar_night = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
		// Both bars are fixed at 32 and disabled, so they only illustrate a setting and cannot be
		// dragged.
		seekbar_daytime.setProgress(32);
		seekbar_night.setProgress(32);
		seekbar_night.setEnabled(false);
		seekbar_daytime.setEnabled(false);
		t1 = (TextView) findViewById(MResource.getViewIdByName(this, "t1"));
		t2 = (TextView) findViewById(MResource.getViewIdByName(this, "t2"));
		t21 = (TextView) findViewById(MResource.getViewIdByName(this, "t21"));
		t3 = (TextView) findViewById(MResource.getViewIdByName(this, "t3"));
		t1.setText("1." + MResource.getStringValueByName(this, "mcs_plan_protect_guide2"));
		t2.setText("2." + MResource.getStringValueByName(this, "mcs_plan_protect_guide3"));
		// Indent with ideographic spaces so the line aligns under the numbered items
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			t21.setText("\u3000\u3000\u3000\u3000\u3000" + MResource.getStringValueByName(this, "mcs_plan_protect_guide4"));
		} else if (getResources().getConfiguration().locale.getCountry().equals("US")) {
			t21.setText("\u3000\u3000\u3000\u3000\u3000\u3000" + MResource.getStringValueByName(this, "mcs_plan_protect_guide4"));
		}
		// When the country is neither CN nor US, t21 is left as the layout defines it.
		t3.setText("3."+MResource.getStringValueByName(this, "mcs_alert_notify_guide4"));
		txt1 = (TextView) findViewById(MResource.getViewIdByName(this, "txt1"));
		txt2 = (TextView) findViewById(MResource.getViewIdByName(this, "txt2"));
		txt1.setText(MResource.getStringValueByName(this, "mcs_tuesday"));
		// Fixed sample entry; with fullwidth colons it reads, for example, "Time：7：00-18：00" if
		// mcs_time is "Time".
		txt2.setText(MResource.getStringValueByName(this, "mcs_time")+"："+"7："+"00-18："+"00");
	}

	public void initView() {
		// JavaScript and the bridge are configured before loadUrl, so the page's scripts can reach
		// McldActivityNativeJS as soon as they run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());
		// Returning true consumes the long press, so the WebView shows no selection or context
		// menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebViewClient(new MyWebViewClient());
		webView.addJavascriptInterface(new JsInterface(this), "McldActivityNativeJS");
		webView.loadUrl("file:///android_asset/add_device_html/schedule_alerting.html");
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		// Web contents debugging applies to every WebView in the process and is switched on only
		// when mApp.isDebug is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mApp.isDebug) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		int stat = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
		if (stat != 0 && mApp.isDebug) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Nothing is pushed to the page here; parameters are sent only when the page asks
			// through callNative.
			MLog.e("PAGE-FINISH", "html page finish");
		}

		@Override
		public void onReceivedSslError(WebView mWebView, SslErrorHandler handler, SslError error) {
			// A certificate that failed validation is never accepted
			handler.cancel();
		}
	}

	/**
	 * Bridge exposed to the page; its methods run on a WebView background thread, not the UI
	 * thread.
	 */
	private class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void callNative(String name, String value, String callback) {
			// Only the exact value "&loadweb=schedule_alerting" passes, so p is 0 and the
			// substring starts at 9, giving "schedule_alerting". Any other name or value is
			// ignored.
			if ("get_native_param".equals(name) && "&loadweb=schedule_alerting".equals(value)) {
				int p = value.indexOf("&loadweb=");
				mLoadweb = value.substring(p + "&loadweb=".length());
				MLog.e("GETURLJson");
				// The WebView must be driven from the UI thread, so the reply is handed to
				// mHandler instead of calling loadUrl here.
				msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void submitResult(String value) {
			// value must be non-null; strings other than success and fail are ignored, and both
			// outcomes are only logged.
			if (value.equals("success")) {
				MLog.e("Submit success");
			} else if (value.equals("fail")) {
				MLog.e("Submit fail");
			}
		}

		@JavascriptInterface
		public void outputLog(String msg) {
			MLog.e("LOG-from-js-->" + msg);
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the main thread where webView may
	 * be used.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.e("MSG-->" + msg.what);
			if (msg.what == 1 && mLoadweb.equals("schedule_alerting")) {
				MLog.e("ParamFeedback");
				// With language "en" this gives {language:"en",loadweb:"schedule_alerting"},
				// passed in single quotes as one string argument to index.get_native_param.
				paramFeedback = "{" + "language:\"" + language + "\"" + "," +
						"loadweb:\"" + mLoadweb + "\"" + "}";
				webView.loadUrl("javascript:index.get_native_param('" + paramFeedback + "')");
			}
		}
	};
	
}
