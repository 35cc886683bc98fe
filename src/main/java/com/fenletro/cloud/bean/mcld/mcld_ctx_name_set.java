/*
 * Name set request carrying the new name on top of mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_name_set extends mcld_ctx {
	public String name;
}
