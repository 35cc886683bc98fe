/*
 * Sign-in request with user, passwd, srv and an is_encrypted value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_sign_in extends mcld_ctx {
	public int is_encrypted;
	public String passwd;
	public String srv;
	public String user;
}
