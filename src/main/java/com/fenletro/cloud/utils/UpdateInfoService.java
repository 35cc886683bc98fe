/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package and hands it
 * to the system installer. getUpdateInfo sends the installed versionName and UI language, and
 * mAgentUpdateHandler parses the reply into version, url and numbered notes, opening showDialog
 * when the versions differ. The dialog's button runs downFile, which starts a DownloadThread that
 * UpdateTxt polls each second. On completion, update checks the file's signature against the
 * installed app before launching the install. The state and threads fields are shared by the
 * button handlers, the download callbacks and the poll, and state -1 marks a user cancel.
 */
package com.fenletro.cloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.cloud.fragment.CloudDevlistFragment;
import com.fenletro.cloud.util.DownloadThread;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateInfoService {

	/**
	 * Static, but reassigned by every constructor, so all instances share the application object
	 * from the latest one.
	 */
	private static McldApp mApp = null;
	private Context mContext;
	private int startPosition = 0;
	private Dialog myDialog;
	private Button update;
	private Button load, cancle, button_close;
	private ListView updatetxt;
	private TextView textview;
	private TextView txtversion;
	private ProgressBar bar;

	private int fileSize;
	private String url;
	/**
	 * Copy of the download thread's completion flag, refreshed on each poll; once true, the poll
	 * stops rescheduling itself.
	 */
	private Boolean isfinish = false;
	private Thread thread;
	private DownloadThread threads;
	private String version;
	private String text;

	/**
	 * Button modes: a click moves state from UPDATE to CANCLE as the download starts, while -1
	 * (none of these) means the user cancelled and blocks the automatic install in
	 * downloadCompleted.
	 */
	private int UPDATE = 1, INSTALL = 2, CANCLE = 3, CONTINUE = 4;
	/**
	 * Used as Message.what for a download failure; the polling messages from obtainMessage() carry
	 * what 0, so they only refresh progress.
	 */
	private int showtoast = 1;

	private int state = UPDATE;
	private int curPosition = 0;
	/**
	 * Release notes from the last successful reply, each prefixed with its position, such as "1.
	 * ".
	 */
	private List<String> strings = new ArrayList<String>();

	CloudDevlistFragment fragment;

	/**
	 * The fragment must already be attached, because its context is taken here and later used for
	 * resources, preferences and the dialog.
	 */
	public UpdateInfoService(CloudDevlistFragment f) {
		this.fragment = f;
		mContext = fragment.getContext();
		mApp = (McldApp) mContext.getApplicationContext();
	}

	/**
	 * The reply arrives at the given handler with an mcld_ret_update_info_get in msg.obj; lan is
	 * the current locale's language code, such as "en".
	 */
	private void sendMsg(Handler handler) {
		mcld_ctx_update_info_get update_info_get = new mcld_ctx_update_info_get();
		update_info_get.type = "android_vimtag";
		update_info_get.version = getVersion();
		update_info_get.lan = mContext.getResources().getConfiguration().locale
				.getLanguage();
		MLog.e("update", "lan is " + update_info_get.lan);
		MLog.e("update", "version is " + getVersion());
		update_info_get.handler = handler;
		mApp.mAgent.getUpdateInfo(update_info_get);
	}

	/**
	 * Runs only while the app's isshow flag is set; showDialog clears it, so later calls send
	 * nothing until the flag is set again.
	 */
	public void getUpdateInfo() {
		if (mApp.isshow) {
			sendMsg(mAgentUpdateHandler);
		}
	}

	// 升级弹出框
	private void showDialog() {
		// Layouts, views, colors and styles are all looked up by resource name through MResource.
		LayoutInflater factory = LayoutInflater.from(mContext);
		View viewDialog = factory.inflate(
				MResource.getLayoutIdByName(mContext, "dialog_update"), null);
		final LinearLayout progress = (LinearLayout) viewDialog
				.findViewById(MResource.getViewIdByName(mContext,
						"progress_dialog"));
		textview = (TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "dwn_progress"));
		updatetxt = (ListView) viewDialog
				.findViewById(MResource.getViewIdByName(mContext, "update_msg"));
		bar = (ProgressBar) viewDialog.findViewById(MResource.getViewIdByName(mContext,
				"progressBar"));
		update = (Button) viewDialog.findViewById(MResource.getViewIdByName(mContext,
				"download_btn"));
		button_close = (Button) viewDialog.findViewById(MResource.getViewIdByName(mContext,
				"cancle_btn"));
		txtversion = (TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"version"));
		txtversion.setText(version);
		 SimpleAdapter ada;
		 // Each note becomes a map under key "msg", which the adapter binds to the "item" view of
		 // each row.
		 List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < strings.size(); i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("msg", strings.get(i));
			listems.add(listem);
		}
		ada = new SimpleAdapter(mContext, listems, MResource.getLayoutIdByName(mContext,"dialog_update_item"), new String[] { "msg" }, new int[]{MResource.getViewIdByName(mContext, "item")});
		updatetxt.setAdapter(ada);

		update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				MLog.e("cvss", "state is " + state);
				if (state == UPDATE) {
					progress.setVisibility(View.VISIBLE);
					// 点击升级
					update.setEnabled(false);
					update.setBackgroundColor(MResource.getColorIdByNamecolor(mContext,"gray_font"));
					// State changes before downFile so the completion callback sees a non-cancel
					// state and installs.
					state = CANCLE;
					downFile(url);
				} else if (state == INSTALL) {
					update();
				} else if (state == CANCLE) {
					state = -1;
					MLog.e("cvss", "state is " + state);
					threads.setsCompleted(true);
					threads.interrupt();
					myDialog.dismiss();

				}
			}
		});
		// 取消退出
		button_close.setOnClickListener(new View.OnClickListener() {

			// If a download was started, marks the thread completed and interrupts it; state -1
			// keeps a late downloadCompleted from opening the installer.
			public void onClick(View arg0) {
				if (threads != null) {
					state = -1;
					threads.setsCompleted(true);
					threads.interrupt();
				}
				myDialog.dismiss();
			}
		});
		myDialog = new Dialog(mContext, MResource.getStyleIdByName(mContext, "dialog"));
		myDialog.setContentView(viewDialog);
		// Not cancelable, so Back cannot dismiss it; the key listener returns true only for the
		// search key, consuming just that key.
		myDialog.setCancelable(false);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		myDialog.show();
		mApp.isshow = false;

	}
	
	private String getError(mcld_ret_send_msg ret_send_msg) {
		String error = null;

		if (ret_send_msg.result != null) {
			MLog.e("ret_send_msg return " + ret_send_msg.result);

			error = ret_send_msg.result;
		} else {
			JSONObject jret = (JSONObject) ret_send_msg.obj;

			String error_string = jret.optString("result");
			if (error_string.length() > 0) {
				error = AgentUtils.err_adjust(error_string);

			}
		}

		return error;
	}

	// 获取升级信息
	Handler mAgentUpdateHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_update_info_get ret = (mcld_ret_update_info_get) msg.obj;
			MLog.e("ccvs", "result is " + ret.result);
			// A null result means success; any other reply is ignored and no dialog appears.
			if (ret.result == null) {

				Date date = Calendar.getInstance().getTime();
				SimpleDateFormat SD = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Records when update info was last fetched, under "lasttime".
				SharedPrefsUtils.setParam(mContext, "lasttime",
						SD.format(date));
				// 获取升级信息
				text = ret.text;
				strings.clear();
				// The first character is dropped and each double-quoted run becomes one note; for
				// text ["fix a","add b"] the notes are "1. fix a" and "2. add b".
				if (text.length() > 0) {
					text = text.substring(1, text.length());
					int j = 0, index = 0, num = 1;
					for (int i = 0; i < text.length(); i++) {
						if (text.charAt(i) == '\"') {
							j++;
							if (j == 1) {
								index = i;
							}
							if (j == 2) {
								String txt = num + ". "
										+ text.substring(index + 1, i);
								strings.add(txt);
								MLog.e("update",
										"text is "
												+ text.substring(index + 1, i));
								j = 0;
								num++;
							}
						}
					}
				}
				version = ret.version;
				String localversion = getVersion();
				url = ret.url;
				fileSize = ret.fileSize;

				MLog.e("ccvs", "version is " + version);
				MLog.e("ccvs", "localversion is " + localversion);
				MLog.e("ccvs", "text is " + text);
				MLog.e("ccvs", "size is " + fileSize);
				// Plain string inequality, so any difference opens the dialog, even a server
				// version "2.0.1" against a local "2.0.3".
				if (!version.equals(localversion)) {
					showDialog();
				}
			}
		}
	};



	Handler UpdateTxt = new Handler() {
		public void handleMessage(Message msg) {
			int showtext = msg.what;
			// A failure message also falls through to the progress refresh below.
			if (showtext == showtoast) {
				// 下载失败
				fragment.showToast(MResource.getStringValueByName(mContext,
						"download_failed"));
			}
			if (threads != null) {
				MLog.e("cvss",
						"threads.getDownloadLengthPercent() is "
								+ threads.getDownloadLengthPercent());
				// The percent is treated as a fraction from 0 to 1, to match the max of 100 set in
				// downFile; 0.427 gives progress 42 and the label "42%".
				bar.setProgress((int) (threads.getDownloadLengthPercent() * 100));
				float f = (float) bar.getProgress() / bar.getMax();
				int num = (int) (threads.getDownloadLengthPercent() * 100);
				textview.setText(num + "%");
				isfinish = threads.isCompleted();
				// isfinish = false 表示下载没有完成
				if (!isfinish) {
					// Reschedules itself every second until the thread reports completion.
					UpdateTxt.sendMessageDelayed(UpdateTxt.obtainMessage(),
							1000);
				}
			}
		}
	};

	void downFile(final String url) {
		bar.setProgress(0);
		// 下载文件存放日录
		String sdcard = Environment.getExternalStorageDirectory().toString();
		String folder = sdcard + "/Vimtag_Download/";
		File file = new File(folder);
		// An existing entry at the folder path is deleted before mkdir.
		if (file.exists()) {
			file.delete();
			file.mkdir();
		} else {
			file.mkdir();
		}
		URL downloadUrl;
		try {
			// The target file name comes from the server version, via getApkFile.
			File newfile = getApkFile(folder);
			downloadUrl = new URL(url);
			bar.setMax(100);
			threads = new DownloadThread(downloadUrl, newfile,
					new DownloadThread.DownloadCallback() {
						@Override
						public void downloadCompleted(int downloadLength) {
							myDialog.dismiss();
							// Skips the install when the user cancelled (state -1).
							if(state!=-1)
							update();
							// 下载完成

						}

						@Override
						public void downloadFail() {
							myDialog.dismiss();
							// 下载失败
							UpdateTxt.sendEmptyMessage(showtoast);
						}
					});
			threads.setName("Thread:1");
			threads.start();
			// First poll one second after the thread starts.
			UpdateTxt.sendMessageDelayed(UpdateTxt.obtainMessage(),
					1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void update() {
		File apk;
		try {
			// Rebuilds the same path downFile used, which relies on version being unchanged since
			// the download.
			apk = getApkFile(Environment.getExternalStorageDirectory()
					+ "/Vimtag_Download/");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// A mismatch reuses the failure message, so the user sees the download-failed toast and no
		// installer starts.
		if (!isSignedLikeInstalled(apk)) {
			MLog.e("update", "package signature does not match installed app");
			UpdateTxt.sendEmptyMessage(showtoast);
			return;
		}
		// The installer is opened with a file Uri and the package-archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private File getApkFile(String folder) throws IOException {
		File dir = new File(folder);
		// The canonical path must stay inside dir. Version "1.2" gives vimtag.1.2.apk, while a
		// version like "x/../../evil" resolves outside dir and throws.
		File apk = new File(dir, "vimtag." + version + ".apk");
		if (!apk.getCanonicalPath().startsWith(
				dir.getCanonicalPath() + File.separator)) {
			throw new IOException("invalid file name: " + apk.getName());
		}
		return apk;
	}

	private boolean isSignedLikeInstalled(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		// False if the archive cannot be parsed, has no signatures, or declares a different
		// package name than this app.
		if (archive == null || archive.signatures == null
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order and count; the installed
			// package not being found also returns false.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns null if the package info lookup throws.
	 */
	private String getVersion() {
		String versionname=null;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionname = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionname;
	}

}
