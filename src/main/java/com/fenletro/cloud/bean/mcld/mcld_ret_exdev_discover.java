/*
 * exdev discovery reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdev_discover extends mcld_ret {
}
