/*
 * Subclass of mcld_ret that adds three String arrays: cityArray, utcArray and zoneArray.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_time_zone_get extends mcld_ret {
	public String[] cityArray;
	public String[] utcArray;
	public String[] zoneArray;
}
