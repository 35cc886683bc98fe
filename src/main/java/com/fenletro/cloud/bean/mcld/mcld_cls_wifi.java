/*
 * One ssid with its quality and connect value, listed in mcld_cls_network.wifi.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_wifi {
	public int connect;
	public int quality;
	public String ssid;
}
