/*
 * Box login reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_login extends mcld_ret {
}
