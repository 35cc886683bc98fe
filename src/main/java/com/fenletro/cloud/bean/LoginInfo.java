package com.fenletro.cloud.bean;

/** One sign-in for the login log. */
public class LoginInfo {
	public String result;
	public String beginReq;
	public String finishReq;
	public String area;
	public String src;
	public String dst;
	public String type;
	public String signalUrl;
	public String signalOption;

	/** A null result (success) is logged as "ok". */
	public void setResult(String result) {
		this.result = result == null ? "ok" : result;
	}
}
