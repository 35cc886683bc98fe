/*
 * Request for curise points, answered by mcld_ret_curise_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_curise_get extends mcld_ctx {
}
