/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing, not in the sources).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(PayReq req);
}
