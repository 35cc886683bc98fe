/*
 * A wday with start and end times; alarm_action and record messages carry arrays of these.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_wtime {
	public int end_time;
	public int start_time;
	public int wday;
}
