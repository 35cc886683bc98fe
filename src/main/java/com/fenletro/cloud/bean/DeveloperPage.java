package com.fenletro.cloud.bean;

import android.content.Context;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.util.MLog;

import java.util.ArrayList;

/**
 * The developer options (prefs "develop_option_*"): reset when a new app version starts,
 * otherwise applied at start.
 */
public class DeveloperPage {
	private static DeveloperPage instance;

	public static DeveloperPage getInstance() {
		if (instance == null) {
			instance = new DeveloperPage();
		}
		return instance;
	}

	/** Removes every stored developer option, so each reads as its default again. */
	public void resetParam(McldApp app) {
		for (String key : new ArrayList<String>(app.getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE).getAll().keySet())) {
			if (key.startsWith("develop_option_")) {
				SharedPrefsUtils.remove(app, key);
			}
		}
	}

	/** Applies the log option: detailed logs are on when "develop_option_loginput" is yes. */
	public void initDeveloperSetting(McldApp app) {
		if (SharedPrefsUtils.getParam(app, "develop_option_loginput") == Mboolean.yes) {
			MLog.isOpenLog = true;
		}
	}
}
