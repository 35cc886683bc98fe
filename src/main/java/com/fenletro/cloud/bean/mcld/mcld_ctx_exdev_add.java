/*
 * exdev add request with id, model, interval and timeout values.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_add extends mcld_ctx {
	public String id;
	public int interval;
	public String model;
	public int timeout;
}
