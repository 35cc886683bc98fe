/*
 * Device list refresh request with a filter string; see mcld_devs.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_devs_refresh extends mcld_ctx {
	public String filter;
}
