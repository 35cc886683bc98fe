/*
 * upgrade_set request with no fields beyond mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_upgrade_set extends mcld_ctx {
}
