/*
 * exsw set request whose only added field is an int enable.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exsw_set extends mcld_ctx {
	public int enable;
}
