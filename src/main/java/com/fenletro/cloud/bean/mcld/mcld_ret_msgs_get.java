/*
 * Message list reply: an mcld_msg array and a bound value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_msgs_get extends mcld_ret {
	public int bound;
	public mcld_msg[] msgs;
}
