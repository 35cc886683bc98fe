package com.fenletro.cloud;

/**
 * Feature switches and addresses that the server grants ("1" = on), loaded at start from the
 * stored "getserver_*" preferences, and string helpers.
 */
public class AgentUtils {
	public static String f_cld = "";
	public static String f_exdev = "";
	public static String f_mall = "";
	public static String f_ticket = "";
	public static String f_diagnosis = "";
	public static String faq_url = "";
	public static String sc_web = "";
	public static String sc_area = "";
	public static String u_home = "";

	public static void setGetServerParam(McldApp app) {
		f_cld = stored(app, "f_cld");
		f_exdev = stored(app, "f_exdev");
		f_mall = stored(app, "f_mall");
		f_ticket = stored(app, "f_ticket");
		f_diagnosis = stored(app, "f_diagnosis");
		faq_url = stored(app, "faq_url");
		sc_web = stored(app, "sc_web");
		sc_area = stored(app, "sc_area");
		u_home = stored(app, "u_home");
	}

	private static String stored(McldApp app, String name) {
		Object value = SharedPrefsUtils.getParam(app, "getserver_" + name);
		return value == null ? "" : value.toString();
	}

	/** s with every match of regex removed, e.g. "[^0-9]" keeps the digits. */
	public static String StringFilterCustom(String regex, String s) {
		return s == null ? "" : s.replaceAll(regex, "").trim();
	}

	/** The error code of a raw reply's "result", as ErrorCode knows it (the service sends those codes as they are). */
	public static String err_adjust(String result) {
		return result == null ? null : result.trim();
	}
}
