/*
 * Message watch request; mcld_ret_msg_watch returns an mcld_msg array.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_msg_watch extends mcld_ctx {
}
