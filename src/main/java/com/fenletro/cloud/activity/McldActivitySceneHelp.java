/*
 * Shows the scene-mode help screen, either as native text views or as a bundled HTML page in a
 * WebView, depending on mStyleVimtag. onCreate reads the app language, then findView picks the
 * visible container and fills the native help text, and initView configures the WebView and loads
 * the local scene page. The page talks back through the JsInterface bridge. When it asks for
 * native parameters, callNative stores the requested page name in mLoadweb and posts message 1,
 * and mHandler then pushes the language and page name back into the page's index.get_native_param
 * function.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.BounceScrollView;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivitySceneHelp extends McldActivity {

	/**
     * 场景模式帮助页
     */
	private Message msg = new Message();
	/**
	 * Set once in onCreate from AppUtils.getLanguage and sent to the page in the parameter reply.
	 */
	private String language = "";
	/**
	 * Written by callNative on the bridge thread and read by mHandler; the reply is only sent when
	 * it equals "scene".
	 */
	private String mLoadweb = "";
	private String paramFeedback = "";	//返回参数
	private WebView webView;
	BounceScrollView scroll;

    /**
     * Created during construction on the main thread, so its messages run on the UI thread; the
     * bridge methods run on a WebView background thread and must hop here before touching webView.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        	MLog.e("MSG-->" + msg.what);
            switch (msg.what) {
				case 1:
					if (mLoadweb.equals("scene")) {
                        MLog.e("ParamFeedback");
						// With language "en" this builds {language:"en",loadweb:"scene"}, which is
						// passed to the page function as a single-quoted string argument.
						paramFeedback = "{language:\"" + language + "\",loadweb:\"" + mLoadweb + "\"}";
						webView.loadUrl("javascript:index.get_native_param('" + paramFeedback + "')");
					}
					break;
				default:
					break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(MResource.getLayoutIdByName(activity, "activity_scene_help"));
    	setActivityTitle(MResource.getStringValueByName(activity, "mcs_help_information"));
    	setActivityBackEvent();
    	// 获取当前语言
    	getLanguage();
    	findView();
        initView();
    }
    
    private void getLanguage() {
		language = AppUtils.getLanguage(this);
	}

	public void findView(){
		webView = (WebView)findViewById(MResource.getViewIdByName(this, "webView"));
		scroll = (BounceScrollView)findViewById(MResource.getViewIdByName(this, "scroll"));
		// When true the WebView help page is shown; otherwise the native BounceScrollView is
		// shown, and the text views below are filled in either case.
		if (mStyleVimtag) {
			scroll.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			scroll.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

        TextView custom_time_1 = (TextView) findViewById(MResource
				.getViewIdByName(activity, "custom_time_1"));
        TextView custom_time_2 = (TextView) findViewById(MResource
				.getViewIdByName(activity, "custom_time_2"));
        TextView custom_time_3 = (TextView) findViewById(MResource
				.getViewIdByName(activity, "custom_time_3"));
        custom_time_1.setText("1) " + MResource.getStringValueByName(activity, "mcs_scene_faq_scene_auto"));
        custom_time_3.setText("3) " + MResource.getStringValueByName(activity, "mcs_alert_notify_guide4"));
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();  
		ImageSpan imageSpan = new ImageSpan(activity, MResource.getDrawableIdByName(activity, "auto_set_on"));
		// Two trailing spaces are added: the icon span below covers only the last one, so the
		// first stays as a gap before the icon.
		SpannableString spannableString = new SpannableString("2) " + MResource.getStringValueByName(activity, "mcs_plan_protect_guide3") + "  ");
		// 用图标替换末尾的空格
		spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(),
		        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
		stringBuilder.append(spannableString);
		// The leading space separates the icon from the following sentence.
		stringBuilder.append(" " + MResource.getStringValueByName(activity, "mcs_plan_protect_guide4")); 
        custom_time_2.setText(stringBuilder);
        
        TextView set_tip_text = (TextView) findViewById(MResource
            .getViewIdByName(activity, "set_tip_text"));
        set_tip_text.setText(MResource.getStringValueByName(activity,
            "mcs_tuesday")
            + "\n"
            + MResource.getStringValueByName(activity, "mcs_time")
            + ":7:00-18:00");
	}
	
    public void initView(){
    	//开启JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press stops the WebView from running its default long-press
				// action, such as text selection.
				return true;
			}
		});
		
		webView.setWebViewClient(new MyWebViewClient() ); 
		// Only methods marked @JavascriptInterface are reachable from the page, as
		// McldActivityNativeJS.outputLog, callNative and submitResult.
		webView.addJavascriptInterface(new JsInterface(this), "McldActivityNativeJS");
		// Load web url webView
		webView.loadUrl("file:///android_asset/add_device_html/scene.html"); 
		
		if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
		
		// 允许进行远程调试 兼容本地测试
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mApp.isDebug) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// 应用可调试时开启远程调试功能，通过Chrome调试
		if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) 
				&& mApp.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
    }
    
    /**
     * Bridge object exposed to the page's JavaScript; its methods run off the UI thread.
     */
    private class JsInterface {
        private Context context;

        public JsInterface(Context mContext) {
            super();
            this.context = mContext;
        }

		@JavascriptInterface
        public void outputLog(String log) {
			MLog.e("LOG-from-js-->" + log);
        }

		@JavascriptInterface
        public void callNative(String native_name, String param, String callback) {
        	// 处理Web请求参数
        	if ("get_native_param".equals(native_name) && "&loadweb=scene".equals(param)) {
        		// indexOf returns 0 and adding 9, the length of "&loadweb=", gives substring(9),
        		// so "&loadweb=scene" yields "scene".
        		mLoadweb = param.substring(param.indexOf("&loadweb=")+9);
            	MLog.e("GETURLJson");
                // obtainMessage takes a pooled Message already targeted at mHandler, so the reply
                // work runs on the UI thread.
                msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
        	}
        }

		@JavascriptInterface
		public void submitResult(final String result){
			// The result is only logged; values other than "success" and "fail" are ignored and
			// nothing goes back to the page.
			if ( result.equals("success") ) {
				MLog.e("Submit success");
			}else if( result.equals("fail") ){
				MLog.e("Submit fail");
			}
		}
    }  

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MLog.e("PAGE-FINISH", "html page finish");
        }

        /**
         * Any certificate error cancels the request rather than proceeding, so content with an
         * invalid certificate is not loaded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    }

}
