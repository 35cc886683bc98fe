/*
 * Request for the alarm action settings, with only mcld_ctx's handler, sn and id.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_alarm_action_get extends mcld_ctx {
}
