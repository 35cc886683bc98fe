/*
 * Name set reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_name_set extends mcld_ret {
}
