/*
 * Box set request whose only added field is ipc_sn.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_box_set extends mcld_ctx {
	public String ipc_sn;
}
