package com.fenletro.cloud.bean;

/** One user step during add-device, for the add-device log. */
public class AddDevOperation {
	public String type;
	public String title;
	public String desc;
	public long time;
}
