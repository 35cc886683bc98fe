/*
 * vbox_try request carrying user, pass and a flag.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_vbox_try extends mcld_ctx {
	public int flag;
	public String pass;
	public String user;
}
