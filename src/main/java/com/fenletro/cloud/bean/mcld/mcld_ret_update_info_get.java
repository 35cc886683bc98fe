/*
 * Subclass of mcld_ret that adds a long checkSum, an int fileSize, and String text, url and
 * version.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_update_info_get extends mcld_ret {
	public long checkSum;
	public int fileSize;
	public String text;
	public String url;
	public String version;
}
