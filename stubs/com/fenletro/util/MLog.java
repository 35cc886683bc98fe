/*
 * Stand-in for the outside logger com.fenletro.util.MLog (not in the sources): writes through
 * android.util.Log. It keeps no log file, so deleteLogFile has nothing to remove.
 */
package com.fenletro.util;

import android.util.Log;

public class MLog {
	private static final String TAG = "MLog";
	public static boolean isOpenLog = false;
	private static String saveFileName = "";

	public static void setSaveFileName(String name) {
		saveFileName = name;
	}

	public static void deleteLogFile() {
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
