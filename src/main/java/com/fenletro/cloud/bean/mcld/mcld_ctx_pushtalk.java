/*
 * Pushtalk request with a protocol; mcld_ret_pushtalk returns a url.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_pushtalk extends mcld_ctx {
	public String protocol;
}
