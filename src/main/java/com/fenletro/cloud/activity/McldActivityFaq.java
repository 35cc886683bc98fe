/*
 * Shows the help page in a WebView, loading the address held in AgentUtils.faq_url.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/** Help: the FAQ page whose address the server gives (AgentUtils.faq_url). */
public class McldActivityFaq extends McldActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_faq"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_help_information"));
		setActivityBackEvent();
		WebView web = (WebView) findViewById(MResource.getViewIdByName(this, "webview_faq"));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(AgentUtils.faq_url);
	}
}
