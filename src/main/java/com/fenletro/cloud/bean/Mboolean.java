package com.fenletro.cloud.bean;

/**
 * Three-state developer option values, stored in the preferences and compared by reference with
 * what SharedPrefsUtils.getParam returns (it returns these very objects for 0, 1 and 2).
 */
public class Mboolean {
	public static final Integer nomal = 0;
	public static final Integer yes = 1;
	public static final Integer no = 2;
}
