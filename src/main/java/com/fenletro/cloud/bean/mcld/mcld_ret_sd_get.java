/*
 * Subclass of mcld_ret that adds String capacity, status and usage, plus an int enable.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_sd_get extends mcld_ret {
	public String capacity;
	public int enable;
	public String status;
	public String usage;
}
