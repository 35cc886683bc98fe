package com.fenletro.cloud;

/** A row of the EtherInfo settings lists: label, value, row type (adapter layout) and isclick (what a tap opens). */
public class McldEtherInfo {
	private String key;
	private String value;
	private int type;
	private int isclick;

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

	public int getIsclick() {
		return isclick;
	}

	public void setIsclick(int isclick) {
		this.isclick = isclick;
	}
}
