package com.fenletro.cloud.bean;

/** An entry of the "mine" page grid: kind ("normal", "line", "empty"), text key and icon. */
public class GridItemMineOption {
	public String type;
	public String textKey;
	public String icon;

	public GridItemMineOption(String type, String textKey, String icon) {
		this.type = type;
		this.textKey = textKey;
		this.icon = icon;
	}
}
