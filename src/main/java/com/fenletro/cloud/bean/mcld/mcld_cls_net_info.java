/*
 * MAC address, mode and status of a network, nested in mcld_cls_network as net_info.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_net_info {
	public String mac;
	public String mode;
	public String status;
}
