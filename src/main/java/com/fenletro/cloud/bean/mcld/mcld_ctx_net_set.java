/*
 * Writes DNS settings and an array of mcld_cls_network entries.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_net_set extends mcld_ctx {
	public mcld_cls_dns dns;
	public mcld_cls_network[] networks;
}
