/*
 * Subclass of mcld_ret that declares no members beyond those it inherits.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_upgrade_set extends mcld_ret {
}
