/*
 * exdevs_get reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_exdevs_get extends mcld_ret {
}
