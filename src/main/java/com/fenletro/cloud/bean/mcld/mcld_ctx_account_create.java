/*
 * Account-creation request carrying user and passwd on top of mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_create extends mcld_ctx {
	public String passwd;
	public String user;
}
