/*
 * Password-reset request carrying user plus old and new passwd.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_passwd_reset extends mcld_ctx {
	public String new_passwd;
	public String old_passwd;
	public String user;
}
