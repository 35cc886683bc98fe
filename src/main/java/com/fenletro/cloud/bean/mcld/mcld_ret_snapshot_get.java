/*
 * Subclass of mcld_ret that adds a single String field named token.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_snapshot_get extends mcld_ret {
	public String token;
}
