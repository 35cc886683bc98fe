/*
 * vbox query with a dev_sn string and a flag.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_vbox_get extends mcld_ctx {
	public String dev_sn;
	public int flag;
}
