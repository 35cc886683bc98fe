/*
 * One lanBoxInfo entry of mcld_ret_box_conf_get, holding an sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_lan_box_info {
	public String sn;
}
