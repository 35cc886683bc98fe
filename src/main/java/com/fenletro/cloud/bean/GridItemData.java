package com.fenletro.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/** A panel of the grid settings layout: title, type, icon, screen to open and child items. */
public class GridItemData {
	public String title;
	public int type;
	public String icon_res;
	public Class<?> startActivity;
	public List<GridItemData> child_data = new ArrayList<GridItemData>();
}
