/*
 * Request for the schedule, with no fields beyond mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_schedule_get extends mcld_ctx {
}
