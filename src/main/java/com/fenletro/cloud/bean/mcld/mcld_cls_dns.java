/*
 * DNS settings, sent by mcld_ctx_net_set and returned in mcld_ret_net_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_dns {
	public String dns;
	public int enable;
	public String mode;
	public String secondary_dns;
}
