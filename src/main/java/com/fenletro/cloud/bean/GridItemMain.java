package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_dev;

/** A row of the grouped device grid: a header (type 0, text) or up to two devices. */
public class GridItemMain {
	public int type;
	public String text;
	public mcld_dev one;
	public mcld_dev two;
}
