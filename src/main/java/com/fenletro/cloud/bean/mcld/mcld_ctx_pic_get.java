/*
 * Picture request with token, tag and two separate ints, _flag and flag.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_pic_get extends mcld_ctx {
	public int _flag;
	public int flag;
	public String tag;
	public String token;
}
