/*
 * Subclass of mcld_ret that adds one field, schedule_info, of type mcld_schedule_info.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_schedule_get extends mcld_ret {
	public mcld_schedule_info schedule_info;
}
