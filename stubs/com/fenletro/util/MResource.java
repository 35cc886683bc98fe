/*
 * Stand-in for the outside helper com.fenletro.util.MResource (not in the sources): looks up
 * the app's resources by name with Resources.getIdentifier, so the code can name resources as
 * strings. A missing resource gives id 0; getStringValueByName(ctx, name, def) gives def.
 */
package com.fenletro.util;

import android.content.Context;

public class MResource {

	private static int getId(Context context, String name, String type) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutIdByName(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewIdByName(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringIdByName(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableIdByName(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getArrayIdByName(Context context, String name) {
		return getId(context, name, "array");
	}

	public static int getColorIdByNamecolor(Context context, String name) {
		return getId(context, name, "color");
	}

	public static int getDImenIdByNamedimen(Context context, String name) {
		return getId(context, name, "dimen");
	}

	public static int getRawIdByName(Context context, String name) {
		return getId(context, name, "raw");
	}

	public static int getStyleIdByName(Context context, String name) {
		return getId(context, name, "style");
	}

	/** "styleable" is no runtime resource type; the name is looked up as a style. */
	public static int getStyleableIdByName(Context context, String name) {
		return getId(context, name, "style");
	}

	/** The string's text, or "" when there is no such string. */
	public static String getStringValueByName(Context context, String name) {
		return getStringValueByName(context, name, "");
	}

	public static String getStringValueByName(Context context, String name, String def) {
		int id = getStringIdByName(context, name);
		if (id == 0) {
			return def;
		}
		return context.getResources().getString(id);
	}
}
