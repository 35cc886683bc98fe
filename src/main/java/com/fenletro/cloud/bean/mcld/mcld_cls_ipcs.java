/*
 * One ipcs entry, an sn and an online value, listed in mcld_ret_box_get.ipcs.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_cls_ipcs {
	public int online;
	public String sn;
}
