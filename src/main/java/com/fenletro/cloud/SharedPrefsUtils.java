/*
 * Reads and writes the app's settings in one private preferences file through a single shared
 * handle. getParam looks up the stored value and falls back to a fixed table of defaults, so a key
 * never written still gets a typed value. setParam picks the matching typed putter from the
 * value's class and commits at once. A null value removes the key. clearCache drops the handle so
 * the next call opens the file again.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletro.cloud.bean.Mboolean;

import java.util.HashMap;
import java.util.Map;
import com.fenletro.cloud.bean.mcld.*;

/**
 * The app's preferences, in the one file that SharedPrefsUtil, McldApp.GetParam/SetParam and the
 * agent also use. getParam returns the stored value, or the key's default when none is stored.
 */
public class SharedPrefsUtils {
	public static final String FILE_NAME = "mcld_sharedPrefs";

	/**
	 * Defaults by key and type: Long 0 for counters and times, Boolean flags, Float timings,
	 * Integer options, Mboolean for developer switches, and String values. A key not in this table
	 * reads as null when it is not stored.
	 */
	private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

	static {
		for (String key : new String[] {"active_times", "app_runtime", "date1", "date2", "date3", "date4",
				"recently_use_time", "remind_time", "start_app_time", "start_use_time", "web_checksum"}) {
			DEFAULTS.put(key, 0L);
		}
		for (String key : new String[] {"already_remind", "auto_play", "fullscreen", "have_condition_to_remind",
				"keeplogin", "manual", "notifycation_sound", "notifycation_vibrate", "speaker",
				"web_folderP_exists", "web_folderP_trim_exists"}) {
			DEFAULTS.put(key, false);
		}
		for (String key : new String[] {"auto_help", "guide", "scene_help", "shortcut"}) {
			DEFAULTS.put(key, true);
		}
		// Each name gives two Float keys. For example, "login" gives "login_succ_time" and
		// "login_fail_time", both 0f.
		for (String key : new String[] {"login", "devlist_refresh", "play", "snaps", "replay", "dev_add"}) {
			DEFAULTS.put(key + "_succ_time", 0f);
			DEFAULTS.put(key + "_fail_time", 0f);
		}
		for (String key : new String[] {"develop_option_magic_loop_segs", "develop_option_start_magic_counts",
				"develop_option_voice_highfreq", "develop_option_voice_lowfreq", "develop_option_wifi_config_speed",
				"encrypted", "manage_show_layout", "ringtone", "web_size"}) {
			DEFAULTS.put(key, 0);
		}
		DEFAULTS.put("butter_time", 3000);
		DEFAULTS.put("fps", 25);
		for (String key : new String[] {"autotest", "diagnosis", "loginput", "logsave", "logsaveall", "sceneswitch",
				"trans_mode", "user_feedback", "web_debug", "web_mobile_origin", "wificommon_cfg", "wifiqrcode_cfg",
				"wifivoice_cfg"}) {
			DEFAULTS.put("develop_option_" + key, Mboolean.nomal);
		}
		for (String key : new String[] {"app_version_name", "develop_option_playmode", "getserver_f_log",
				"getserver_f_view", "http_url", "lasttime", "lid", "manual_server", "pass", "pass1", "pass2", "pass3",
				"pass4", "pass_mall", "scene", "server", "share_key", "user", "user1", "user2", "user3", "user4",
				"web_version_code"}) {
			DEFAULTS.put(key, "");
		}
		DEFAULTS.put("web_trim_version", "0");
		DEFAULTS.put("web_version", "0");
		DEFAULTS.put("proto", "rtdp");
		DEFAULTS.put("profile_token", "auto");
		DEFAULTS.put("develop_option_store_home_url", "default");
	}

	/**
	 * Shared by every caller, so all reads and writes go through the same preferences object.
	 */
	private static SharedPreferences sPrefs;

	/**
	 * The application context is used so the handle does not keep an activity alive. The first
	 * caller's context opens it, and later contexts are ignored.
	 */
	static SharedPreferences prefs(Context context) {
		if (sPrefs == null) {
			sPrefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sPrefs;
	}

	/** Drops the held preferences handle; the next access opens the file again. */
	public static void clearCache(McldApp app) {
		sPrefs = null;
	}

	/**
	 * getAll() reads the whole map, then one key is picked from it. For example, "fps" not yet
	 * stored returns 25.
	 */
	public static Object getParam(Context context, String key) {
		Object value = prefs(context).getAll().get(key);
		if (value == null) {
			return DEFAULTS.get(key);
		}
		if (value instanceof Integer) {
			// Integer.valueOf returns the cached objects for small values, the very ones Mboolean holds.
			return Integer.valueOf((Integer) value);
		}
		return value;
	}

	/**
	 * The value's class picks the putter. A Double such as 1.5 falls through to the last branch
	 * and is stored as the string "1.5", so it reads back as a String.
	 */
	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so a getParam right after this call sees the new value.
		editor.commit();
	}

	public static void remove(McldApp app, String key) {
		prefs(app).edit().remove(key).commit();
	}

	/** Adds one to a stored Long counter (absent counts as 0). */
	public static void setParamAddOneTypeLong(McldApp app, String key) {
		// The cast needs a Long. A key stored with another type, or missing from the defaults,
		// would fail here.
		setParam(app, key, (Long) getParam(app, key) + 1L);
	}
}
