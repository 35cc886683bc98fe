/*
 * Record settings reply: enable, full_time, sd_ready and mcld_cls_wtime windows.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_record_get extends mcld_ret {
	public int enable;
	public int full_time;
	public int sd_ready;
	public mcld_cls_wtime[] times;
}
