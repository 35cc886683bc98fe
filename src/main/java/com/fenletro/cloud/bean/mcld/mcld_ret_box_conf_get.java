/*
 * Box configuration: connect and enable values, username, password and a list of
 * mcld_lan_box_info.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.List;

public class mcld_ret_box_conf_get extends mcld_ret {
	public int connect;
	public int enable;
	public List<mcld_lan_box_info> lanBoxInfo;
	public String password;
	public String username;
}
