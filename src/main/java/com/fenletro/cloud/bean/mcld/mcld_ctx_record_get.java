/*
 * Request for record settings, answered by mcld_ret_record_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_record_get extends mcld_ctx {
}
