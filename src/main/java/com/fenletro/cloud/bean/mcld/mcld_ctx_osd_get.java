/*
 * Request for osd settings, answered by mcld_ret_osd_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_osd_get extends mcld_ctx {
}
