/*
 * Writes record enable, full_time and mcld_cls_wtime windows.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_record_set extends mcld_ctx {
	public int enable;
	public int full_time;
	public mcld_cls_wtime[] times;
}
