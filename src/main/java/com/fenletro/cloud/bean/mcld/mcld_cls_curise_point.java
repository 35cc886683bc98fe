/*
 * Holds one curise point index; mcld_ret_curise_get returns an array of these.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_curise_point {
	public int index;
}
