/*
 * Device-add request adding a passwd to mcld_ctx's sn and handler.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_dev_add extends mcld_ctx {
	public String passwd;
}
