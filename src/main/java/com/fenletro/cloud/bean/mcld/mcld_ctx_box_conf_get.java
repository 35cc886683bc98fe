/*
 * Request for the box configuration, adding nothing to mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_box_conf_get extends mcld_ctx {
}
