/*
 * Request for exsw, answered by mcld_ret_exsw_get's enable value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exsw_get extends mcld_ctx {
}
