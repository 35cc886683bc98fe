/*
 * Plain holder of String id and name fields, plus int flag and type fields.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_scene_exdev {
	public int flag;
	public String id;
	public String name;
	public int type;
}
