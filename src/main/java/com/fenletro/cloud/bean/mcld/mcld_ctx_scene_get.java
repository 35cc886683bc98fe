/*
 * Request for scenes, answered by mcld_ret_scene_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_scene_get extends mcld_ctx {
}
