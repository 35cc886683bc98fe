/*
 * Message list request with start, counts and a filter string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_msgs_get extends mcld_ctx {
	public int counts;
	public String filter;
	public int start;
}
