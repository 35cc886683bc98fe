/*
 * Request for sd settings, with no fields beyond mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_sd_get extends mcld_ctx {
}
