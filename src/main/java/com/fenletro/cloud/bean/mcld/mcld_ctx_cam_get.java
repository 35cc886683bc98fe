/*
 * Request for cam settings, answered by mcld_ret_cam_get with matching fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_cam_get extends mcld_ctx {
}
