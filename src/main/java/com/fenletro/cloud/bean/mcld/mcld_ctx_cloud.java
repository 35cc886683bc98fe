/*
 * Cloud request with no fields beyond mcld_ctx; mcld_ret_cloud returns a clid.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_cloud extends mcld_ctx {
}
