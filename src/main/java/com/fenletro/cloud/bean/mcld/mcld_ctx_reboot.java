/*
 * Reboot request with nothing beyond mcld_ctx's handler, sn and id.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_reboot extends mcld_ctx {
}
