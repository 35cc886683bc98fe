/*
 * Subclass of mcld_ret with no added fields or methods; it only gives the type a distinct name.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_sd_set extends mcld_ret {
}
