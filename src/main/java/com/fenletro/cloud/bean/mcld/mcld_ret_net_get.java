/*
 * Network reply: DNS settings and an mcld_cls_network array.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_net_get extends mcld_ret {
	public mcld_cls_dns dns;
	public mcld_cls_network[] networks;
}
