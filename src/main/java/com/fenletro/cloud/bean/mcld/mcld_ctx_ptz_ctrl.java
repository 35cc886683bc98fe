/*
 * ptz_ctrl request carrying x and y int values.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ptz_ctrl extends mcld_ctx {
	public int x;
	public int y;
}
