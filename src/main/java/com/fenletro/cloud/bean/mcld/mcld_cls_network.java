/*
 * One network entry, exchanged as arrays by mcld_ctx_net_set and mcld_ret_net_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_network {
	public mcld_cls_dhcp_srv dhcp_srv_obj;
	public int enable;
	public mcld_cls_ip ip_obj;
	public mcld_cls_net_info net_info;
	public String token;
	public String use_wifi_enable;
	public String use_wifi_mode;
	public String use_wifi_passwd;
	public String use_wifi_ssid;
	public String use_wifi_status;
	/**
	 * One mcld_cls_wifi per ssid, each with its quality and connect values.
	 */
	public mcld_cls_wifi[] wifi;
}
