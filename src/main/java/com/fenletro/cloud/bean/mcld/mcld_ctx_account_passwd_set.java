/*
 * Account password-change request: old and new passwd and an is_guest value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_account_passwd_set extends mcld_ctx {
	public int is_guest;
	public String new_passwd;
	public String old_passwd;
}
