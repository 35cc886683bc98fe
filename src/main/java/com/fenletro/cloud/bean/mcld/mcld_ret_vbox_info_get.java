/*
 * Subclass of mcld_ret that adds three String fields: dev_bind, user and vbox_sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_vbox_info_get extends mcld_ret {
	public String dev_bind;
	public String user;
	public String vbox_sn;
}
