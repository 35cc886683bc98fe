/*
 * Subclass of mcld_ret that adds int date and time parts, an int auto_sync, and String timezone
 * and ntp_addr.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_time_get extends mcld_ret {
	public int auto_sync;
	public int day;
	public int hour;
	public int min;
	public int mon;
	public String ntp_addr;
	public int sec;
	public String timezone;
	public int year;
}
