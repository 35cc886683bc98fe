/*
 * Alarm trigger values, matching the fields of mcld_ctx_alarm_trigger_set.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_alarm_trigger_get extends mcld_ret {
	public String io_input;
	public String io_output;
	public int night_sensitivity;
	public int sensitivity;
}
