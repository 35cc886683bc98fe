/*
 * Notification set reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_notification_set extends mcld_ret {
}
