/*
 * devs_refresh reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_devs_refresh extends mcld_ret {
}
