package com.fenletro.cloud.bean.mcld;

/** Base of every reply: result is null on success, else an error code. */
public class mcld_ret {
	public String result;
}
