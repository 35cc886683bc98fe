/*
 * Alarm action settings: an action array, enable values and mcld_cls_wtime windows.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_alarm_action_get extends mcld_ret {
	public mcld_cls_alarm_action[] actions;
	public int enable;
	public int enable_plan_alert;
	public mcld_cls_wtime[] times;
}
