/*
 * exdev delete request naming the exdev by its id.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_exdev_del extends mcld_ctx {
	public String id;
}
