/*
 * Subclass of mcld_ret that adds two String fields, mode and wind_speed.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_ubx_get extends mcld_ret {
	public String mode;
	public String wind_speed;
}
