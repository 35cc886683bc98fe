/*
 * Alarm action settings, read as an array and written singly by the alarm_action requests.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_alarm_action {
	public int enable;
	public int io_alert_time;
	public int io_out_enable;
	public String name;
	public int pre_record_time;
	public int record_enable;
	public int snapshot_enable;
}
