package com.fenletro.cloud;

/** A row of the WifiInfo settings lists: label, value, row type (adapter layout) and isClick (what a tap opens). */
public class McldWifiInfo {
	private String key;
	private String value;
	private int type;
	private int isClick;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}
}
