/*
 * Cloud reply carrying a clid string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_cloud extends mcld_ret {
	public String clid;
}
