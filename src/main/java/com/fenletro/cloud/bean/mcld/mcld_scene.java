/*
 * Plain holder of an int flag, a String name and an ArrayList of mcld_scene_exdev entries.
 */
package com.fenletro.cloud.bean.mcld;

import java.util.ArrayList;

public class mcld_scene {
	public int flag;
	public String name;
	public ArrayList<mcld_scene_exdev> scene_exdevs;
}
