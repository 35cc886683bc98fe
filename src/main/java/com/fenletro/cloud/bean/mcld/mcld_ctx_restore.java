/*
 * Restore request whose only added field is keep_extends_cofig.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_restore extends mcld_ctx {
	public int keep_extends_cofig;
}
