/*
 * Writes the alarm mask: an enable value and int arrays keyed by Integer.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.Map;

public class mcld_ctx_alarm_mask_set extends mcld_ctx {
	public int enable;
	public Map<Integer,int[]> views;
}
