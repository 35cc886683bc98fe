/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (billing, not in the sources): the pay request
 * fields the app fills. The IWXAPI stand-in never sends it.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
