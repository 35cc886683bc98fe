/*
 * Log set request sending datas under a group string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_log_set extends mcld_ctx {
	public String datas;
	public String group;
}
