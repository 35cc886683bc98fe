/*
 * Box login request with an enable value, username and password.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_box_login extends mcld_ctx {
	public int enable;
	public String password;
	public String username;
}
