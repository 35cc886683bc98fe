/*
 * Writes one alarm action plus enable, plan and full_time values and mcld_cls_wtime windows.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_alarm_action_set extends mcld_ctx {
	public mcld_cls_alarm_action action;
	public int enable;
	public int enable_plan_alert;
	public int full_time;
	public mcld_cls_wtime[] times;
}
