package com.fenletro.cloud.bean;

import java.io.Serializable;

/** A video recorded on the phone, stored with ObjectOutputStream. */
public class McldLocalVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String videoAddress;
	public String picAddress;
	public String serialNumber;
	public String date;
	public String duration;
}
