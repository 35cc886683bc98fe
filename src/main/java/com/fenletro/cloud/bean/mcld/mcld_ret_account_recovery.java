/*
 * Account recovery reply with no fields beyond mcld_ret's result.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_account_recovery extends mcld_ret {
}
