package com.fenletro.cloud;

import android.content.Context;

/**
 * The older preferences helper behind McldApp.GetParam/SetParam; it reads and writes the same
 * file as SharedPrefsUtils.
 */
public class SharedPrefsUtil {

	/** Opens the preferences file once at start, so later calls find it ready. */
	public static void initialize_cache(McldApp app) {
		SharedPrefsUtils.prefs(app);
	}

	public static Object GetParam(Context context, String key) {
		return SharedPrefsUtils.getParam(context, key);
	}

	/** The stored value, or defaultValue when the key is not stored. */
	public static Object getParam(Context context, String key, Object defaultValue) {
		Object value = SharedPrefsUtils.prefs(context).getAll().get(key);
		return value == null ? defaultValue : value;
	}

	public static void setParam(Context context, String key, Object value) {
		SharedPrefsUtils.setParam(context, key, value);
	}

	public static void remove(McldApp app, String key) {
		SharedPrefsUtils.remove(app, key);
	}
}
