/*
 * Subclass of mcld_ret that adds two String fields, start_time and end_time.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_sign_in extends mcld_ret {
	public String end_time;
	public String start_time;
}
