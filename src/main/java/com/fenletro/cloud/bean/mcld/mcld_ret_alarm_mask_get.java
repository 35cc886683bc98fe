/*
 * Alarm mask: enable, matrix_height and int arrays keyed by Integer.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.Map;

public class mcld_ret_alarm_mask_get extends mcld_ret {
	public int enable;
	public int matrix_height;
	public Map<Integer,int[]> views;
}
