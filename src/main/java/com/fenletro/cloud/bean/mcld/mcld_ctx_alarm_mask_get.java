/*
 * Request for the alarm mask; it adds nothing to mcld_ctx's fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_alarm_mask_get extends mcld_ctx {
}
