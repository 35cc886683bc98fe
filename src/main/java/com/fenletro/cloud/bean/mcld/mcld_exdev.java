/*
 * One exdev: id, model, name, type, status, recordtime and a flag array.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_exdev {
	public int[] flag;
	public String id;
	public String model;
	public String name;
	public int recordtime;
	public int status;
	public int type;
}
