/*
 * Network query with force_scan and tokens strings, answered by mcld_ret_net_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_net_get extends mcld_ctx {
	public String force_scan;
	public String tokens;
}
