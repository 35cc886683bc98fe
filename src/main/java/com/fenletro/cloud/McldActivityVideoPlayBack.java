/*
 * Shows a device's history screen as two tabs: recorded videos in McldActivityHistoryVideo and
 * local resources in McldActivityLocalResource. A bottom bar offers play and manage entries. Both
 * tabs and both targets get the "SerialNumber" and "FirmwareVersion" extras this activity
 * received. Settings flags equal to "1" hide bar entries, and the luxcam or vimtag style resources
 * hide the "sets" container. Choosing play or manage opens that screen with CLEAR_TOP and finishes
 * this one.
 */
package com.fenletro.cloud;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityManage;

/**
 * TabActivity is deprecated on the platform; this annotation silences those warnings for the
 * class.
 */
@SuppressWarnings("deprecation")
public class McldActivityVideoPlayBack extends TabActivity {
	private ImageView mViewBackButton;;
	private String mSerialNumber = null;
	private String mSerialNumber2 = null;
	private String mFirmwareVersion;
	private ImageView mButtonFilter;

	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private LinearLayout mSets;

	public McldApp mApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
    		mStyleVimtag = true;
    	}
    	
		// Assumes the application object is a McldApp, whose settings decide which bar entries
		// stay visible.
		mApp = (McldApp) getApplicationContext();
		// This layout must contain a TabHost with the platform tabhost id, because getTabHost
		// looks it up.
		setContentView(MResource.getLayoutIdByName(this, "activity_history_video"));
		mButtonFilter = (ImageView) findViewById(MResource.getViewIdByName(this, "button_filter"));
		mButtonFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mViewBackButton = (ImageView) findViewById(MResource.getViewIdByName(this, "img_forbutton"));
		mViewBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An extra the caller did not supply comes back as null and is forwarded as null to the
		// tabs and target screens.
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
		mSerialNumber2 = this.getIntent().getStringExtra("SerialNumber2");
		mFirmwareVersion = this.getIntent().getStringExtra("FirmwareVersion");
		// 获得tabhost 组件
		View messages = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "history_leftvideo"), null);
		TextView labelMessages = (TextView) messages.findViewById(MResource.getViewIdByName(this, "tab_label_left"));
		labelMessages.setText(MResource.getStringIdByName(this, "mcs_messages"));

		View local = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "history_rightvideo"), null);
		TextView labelLocal = (TextView) local.findViewById(MResource.getViewIdByName(this, "tab_label_right"));
		labelLocal.setText(MResource.getStringIdByName(this, "mcs_local"));

		TabHost tabHost = getTabHost();
		Intent intentMessages = new Intent();
		intentMessages.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
		intentMessages.setClass(this, McldActivityHistoryVideo.class);

		Intent intentLocal = new Intent();
		intentLocal.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
		intentLocal.setClass(this, McldActivityLocalResource.class);
		// The "history" tab is added first, so it is the tab shown on open.
		tabHost.addTab(tabHost.newTabSpec("history").setIndicator(messages).setContent(intentMessages));
		tabHost.addTab(tabHost.newTabSpec("local").setIndicator(local).setContent(intentLocal));
		
		mSets = (LinearLayout) findViewById(MResource.getViewIdByName(this, "sets"));
		
		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "message"));
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_main"));
		// Each entry is hidden only when its flag is exactly "1". Calling equals on the flag
		// requires it to be non-null.
		if (mApp.settings.disableVideo.equals("1")) {
			mPlaysurface.setVisibility(View.GONE);
		}
		if (mApp.settings.disableHistory.equals("1")) {
			mMessage.setVisibility(View.GONE);
		}
		if (mApp.settings.disableSettings.equals("1")) {
			mSettings_main.setVisibility(View.GONE);
		}
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mSettings_main.setOnClickListener(mManageOnClickListener);
		
		// "false" is passed as the default for both lookups. The container is hidden if either
		// style is "true".
		if(MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")){
    		mStyleLux = true;
    	} 
    	if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
    		mStyleVimtag = true;
    	}
		if(mStyleLux || mStyleVimtag){
			mSets.setVisibility(View.GONE);
		}
	}

	// play 监听
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener reacts only to clicks on the play surface view.
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityVideoPlayBack.this, McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
				// CLEAR_TOP brings an existing McldActivityPlay in the task forward and clears the
				// activities above it. finish then drops this screen from the back stack.
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	// manage 监听
	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the settings entry triggers this listener. It opens McldActivityManage with the
			// same extras and flags as play.
			if (v == mSettings_main) {
				Intent intents = new Intent(McldActivityVideoPlayBack.this, McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

}
