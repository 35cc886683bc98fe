/*
 * exdev discovery request with flag and timeout values.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_discover extends mcld_ctx {
	public int flag;
	public int timeout;
}
