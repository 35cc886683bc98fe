/*
 * curise set request naming a point index and a type string.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_curise_set extends mcld_ctx {
	public int index;
	public String type;
}
