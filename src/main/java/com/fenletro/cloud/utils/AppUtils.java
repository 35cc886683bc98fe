package com.fenletro.cloud.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.util.MResource;

import java.util.List;
import java.util.Locale;

/** App and system helpers. */
public class AppUtils {
	private static final String[] WEEK = {"mcs_sun", "mcs_mon", "mcs_tue", "mcs_wed", "mcs_thu", "mcs_fri", "mcs_sat"};

	/** Whether a service of this class name is running in this app. */
	public static boolean containsService(McldApp app, String className) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Boolean checkNetworkStatus(McldApp app) {
		NetworkInfo info = activeNetwork(app);
		return info != null && info.isConnected();
	}

	public static Boolean checkNetworkIsWifi(McldApp app) {
		NetworkInfo info = activeNetwork(app);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** The language of the current locale, e.g. "en" or "zh". */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	/** Whether text is a dotted IPv4 address, each part 0 to 255. */
	public static boolean isIP(String text) {
		if (text == null) {
			return false;
		}
		String[] parts = text.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/** Day name of a week row: 0 = Sunday ... 6 = Saturday. */
	public static String int2week(Activity activity, int day) {
		return MResource.getStringValueByName(activity, WEEK[((day % 7) + 7) % 7]);
	}

	public static int dip2px(Activity activity, int dip) {
		return (int) (dip * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Sends a log to the account's log group "log.android.<user>"; info is already encoded when isBaseDecode. */
	public static void uploadLogFile(McldApp app, mcld_agent agent, boolean isBaseDecode, String info, Handler handler) {
		mcld_ctx_log_set ctx = new mcld_ctx_log_set();
		ctx.group = "log.android." + SharedPrefsUtils.getParam(app, "user");
		ctx.datas = isBaseDecode ? info : "{n:'app_output_Mlog',v:'" + escapeLogText(info) + "'}";
		ctx.handler = handler;
		agent.log_set(ctx);
	}

	/** Escapes backslashes and single quotes so text fits inside a single-quoted value. */
	private static String escapeLogText(String text) {
		return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
