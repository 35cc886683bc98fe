/*
 * Pushtalk reply carrying a url.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_pushtalk extends mcld_ret {
	public String url;
}
