/*
 * ubx get request with no fields beyond mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ubx_get extends mcld_ctx {
}
