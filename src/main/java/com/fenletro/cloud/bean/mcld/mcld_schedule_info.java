/*
 * Plain holder of an int degree and a String schedule.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_schedule_info {
	public int degree;
	public String schedule;
}
