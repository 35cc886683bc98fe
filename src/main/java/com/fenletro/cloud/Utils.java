/*
 * Static helpers for firmware feature checks, version comparison, time and date formatting, IPv4
 * text and status-bar styling. hasFunction maps each Function to a firmware-version rule, mostly a
 * string comparison against a fixed threshold, and uses compareVersion for PLAN_ALERT. Each
 * formatting method builds its own SimpleDateFormat per call.
 */
package com.fenletro.cloud;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	public static enum Function {
		INFO,PLAY_BACK, NETWORK, OSD, OTHER, SDCARD, MEMORY, ALARM, ALARM_ACTION, MOTION_NOTIFICATION, PLAN_VIDEO, DATE_TIME, PHOTE, RECORDING, PUSHTASK, OLD_RECORD_MODE, NEW_RECORD_MODE, GUEST_PASSWORD,OINFO_PARAM,DELETE,PLAN_ALERT
	}

	/**
	 * Returns false for a null or empty fm_ver. Thresholds use String.compareTo, character by
	 * character, so "13.07.01.00.00" passes the "13.06.01.00.00" rule because '7' sorts after '6'.
	 */
	public static boolean hasFunction(String fm_ver, Function fun) {
		boolean hasFunction = false;

		if (!TextUtils.isEmpty(fm_ver)) {
			switch (fun) {
			//方法之见的版本对比不准，例如，v13.10和v9.10
			case ALARM://报警
			case ALARM_ACTION://报警行为
			case MOTION_NOTIFICATION://运动侦铡通知
			case PLAN_VIDEO://定时录像
			case NEW_RECORD_MODE://录像模式
			case DATE_TIME://日期和时间设置
			case RECORDING://手动录像和分辨率设置
			case PHOTE:
			case MEMORY:
			case SDCARD:
			case PLAY_BACK:
			{
				if (fm_ver.compareTo("13.06.01.00.00") > 0) {
					hasFunction = true;
				}
				break;
			}
			case PUSHTASK:
			case OINFO_PARAM://osd参数位置
			{
				if (fm_ver.compareTo("13.09.01.00.00") > 0) {
					hasFunction = true;
				}
				break;
			}
			// True only in a window: above 13.01.01.00.00 and up to and including 13.06.01.00.00.
			case OLD_RECORD_MODE://旧录像模式
			{
				if (fm_ver.compareTo("13.01.01.00.00") > 0
						&&
						fm_ver.compareTo("13.06.01.00.00") <= 0) {
					hasFunction = true;
				}
				break;
			}
			case INFO:
			case OSD://摄像头名字设置 时间戳显示
			case OTHER://图像翻转和工频率
			case NETWORK:
			case DELETE:
			{
				if (fm_ver.compareTo("13.01.01.00.00") > 0) {
					hasFunction = true;
				}
				break;
			}
			case GUEST_PASSWORD:
			{
				if (fm_ver.compareTo("13.10.01.00.00") > 0) {
					hasFunction = true;
				}
				break;
			}
			case PLAN_ALERT:
			{
				if(fm_ver!=null){
					// Compared part by part as numbers, so "v1.7.10" and "v1.8.0" pass.
					if(fm_ver.startsWith("v") && compareVersion(fm_ver, "v1.7.6")>=0) {
						hasFunction = true;
					}
				}
				break;
			}
			}
		}
		return hasFunction;
	}

	/**
	 * Compares two firmware versions that start with "v", such as "v1.6.2.1501281808", part by
	 * part as numbers, so "v1.10" is newer than "v1.6". A part's digits end at its first other
	 * character.
	 */
	public static int compareVersion(String a, String b) {
		// Both strings must be at least one character long; the first character is dropped
		// unchecked.
		String[] pa = a.substring(1).split("\\.");
		String[] pb = b.substring(1).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as "", and leading zeros are stripped, so "0" also becomes ""
			// and "v1.7" equals "v1.7.0". Parts are ordered by digit count first, so "v1.10"
			// against "v1.6" returns 1 (lengths 2 and 1); equal lengths fall back to compareTo.
			String x = i < pa.length ? pa[i].replaceAll("\\D.*$", "").replaceFirst("^0+", "") : "";
			String y = i < pb.length ? pb[i].replaceAll("\\D.*$", "").replaceFirst("^0+", "") : "";
			if (x.length() != y.length())
				return x.length() - y.length();
			int c = x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}

	public static String paserTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is in seconds and is scaled to milliseconds, then shown in the default time zone.
		Date date = new Date(time * 1000);
		return format.format(date);
	}
	/*
	 * Convert the time format
	 */
	public static String msToTime(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(ms);
	}

	/*
	 *Format a duration as HH:mm:ss
	 */
	public static String getTimeLength(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// UTC makes a duration print as-is: 3,725,000 ms gives "01:01:05"; 24 hours or more wraps,
		// since HH runs 0 to 23.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}
/*
 * ip to String
 */
	public static String intToIp(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
				+ (ipAddress >> 24 & 0xFF);
	}

	public static long dateToMs(String date) {
		Date date2 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("y/M/d H:m:s");
		try {
			date2 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Input that fails to parse yields 0 instead of an exception.
		long ms = 0;
		if (date2 == null) {

		} else {
			Calendar cale = Calendar.getInstance();
			cale.setTime(date2);
			ms = cale.getTimeInMillis();
		}
		return ms;
	}

	/** Dark status-bar icons on a light status bar (Android 6.0 and later). */
	public static void StatusBarLightMode(android.app.Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			android.view.View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
