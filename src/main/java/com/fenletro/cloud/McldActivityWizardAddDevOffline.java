/*
 * Waits for a newly added device to become reachable, then routes the user to the next screen.
 * onCreate reads the extras and schedules mRunnableQueryDeviceStatus after QUERY_STATUS_INTERVAL.
 * Each run calls dev_add with a fixed password, or sign_in with the serial and pass when logging
 * in by serial. The result handlers reschedule the poll on "accounts.user.offline" and otherwise
 * navigate or toast. After a successful sign-in, sd_get and then net_get decide between changing a
 * short password, configuring Wi-Fi, or opening the device list. onDestroy cancels the pending run
 * and sets mIsStop.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityConnectNetwork;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWizardAddDevOffline extends McldActivity {
	
	private String mSn = "";
	private TextView mTextViewDevid;
	private Button mButtonBack;
	private boolean mIsStop = false;
	private boolean isFromNetworkType = false;
	private boolean isFromSignIn = false;
	private boolean mStyleLux = false;
	/**
	 * Delay in milliseconds before each poll. Polling is not periodic: a new run is posted only
	 * when a handler gets a result that asks for a retry.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 5000;
	Handler mHandlerQuery = new Handler();
	RelativeLayout mLayoutTitle;
	private String mPass;
	private String mIp;
	private  String mSsid;
	private String mServer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_offline"));	
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mPass = intent.getStringExtra("pass");
		mSsid = intent.getStringExtra("ssid");
		// networktype is checked first. If both extras are true, only isFromNetworkType is set.
		if (intent.getBooleanExtra("networktype", false)) {
			isFromNetworkType = true;
			MLog.e("isFromNetworkType="+isFromNetworkType);
		}else if (intent.getBooleanExtra("fromSignIn", false)){
			isFromSignIn = true;
			MLog.e("isFromSignIn="+isFromSignIn);
		}
		mIp = intent.getStringExtra("ip");
		// Server used by the sign-in request in serial-login mode.
		mServer = (String)mApp.GetParam("manual_server");
		mLayoutTitle = (RelativeLayout)findViewById(MResource.getViewIdByName(this,"relative_layout_title"));
		if (mApp.isLoginBySerial) {
			mLayoutTitle.setVisibility(View.GONE);
		}
		String TargetName = "false";
		TargetName = MResource.getStringValueByName(this, "mcs_style_luxcam", "false");
		if (TargetName.equals("true")) {
			mStyleLux = true;
		}
		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this,"textview_devid"));
		mButtonBack = (Button)findViewById(MResource.getViewIdByName(this,"button_back"));
		// In luxcam style the cancel button replaces the back button as the one wired to
		// mClickListenerBack.
		if (mStyleLux) {
			mButtonBack = (Button)findViewById(MResource.getViewIdByName(this,"button_cancel"));
		}
		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " +mSn);
		mButtonBack.setOnClickListener(this.mClickListenerBack);
		// The first query waits one full interval rather than running at once.
		mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus,
				QUERY_STATUS_INTERVAL.intValue());
	}
	
	@Override
	public void onResume() {	
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		// Removing callbacks drops a queued run. mIsStop also makes any run posted later by a late
		// agent reply do nothing.
		mHandlerQuery.removeCallbacks(this.mRunnableQueryDeviceStatus);
		this.mIsStop = true;
		super.onDestroy();
	}
	
	public View.OnClickListener mClickListenerBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the user came from sign-in, this listener only finishes. The hardware back key
			// instead opens the serial entry screen in that case too.
			if (isFromNetworkType) {
				startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityConnectNetwork.class)
				.putExtra("sn", mSn));
				
			}else if (!isFromSignIn) {
				startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityWizardAddDevSn.class)
				.putExtra("sn", mSn));
			}
			finish();	
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromNetworkType) {
				startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityConnectNetwork.class)
				.putExtra("sn", mSn));
				
			}else {
				startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityWizardAddDevSn.class)
				.putExtra("sn", mSn));
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void startDevListAvtivity() {
		// In serial-login mode with mcs_ingore_devlist set to "true", the play screen opens
		// directly with a fixed firmware version string. Otherwise the device list opens with
		// CLEAR_TOP and receives ssid and ip.
		if (mApp.isLoginBySerial && MResource.getStringValueByName(this, "mcs_ingore_devlist", "false").equals("true")) {
			startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn)
					.putExtra("FirmwareVersion", "13.11.11.11.11"));
		} else {
			Intent intent = new Intent();
			intent.setClass(this, McldActivityDevList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ssid", mSsid);
			intent.putExtra("ip", mIp);
			startActivity(intent);
		}
	}
	
	// Polls the device until it is reachable, either by adding it or by signing in with its serial
	final Runnable mRunnableQueryDeviceStatus = new Runnable() {
		public void run() {
			if (!mIsStop){
				// The add request sends this fixed string as its password, not a value the user
				// entered.
				String passMd5Des =  "hack_pass_null";
				
				if (!mApp.isLoginBySerial) {
					mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
					ctx.passwd = passMd5Des;
					ctx.sn = mSn;
					ctx.handler = mAgentHandlerDevAdd;
					mApp.mAgent.dev_add(ctx);
				}else {
					mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
					ctx.user = mSn;
					ctx.passwd = mPass;
					ctx.srv = mServer;
					ctx.handler = mAgentHandlerlogin;
					mApp.mAgent.sign_in(ctx);
				}
			}
		}
	};

	
	Handler mAgentHandlerlogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret ret = (mcld_ret)msg.obj;

			mcld_ret_sign_in ack = (mcld_ret_sign_in)msg.obj;   	 		
    	 	// A null result means success. The progress dialog stays up while the SD card query
    	 	// runs, and mAgentDiskAckHandler dismisses it.
    	 	if(ack.result == null){
    	 		displayProgressDialog();
    	 		mcld_ctx_sd_get ctx1 = new mcld_ctx_sd_get();
    	 		ctx1.sn = mSn;
    	 		ctx1.handler = mAgentDiskAckHandler;		
    	 		mApp.mAgent.sd_get(ctx1);
    	 	}    	 	
	 		else {
	 			MLog.e("mcld_ret_sign_in return "+ack.result);
	 			// An offline device is retried one interval later, and the dialog is left as it
	 			// is.
	 			if ("accounts.user.offline".equals(ack.result)){
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				} else {
					dismissProgressDialog();
					// A wrong password ends this screen. Any other error shows a toast but keeps
					// polling.
					if ("accounts.pass.invalid".equals(ack.result)){
						Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this, ack.result), Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this, ack.result), Toast.LENGTH_LONG).show();
						mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}
				}
	 		}
		}
    };
	
	
	Handler mAgentHandlerDevAdd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret ret = (mcld_ret)msg.obj;

			mcld_ret_dev_add ack = (mcld_ret_dev_add)msg.obj;
	 		 		
	 		// On success the device list is told to refresh before it opens.
	 		if(ack.result == null){
	 			mApp.mDevListForceRefresh = true;
	 			startDevListAvtivity();
	 			finish();
	 		} else {
	 			MLog.e("mcld_ret_sign_in return "+ack.result);
	 			// Other errors only show a toast, so polling stops.
	 			if (ack.result.equals("accounts.user.offline")){
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				} else if (ack.result.equals("accounts.pass.invalid")){
					Intent intent = new Intent();
					intent.setClass(McldActivityWizardAddDevOffline.this, McldActivityWizardAddDevPass.class);
					intent.putExtra("sn", mSn);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this, ack.result), Toast.LENGTH_LONG).show();
				}
	 		}
		}
    };

    
    Handler mAgentDiskAckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_sd_get ck = (mcld_ret_sd_get)msg.obj;
			// If sd_get fails, only the log at the end runs. No navigation happens and no poll is
			// posted.
			if(ck.result == null){
    			// A password shorter than 6 characters, such as "12345", leads to the
    			// change-password screen.
    			if(mPass.length() < 6){
        			startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityWizardChangePass.class).putExtra("sn", mSn).putExtra("pass", mPass).putExtra("ssid", mSsid).putExtra("ip", mIp));
        		    finish();
        		}
    			else if(mApp.GetParam("remind_" + mSn) == null ||
    					(((Boolean)mApp.GetParam("remind_" + mSn)) == false)){
    			  		dismissProgressDialog();
    			  		
						mcld_ctx_net_get ctx = new mcld_ctx_net_get();
						ctx.sn = mSn;
						// Requests the "ra0" network, and only networks[0] of the reply is
						// examined.
						ctx.tokens = "ra0";
					
						ctx.handler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								dismissProgressDialog();
								mcld_ret_net_get ct = (mcld_ret_net_get)msg.obj;
								if(ct.result == null){
									MLog.e(ct.networks[0].use_wifi_enable+"");
									MLog.e(ct.networks[0].net_info.status); 
									MLog.e(ct.networks[0].use_wifi_status);
									// Wi-Fi setup opens when the interface is enabled and its link
									// is ok but Wi-Fi use is not. For example, enable 1, status
									// "ok" and use_wifi_status "fail" go to
									// McldActivityWizardConfigWifi. Any other combination opens
									// the device list.
									if( 1 == ct.networks[0].enable 
										&& "ok".equalsIgnoreCase(ct.networks[0].net_info.status)
										&& !"ok".equalsIgnoreCase(ct.networks[0].use_wifi_status) ){
										startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityWizardConfigWifi.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
										finish();
										// Returning skips the log and toast below.
										return;
									}else{
										Intent devlistIntent = new Intent(McldActivityWizardAddDevOffline.this, McldActivityDevList.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(devlistIntent);
										finish();
									}
								}
								// A failed net_get is logged and shown as a toast without leaving
								// the screen.
								MLog.e("mcld_ret_sign_in return "+ct.result);
								showToast(ct.result);
							}
						};
						mApp.mAgent.net_get(ctx);
						// Returning skips the sd_get log line.
						return;
				}
			}
			MLog.e("ret_sd_get return "+ck.result); 
		}
    };
}
