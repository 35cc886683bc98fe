/*
 * Play reply with sn, url and a long ctx_id.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_play extends mcld_ret {
	public long ctx_id;
	public String sn;
	public String url;
}
