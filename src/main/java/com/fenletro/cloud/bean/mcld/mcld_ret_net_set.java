/*
 * Network set reply with a reboot_needed value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_net_set extends mcld_ret {
	public int reboot_needed;
}
