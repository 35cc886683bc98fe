/*
 * Snapshot request carrying a token string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_snapshot_get extends mcld_ctx {
	public String token;
}
