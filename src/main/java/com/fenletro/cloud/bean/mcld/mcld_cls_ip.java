/*
 * IP settings of one network entry, nested in mcld_cls_network as ip_obj.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_ip {
	public int enable;
	public String gateway;
	public String ip;
	public String mask;
	public String mode;
	public String status;
}
