/*
 * DHCP server address range and gateway, nested in mcld_cls_network as dhcp_srv_obj.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_dhcp_srv {
	public String end_ip;
	public String gateway;
	public String start_ip;
}
