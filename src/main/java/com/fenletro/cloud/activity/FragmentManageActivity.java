package com.fenletro.cloud.activity;

import android.app.Activity;

/** Compile-only form for the mine branch: the home area owns and writes this screen. */
public class FragmentManageActivity extends Activity {
	public static boolean isLocalDevOperation;
	public static String SDCARD_ROOT;
}
