/*
 * One device as listed in mcld_devs: names, versions, status strings and feature flags.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_dev {
	public String alert;
	public String authority;
	public String bindDev;
	public boolean cloud_storage;
	public boolean doorAlert;
	public String eth_status;
	public String exsw_status;
	public int hasexdev;
	public String isUbxCam;
	public String logo;
	public String model;
	public String name;
	public int noio;
	public String onset;
	public String rffreq;
	public String scene;
	/**
	 * Lookup key for mcld_devs.get_dev_by_sn; a device whose sn is null is never found there.
	 */
	public String sn;
	public boolean sosAlert;
	public String spv_version;
	public String status;
	public String type;
	public String ver;
}
