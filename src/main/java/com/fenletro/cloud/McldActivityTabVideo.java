/*
 * Shows a device's media screen as two tabs, recorded history messages and local resources, under
 * a bottom bar with play and manage entries. Both tab activities, and any play or manage screen it
 * opens, get the "SerialNumber" and "FirmwareVersion" extras this activity was started with. Flags
 * in the app settings hide individual bar entries, and two style resources hide the "sets"
 * container. Choosing play or manage opens that screen and closes this one.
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

public class McldActivityTabVideo extends TabActivity {
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private ImageView mViewBackButton;
	private String mSerialNumber = null;
	private String mFirmwareVersion;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	
	private LinearLayout mSets;
	
	public McldApp mApp = null;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
    		mStyleVimtag = true;
    	}
        // Assumes the application object is a McldApp; its settings are read further down to hide
        // bar entries.
        mApp = (McldApp) getApplicationContext();
		setContentView(MResource.getLayoutIdByName(this, "activity_mainvideo"));

		// top 返回
		mViewBackButton = (ImageView) findViewById(MResource.getViewIdByName(this, "img_forbutton"));
		// The top back image only closes this screen.
		mViewBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // getStringExtra gives null when the caller left an extra out; that null is passed on
        // unchanged to every tab and target screen.
        mSerialNumber = this.getIntent().getStringExtra("SerialNumber");
        mFirmwareVersion = this.getIntent().getStringExtra("FirmwareVersion");
        
        
        //获得tabhost 组件
		View messages = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_leftvideo"), null);
		TextView labelMessages = (TextView) messages.findViewById(MResource.getViewIdByName(this, "tab_label_left"));
		labelMessages.setText(MResource.getStringIdByName(this, "mcs_messages"));
		
		View local = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_rightvideo") , null);
		TextView labelLocal = (TextView) local.findViewById(MResource.getViewIdByName(this, "tab_label_right"));
		labelLocal.setText(MResource.getStringIdByName(this, "mcs_local"));
		
		// TabActivity finds the TabHost in the inflated layout, so "activity_mainvideo" must
		// contain one with the platform tabhost id.
		TabHost tabHost = getTabHost();  
		Intent intentMessages = new Intent();
		intentMessages.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
		intentMessages.setClass(this, McldActivityHistory.class);
	
		Intent intentLocal = new Intent();
		intentLocal.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
		intentLocal.setClass(this, McldActivityLocalResource.class);
		// The "history" tab is added first, so it is the tab shown on open. The tags "history" and
		// "local" identify the tabs.
		tabHost.addTab(tabHost.newTabSpec("history").setIndicator(messages).setContent(intentMessages));
		tabHost.addTab(tabHost.newTabSpec("local").setIndicator(local).setContent(intentLocal));
        
    	mSets = (LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
        mPlaysurface = (LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
		mSettings_main = (LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
		// An entry is hidden only when its flag is exactly "1". equals is called on the flag, so
		// each flag must be non-null.
		if(mApp.settings.disableVideo.equals("1")){
			mPlaysurface.setVisibility(View.GONE);
		}
		if(mApp.settings.disableHistory.equals("1")){
			mMessage.setVisibility(View.GONE);
		}
		if(mApp.settings.disableSettings.equals("1")){
			mSettings_main.setVisibility(View.GONE);
		}
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mSettings_main.setOnClickListener(mManageOnClickListener);
		
		// The lookups pass "false" as the default value. Either style set to "true" hides the
		// whole sets container.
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
				// The listener acts only when the click comes from the play surface itself.
				if(v == mPlaysurface){
					Intent intents = new Intent(McldActivityTabVideo.this, McldActivityPlay.class);
					intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
					// With CLEAR_TOP, an existing McldActivityPlay in the task is brought forward
					// and the activities above it are cleared. finish then removes this tab
					// screen.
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
					// Same steps as the play listener, but the settings entry opens
					// McldActivityManage.
					if(v == mSettings_main){
						Intent intents = new Intent(McldActivityTabVideo.this, McldActivityManage.class);
						intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
						intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intents);
						finish();
					}					
				}
			};
}
