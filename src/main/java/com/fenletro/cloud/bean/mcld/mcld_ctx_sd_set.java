/*
 * sd set request carrying ctrl_type and an enable value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_sd_set extends mcld_ctx {
	public String ctrl_type;
	public int enable;
}
