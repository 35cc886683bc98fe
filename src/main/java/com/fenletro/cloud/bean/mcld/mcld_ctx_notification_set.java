/*
 * Writes the alert and record notification switches.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_notification_set extends mcld_ctx {
	public mcld_cls_notify_pub_filter cls_notify_pub_filter;
}
