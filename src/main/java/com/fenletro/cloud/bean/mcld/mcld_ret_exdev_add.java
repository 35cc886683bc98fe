/*
 * exdev add reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_add extends mcld_ret {
}
