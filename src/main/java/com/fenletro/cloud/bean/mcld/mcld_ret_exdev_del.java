/*
 * exdev delete reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_del extends mcld_ret {
}
