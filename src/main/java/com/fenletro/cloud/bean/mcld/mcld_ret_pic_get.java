/*
 * Picture reply: sn, token and an img typed only as Object.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_pic_get extends mcld_ret {
	public Object img;
	public String sn;
	public String token;
}
