/*
 * Appends timestamped lines about adding a device to one log file per instance in the AddDeviceLog
 * folder under SDCARD_ROOT, and echoes each line to MLog. The file name is fixed when the instance
 * is built, so every putLog call on that instance writes to the same file. destory clears the
 * singleton, so the next getInstance builds a new instance with a new file.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.os.Environment;

import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 关于设备添加的日志
 */
public class AddDeviceLog {
	public static final String TAG = "AddDeviceLog";
	public static List<String> LogList = new ArrayList<String>();
	public static String fileName;
	public Context context;

	private static AddDeviceLog mInstance = null;

	public AddDeviceLog(Context context) {

		super();

		this.context = context;
		// Colons become dashes so the timestamp, in the pattern yyyy-MM-dd HH-mm-ss, can serve as
		// a file name. fileName is static, so building another instance sends all later writes to
		// the new file.
		fileName = paserTime((new Date().getTime())).replace(":", "-");

	}

	public static AddDeviceLog getInstance(Context context) {

		if (mInstance == null) {

			synchronized (AddDeviceLog.class) {

				if (mInstance == null) {

					mInstance = new AddDeviceLog(context);

				}
			}
		}

		return mInstance;
	}

	public void putLog(String title, String logInfo) {
		MLog.i(TAG, title + " : " + logInfo);
		saveLog(title + " : " + logInfo);

	}

	private void saveLog(String log) {

		MLog.i(TAG, "saveLog");

		StringBuffer sb = new StringBuffer();
		sb.append(paserTime((new Date().getTime())) + " : " + log).append("\n");
		LogList.clear();
		// When external storage is not mounted, the line goes only to MLog and is not saved.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File baseDir = new File( FragmentManageActivity.SDCARD_ROOT
					+ File.separator + "AddDeviceLog" + File.separator);
			if (!baseDir.exists()) {
				baseDir.mkdir();
			}

			String fileUrl = baseDir.toString() + File.separator
					+ fileName + ".log";
			// Opened in append mode, so lines from earlier calls are kept.
			try (FileOutputStream fos = new FileOutputStream(fileUrl,true)) {
				fos.write(sb.toString().getBytes());
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private String paserTime(long milliseconds) {

		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Times use the Asia/Shanghai zone whatever the device zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf.format(new Date(milliseconds));
	}

	public void destory() {
		MLog.i(TAG, "destory");
		mInstance = null;

	}

}
