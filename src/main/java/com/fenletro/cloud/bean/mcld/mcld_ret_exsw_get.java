/*
 * exsw reply carrying a single enable value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exsw_get extends mcld_ret {
	public int enable;
}
