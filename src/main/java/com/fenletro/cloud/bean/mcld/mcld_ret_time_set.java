/*
 * Subclass of mcld_ret that adds nothing, so it carries only what mcld_ret declares.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_time_set extends mcld_ret {
}
