/*
 * Writes io_input, io_output, sensitivity and night_sensitivity of the alarm trigger.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_alarm_trigger_set extends mcld_ctx {
	public String io_input;
	public String io_output;
	public int night_sensitivity;
	public int sensitivity;
}
