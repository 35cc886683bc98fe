/*
 * Shows the closing wizard screen and numbers one row for each app flag set by earlier steps:
 * device added, password changed, Wi-Fi configured. Each flag is cleared as it is shown, so a
 * later pass through the wizard lists only its own steps. OK returns serial logins to the play
 * screen or device list; otherwise it just closes this screen.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityWizardFinish extends McldActivity
{
	private String mSn;
	private String mSsid;
	private String mIp;
	
	private TextView mTextViewDevid;
	private Button mButtonOk;
	private LinearLayout mLinearLayoutAction1;
	private LinearLayout mLinearLayoutAction2;
	private LinearLayout mLinearLayoutAction3;
	private TextView mTextViewHint;
	private TextView mTextViewAction1;
	private TextView mTextViewAction2;
	private TextView mTextViewAction3;
	
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_finish"));

		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");
		
		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mButtonOk = (Button)findViewById(MResource.getViewIdByName(this, "button_ok"));
		mLinearLayoutAction1 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_1"));
		mLinearLayoutAction2 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_2"));
		mLinearLayoutAction3 = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_action_3"));
		mTextViewHint = (TextView)findViewById(MResource.getViewIdByName(this, "textview_hint"));
		mTextViewAction1 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_1"));
		mTextViewAction2 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_2"));
		mTextViewAction3 = (TextView)findViewById(MResource.getViewIdByName(this, "textview_action_3"));

		// Numbers only the rows shown, e.g. with just the password and Wi-Fi flags set, row 2
		// reads "1. …" and row 3 reads "2. …", and row 1 is not made visible.
		int iIndex = 0;
		
		if(mApp.mWizardAddDev)
		{
			iIndex++;
			mTextViewAction1.setText(iIndex + ". " + MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_action_add_device"));
			mLinearLayoutAction1.setVisibility(View.VISIBLE);
			mApp.mWizardAddDev = false;
		}
		
		if(mApp.mWizardChangePass)
		{
			iIndex++;
			mTextViewAction2.setText(iIndex + ". " + MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_action_modify_password"));
			mLinearLayoutAction2.setVisibility(View.VISIBLE);
			mApp.mWizardChangePass = false;
		}
		
		if(mApp.mWizardConfigWifi)
		{
			iIndex++;
			mTextViewAction3.setText(iIndex + ". " + MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_action_config_wifi"));
			mLinearLayoutAction3.setVisibility(View.VISIBLE);
			// The hint is made visible only together with the Wi-Fi row.
			mTextViewHint.setVisibility(View.VISIBLE);
			mApp.mWizardConfigWifi = false;
		}
		
		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);
		
		mButtonOk.setOnClickListener(mClickListenerOk);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * For serial logins, OK marks the device list for refresh and then opens the play screen or
	 * the device list, depending on the "mcs_ingore_devlist" resource; the play branch returns
	 * before finish().
	 */
	View.OnClickListener mClickListenerOk = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(mApp.isLoginBySerial)
			{
				mApp.mDevListForceRefresh = true;
				if(MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_ingore_devlist", "false").equals("true"))
				{
					startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn).putExtra("FirmwareVersion", "13.11.11.11.11"));
					return;
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(McldActivityWizardFinish.this, McldActivityDevList.class);
					// CLEAR_TOP brings an existing device list forward and clears the activities
					// stacked above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ssid", mSsid);
					intent.putExtra("ip", mIp);
					startActivity(intent);
				}
			}
			finish();}
	};

}
