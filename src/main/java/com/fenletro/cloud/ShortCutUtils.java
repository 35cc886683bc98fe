/*
 * Asks the launcher, by broadcast, to add or remove a home-screen shortcut that opens the app's
 * launch intent, named after the app-name string.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;

import com.fenletro.util.MResource;

/** Adds or removes the launcher shortcut of the app's start screen. */
public class ShortCutUtils {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * The app's own launcher entry, so the shortcut opens what the app icon opens.
	 */
	private static Intent launchIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static void delShortcut(Context context) {
		// To remove a shortcut, the launcher matches it by the same name and intent that were used
		// to add it.
		Intent intent = new Intent(ACTION_UNINSTALL);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MResource.getStringValueByName(context, "mcs_app_name"));
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context));
		context.sendBroadcast(intent);
	}

	public static void addShortCut(Context context, int iconId) {
		Intent intent = new Intent(ACTION_INSTALL);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, MResource.getStringValueByName(context, "mcs_app_name"));
		// false asks the launcher not to add a second copy when a shortcut with this name already
		// exists.
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconId));
		context.sendBroadcast(intent);
	}
}
