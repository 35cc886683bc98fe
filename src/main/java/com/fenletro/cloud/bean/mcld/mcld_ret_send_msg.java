/*
 * Subclass of mcld_ret that adds one untyped Object field named obj.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_send_msg extends mcld_ret {
	public Object obj;
}
