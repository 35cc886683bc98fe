/*
 * Schedule set request whose only added field is an mcld_schedule_info.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_schedule_set extends mcld_ctx {
	public mcld_schedule_info schedule_info;
}
