package com.fenletro.cloud;

/** Constant tables. */
public class Constants {
	/** 64 symbols for random strings (indexed by a value & 0x3f). */
	public static final char[] ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
}
