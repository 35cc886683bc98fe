/*
 * Request for the notification switches, answered by mcld_ret_notification_get.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_notification_get extends mcld_ctx {
}
