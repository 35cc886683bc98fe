/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing, not in the sources). It takes no payment:
 * every pay() answers "not paid" in the SDK's result form (resultStatus 4000, order payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={not paid};result={}";
	}
}
