/*
 * Writes one mcld_exdev together with an isrecord switch.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_set extends mcld_ctx {
	public mcld_exdev exdev;
	public boolean isrecord;
}
