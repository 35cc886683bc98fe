/*
 * Subclass of mcld_ret that adds a String sn and an array of mcld_cls_segs named segs_sdc.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_vbox_get extends mcld_ret {
	public mcld_cls_segs[] segs_sdc;
	public String sn;
}
