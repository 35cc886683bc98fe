/*
 * ubx set request carrying mode and wind_speed strings.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ubx_set extends mcld_ctx {
	public String mode;
	public String wind_speed;
}
