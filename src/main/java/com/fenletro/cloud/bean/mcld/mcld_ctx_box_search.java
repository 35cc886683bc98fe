/*
 * Box search request carrying start and stime int values.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_box_search extends mcld_ctx {
	public int start;
	public int stime;
}
