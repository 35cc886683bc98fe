/*
 * Subclass of mcld_ret that adds one String field named smart_wifi.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_wifi_get extends mcld_ret {
	public String smart_wifi;
}
