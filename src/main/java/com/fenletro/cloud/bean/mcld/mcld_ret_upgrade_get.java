/*
 * Subclass of mcld_ret that adds an int progress, an org.json JSONArray desc and six String
 * fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_upgrade_get extends mcld_ret {
	public org.json.JSONArray desc;
	public String hw_ext;
	public String prj_ext;
	public int progress;
	public String status;
	public String ver_current;
	public String ver_os;
	public String ver_valid;
}
