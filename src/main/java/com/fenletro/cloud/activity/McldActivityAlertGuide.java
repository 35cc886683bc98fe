/*
 * Shows a motion-notification guide in one of two forms chosen by mStyleVimtag: a native scroll
 * view with fixed, disabled seek bars, or a bundled HTML page in a WebView. The page talks to
 * native code through the "McldActivityNativeJS" bridge. When it asks for its parameters, the
 * bridge posts a message to mHandler. On the main thread, mHandler answers by calling the page's
 * index.get_native_param with the language and page name as a JSON-like string.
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

public class McldActivityAlertGuide extends McldActivity {

	TextView t1, t2;
	TextView t21, t3;
	SeekBar seekbar_daytime, seekbar_night;

	private String language = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this, "alert_notify"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
		setActivityBackEvent();
		getLanguage();
		findView();
		initView();
	}

	// 获取当前语言，便于前端页面调用对应语言
	private void getLanguage() {
		// Cached here so that mHandler can include it in the parameters sent back to the page.
		language = AppUtils.getLanguage(this);
	}

	private WebView webView;
	private ScrollView scroll;
	public void findView() {
		webView = (WebView) findViewById(MResource.getViewIdByName(this, "webView"));
		scroll = (ScrollView) findViewById(MResource.getViewIdByName(this, "scroll"));
		// Only one of the two presentations is visible; the other is hidden with GONE.
		if(mStyleVimtag){
			scroll.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}else{
			scroll.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		seekbar_daytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
		seekbar_night = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
		// The bars sit at 32 and are disabled, so they only illustrate and cannot be changed.
		seekbar_daytime.setProgress(32);
		seekbar_night.setProgress(32);
		seekbar_daytime.setEnabled(false);
		seekbar_night.setEnabled(false);
		t1 = (TextView) findViewById(MResource.getViewIdByName(this, "t1"));
		t2 = (TextView) findViewById(MResource.getViewIdByName(this, "t2"));

		t1.setText("1." + MResource.getStringValueByName(this, "mcs_plan_protect_guide2"));
		t2.setText("2." + MResource.getStringValueByName(this, "mcs_alert_notify_guide4"));
	}

	public void initView() {
		//webView js参数
		webView.getSettings().setJavaScriptEnabled(true);								//支持js
		webView.setVerticalScrollbarOverlay(false);                                     //取消滚动条(纵向)
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);                                   //取消滚动条(水平)
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				return true;//长按禁止弹出复制/分享条
			}
		});
		webView.setWebViewClient(new MyWebViewClient());
		// The name given here is the global object the page uses to call outputLog, callNative and
		// submitResult.
		webView.addJavascriptInterface(new JsInterface(McldActivityAlertGuide.this), "McldActivityNativeJS");
		webView.loadUrl("file:///android_asset/add_device_html/alarm_notification.html");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mApp.isDebug) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		int flags = getApplicationInfo().flags;
		// The &= keeps only the debuggable bit in flags, so this branch runs only for debuggable
		// builds, and then only when isDebug is set on KitKat or later.
		if ((flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) { //debug模式开启webView调试支持
			if (mApp.isDebug && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {//页面加载完成
			super.onPageFinished(view, url);
			MLog.e("PAGE-FINISH","html page finish");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//HTTPS校验,证书错误时取消加载

			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}
	private String mLoadweb = "";
	private String paramFeedback = "";
	private Message msg = new Message();
	private class JsInterface {
		private Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void outputLog(String inputstr) {
			MLog.e("LOG-from-js-->" + inputstr);
		}

		@JavascriptInterface
		public void callNative(String functionName, String paramJson, String callback) {

			// Only this exact pair of function name and parameters is handled; other calls are
			// ignored.
			if ("get_native_param".equals(functionName) && "&loadweb=alarm_notification".equals(paramJson)) {
				// Takes the text after "&loadweb=", which is 9 characters long, so the accepted
				// input yields "alarm_notification".
				mLoadweb = paramJson.substring(paramJson.indexOf("&loadweb=") + 9);
				MLog.e("GETURLJson");
				// JavascriptInterface methods run off the UI thread, so the reply to the page is
				// handed to mHandler instead of touching webView here.
				msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void submitResult(String result) {
			if (result.equals("success")) {
				MLog.e("Submit success");
			} else if (result.equals("fail")) {
				MLog.e("Submit fail");
			}
		}
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.e("MSG-->" + msg.what);
			// Replies only to message 1 when the requested page is the alarm notification page.
			if (msg.what == 1 && "alarm_notification".equals(mLoadweb)) {
				MLog.e("ParamFeedback");
				// For a language value L, this builds {language:"L",loadweb:"alarm_notification"},
				// which is passed as a single-quoted argument in a javascript: URL.
				paramFeedback = "{" + "language:" + "\"" + language + "\"," + "loadweb:" + "\"" + mLoadweb + "\"}";
				webView.loadUrl("javascript:" + "index.get_native_param('" + paramFeedback + "')");
			}
		}
	};
}
