/*
 * Box query request whose only added field is an int flag.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_box_get extends mcld_ctx {
	public int flag;
}
