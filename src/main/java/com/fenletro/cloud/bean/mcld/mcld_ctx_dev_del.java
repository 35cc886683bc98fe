/*
 * Device-delete request with only mcld_ctx's handler, sn and id.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_dev_del extends mcld_ctx {
}
