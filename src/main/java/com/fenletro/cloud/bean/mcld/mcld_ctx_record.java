/*
 * Record request carrying a keep_time string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_record extends mcld_ctx {
	public String keep_time;
}
