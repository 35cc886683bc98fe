package com.fenletro.cloud.activity;

import android.support.v4.app.FragmentActivity;

/** Compile-only form (owned by the home area, which writes the real screen). */
public class FragmentManageActivity extends FragmentActivity {
	public static boolean isLocalDevOperation;
	public static String SDCARD_ROOT;
}
