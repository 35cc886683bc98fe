/*
 * Subclass of mcld_ret that adds a single String field named desc.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_upgrade_tip_get extends mcld_ret {
	public String desc;
}
