/*
 * Box reply listing mcld_cls_ipcs entries, each an sn and an online value.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_box_get extends mcld_ret {
	public mcld_cls_ipcs[] ipcs;
}
