/*
 * Message watch reply carrying an mcld_msg array.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_msg_watch extends mcld_ret {
	public mcld_msg[] msgs;
}
