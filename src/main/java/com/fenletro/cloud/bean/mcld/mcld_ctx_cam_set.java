/*
 * Writes the cam settings, field for field the same set that mcld_ret_cam_get returns, so a
 * read-modify-write can copy them across.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_cam_set extends mcld_ctx {
	public int brightness;
	public int color_saturation;
	public int contrast;
	public String day_night;
	public int flicker_freq;
	public int flip;
	public String resolute;
	public int sharpness;
}
