/*
 * Device info reply: name, logo, mfc, model, sensor, sn, type, ver and a double timeZone.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_dev_info_get extends mcld_ret {
	public String logo;
	public String mfc;
	public String model;
	public String name;
	public String sensor;
	public String sn;
	public double timeZone;
	public String type;
	public String ver;
}
