/*
 * Settings screen that picks one of two layouts from a string resource and wires each setting row
 * to an application-wide parameter store. A non-vimtag build has buffer time and full-screen rows;
 * a vimtag build has exit and admin/guest password rows instead. Ringtone, cache clearing, rating
 * and the sound and vibration switches appear in both. Switch changes are written to the store at
 * once, and the buffer time is saved as soon as it is picked in a dialog. Clearing the cache
 * deletes stored files and preferences, then returns to the sign-in screen.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.content.Context;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

import java.util.List;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.bean.mcld.*;

/**
 * 设置页面
 */
public class McldActivityOption extends McldActivity implements
		View.OnClickListener, SwitcherButton.onCheckChangeListener {
	private Button mButtonClearCache, mButtonExit;
	private SwitcherButton mSwitcherButtonFullScreen, mSwitcherButtonSound,
			mSwitcherButtonVibrate, mSwitcherButtonAec;
	private ViewGroup mViewGroupRingtone, mViewGroupButterTime, mViewGroupScore,
			mViewGroupAdminPass, mViewGroupGuestPass;
	private TextView mTextViewBufferTime, mTextViewRingtone;
	private String[] mButtonTimeArray;
	private FileUtils fileUtils;
	/**
	 * Position in mButtonTimeArray of the current buffer time; it is derived from the stored
	 * milliseconds and used as the dialog's preselected item.
	 */
	private int mBufferTimeIndex = 0;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the exact text "true" selects the vimtag layout; any other value, including the
		// default "false", keeps the standard layout.
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
		if (mStyleVimtag) {
			setContentView(MResource.getLayoutIdByName(this,
					"activity_option_vimtag"));
			mButtonExit = (Button) findViewById(MResource.getViewIdByName(this,
					"exit"));
			// The exit button and password rows are looked up only in this layout, so those fields
			// stay null in the standard one.
			mButtonExit.setOnClickListener(this);
			mViewGroupAdminPass = (ViewGroup) findViewById(MResource
					.getViewIdByName(this, "user_admin_viewgroup"));
			mViewGroupGuestPass = (ViewGroup) findViewById(MResource
					.getViewIdByName(this, "user_guest_viewgroup"));
			mViewGroupAdminPass.setOnClickListener(this);
			mViewGroupGuestPass.setOnClickListener(this);
		} else {
			setContentView(MResource.getLayoutIdByName(this,
					"activity_option"));
		}
		fileUtils = FileUtils.getInstance(McldActivityOption.this);
		setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_settings")));
		setActivityBackEvent();
		mButtonClearCache = (Button) findViewById(MResource.getViewIdByName(
				this, "cache_clear"));
		mButtonClearCache.setOnClickListener(this);

		// 非vimtag样式才有缓冲时间和全屏设置
		if (!mStyleVimtag) {
			mTextViewBufferTime = (TextView) findViewById(MResource
					.getViewIdByName(this, "butter_time"));
			mSwitcherButtonFullScreen = (SwitcherButton) findViewById(MResource
					.getViewIdByName(this, "switcherButtonFullScreen"));
			mSwitcherButtonFullScreen.setOnCheckChangeListener(this);
		}
		mTextViewRingtone = (TextView) findViewById(MResource.getViewIdByName(
				this, "ringtone_choose"));
		mSwitcherButtonSound = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcherButtonSound"));
		mSwitcherButtonVibrate = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcherButtonVibrate"));
		mSwitcherButtonSound.setOnCheckChangeListener(this);
		mSwitcherButtonVibrate.setOnCheckChangeListener(this);
		TextView mTextViewVersion = (TextView) findViewById(MResource
				.getViewIdByName(this, "ipc_verson"));
		mTextViewVersion.setText(mVersionName);
		mButtonTimeArray = getResources().getStringArray(
				MResource.getArrayIdByName(this, "video_butter_time"));
		if (!mStyleVimtag) {
			int mButterTime = (Integer) mApp.GetParam("butter_time");
			// Stored milliseconds map to an index by dividing by 5000: 10000 gives index 2, and
			// the 3000 stored for the first choice gives 0.
			mBufferTimeIndex = mButterTime / 5000;
			mTextViewBufferTime.setText(mButtonTimeArray[mBufferTimeIndex]);
			mViewGroupButterTime = (ViewGroup) findViewById(MResource
					.getViewIdByName(this, "video_viewgroup"));
			mViewGroupButterTime.setOnClickListener(this);
		}
		mViewGroupScore = (ViewGroup) findViewById(MResource.getViewIdByName(
				this, "score_viewgroup"));
		mViewGroupScore.setOnClickListener(this);
		mViewGroupRingtone = (ViewGroup) findViewById(MResource
				.getViewIdByName(this, "notify_ringtone"));
		mViewGroupRingtone.setOnClickListener(this);
		// The rating row is only ever made visible here, when some activity can open the market
		// link; otherwise its layout visibility is left as is.
		if (hasMarketApp(getPackageName()))
			mViewGroupScore.setVisibility(View.VISIBLE);
		// 根据不同的设置将SwitcherButton设置为选中状态
		if (!mStyleVimtag)
			mSwitcherButtonFullScreen.setChecked((Boolean) mApp.GetParam("fullscreen"));
		mSwitcherButtonSound.setChecked((Boolean) mApp.GetParam("notifycation_sound"));
		mSwitcherButtonVibrate.setChecked((Boolean) mApp.GetParam("notifycation_vibrate"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read each time the screen returns to the foreground, so a value changed while this
		// screen was paused is shown.
		mTextViewRingtone.setText("" + mApp.GetParam("ringtone"));
	}

	@Override
	public void onClick(View v) {
		// In the vimtag layout this field is null, and a clicked view is never null, so this
		// branch cannot match there; the password and exit checks below behave the same way in the
		// standard layout.
		if (v == mViewGroupButterTime) {
			new AlertDialog.Builder(this)
					.setTitle(
							MResource.getStringIdByName(McldActivityOption.this,
									"mcs_buffer_time"))
					.setSingleChoiceItems(mButtonTimeArray, mBufferTimeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mTextViewBufferTime
											.setText(mButtonTimeArray[which]);
									mBufferTimeIndex = which;
									// Index 0 saves 3000 ms, and every other index saves which *
									// 5000, so index 3 saves 15000.
									mApp.SetParam(
											"butter_time",
											which == 0 ? 3000 : which * 5000);
									dialog.dismiss();
								}
							}).create().show();
		} else {
			if (v == mViewGroupRingtone)
				this.startActivity(new Intent(this, McldActivityRingtone.class));
			if (v == mButtonClearCache) {
				createConfirmDialog(
						0,
						getString(MResource.getStringIdByName(this,
								"mcs_clear_cache_signout_hint")),
						new OnConfirmDialogListener() {

							@Override
							public void positive(int id) {
								// 清除所有缓存
								fileUtils.deleteFile(mApp.CACHE_PATH);
								fileUtils.deleteFile(mApp.DEVICE_PATH);
								fileUtils.deleteFile(mApp.LOCAL_VIDEO_INFO);
								fileUtils.deleteFile(mApp.LOCAL_VIDEO);
                                // Removes a folder named "Crash" along with the cached device,
                                // video and cache paths.
                                fileUtils.deleteFile("Crash");
                                // 清掉所有的记录
                                SharedPreferences sp = getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // Wipes every key in the shared preferences file; commit writes
                                // synchronously before the sign-in screen is started.
                                editor.clear();
                                editor.commit();
								showToast(getString(MResource.getStringIdByName(
										McldActivityOption.this, "mcs_successfully_cleared_cache")));
								// CLEAR_TOP removes activities above an existing sign-in activity,
								// and the "clear" extra tells it the cache was wiped.
								startActivity(new Intent(McldActivityOption.this, McldActivitySignIn.class)
									.putExtra("clear", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								finish();
							}

							@Override
							public void negative(int id) {

							}
						}).show();
			} else if (v == mViewGroupScore)
				scoreSoftware(getPackageName());
			else if (v == mButtonExit) {
				// Does not close the app itself: it returns RESULT_OK with an "exit" extra so the
				// calling activity can act on it.
				Intent mIntent = new Intent();  
				mIntent.putExtra("exit", true);  
				setResult(Activity.RESULT_OK, mIntent);  
				finish();
			} else if (v == mViewGroupGuestPass)
				startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 0));
			else if (v == mViewGroupAdminPass)
				startActivity(createIntent(McldActivityModiyUserPwd.class));
		}
	}

	/**
	 * 拉起Android Markect给个分
	 */
	private void scoreSoftware(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		// NEW_TASK lets the market app open in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 判断是有有安装应用市场
	 * 
	 * @return 有则为true 反之为false
	 */
	private boolean hasMarketApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		List<ResolveInfo> marketActivityList = getPackageManager()
				.queryIntentActivities(intent, 0x00010000);
		return marketActivityList.size() != 0;
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// Each change is saved at once, with no apply step; the full-screen switch is null in the
		// vimtag layout, so the first test never matches there.
		if (switcherButton == mSwitcherButtonFullScreen)
			mApp.SetParam("fullscreen", isChecked);
		else if (switcherButton == mSwitcherButtonSound)
			mApp.SetParam("notifycation_sound", isChecked);
		else if (switcherButton == mSwitcherButtonVibrate)
			mApp.SetParam("notifycation_vibrate", isChecked);
	}
}
