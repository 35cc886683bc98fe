package com.fenletro.cloud.bean;

import com.fenletro.cloud.bean.mcld.mcld_dev;

/** Device-grid item wrapping one mcld_dev. */
public class GridItemDev {
	public mcld_dev dev;
}
