/*
 * exdevs query with start, counts, flag and id; results land in mcld_exdevs.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdevs_get extends mcld_ctx {
	public int counts;
	public int flag;
	public String id;
	public int start;
}
