/*
 * Account recovery request carrying user and now_lang.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_recovery extends mcld_ctx {
	public String now_lang;
	public String user;
}
