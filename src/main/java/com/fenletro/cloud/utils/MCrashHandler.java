/*
 * Installs itself as the process-wide uncaught-exception handler and keeps the handler it
 * replaces. On a crash it logs the stack trace, writes it to a timestamped file under the app's
 * files directory, and then passes the crash to that earlier handler.
 */
package com.fenletro.cloud.utils;

import android.content.Context;

import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: writes the stack trace to files/Crash/crash-<time>.txt, logs it,
 * then lets the previous handler end the process.
 */
public class MCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final MCrashHandler instance = new MCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static MCrashHandler getInstance() {
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		mContext = context;
		// Skipping the swap when already installed stops a second call from storing this object as
		// its own previous handler, which would recurse on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MLog.e("MCrashHandler", android.util.Log.getStackTraceString(ex));
		try {
			// A null context makes this line throw, which the catch below only logs.
			File dir = new File(mContext.getFilesDir(), "Crash");
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			MLog.e("MCrashHandler", "cannot save the crash: " + e);
		}
		// With no previous handler the method just returns, and the crashing thread ends.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
