/*
 * Lets the user choose how a device, identified by the serial number passed in the "sn" extra,
 * will be connected: wireless setup or wired Ethernet. Each choice, the back button and the
 * hardware back key start another wizard screen carrying the same "sn" extra and then finish this
 * one, so this screen does not stay on the back stack. isSupportWifiCfg sends a smart Wi-Fi query
 * through the app agent and registers it as the current request; its handler only closes the
 * progress dialog.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

/**
 * 配置连接网络的界面
 * 提供无线网络配置方式和以太网方式
 *
 */
public class McldActivityConnectNetwork extends McldActivity
{
	private Button mConnectWifiButton;//无线网络配置
	private Button mConnectEthernetButton;//以太网方式连接
	private Button mBack;//返回
	private TextView mDeviceId;//显示设备sn
	private String mFirmwareVersion;
	private String mSn = "";
	private String mPass = "";
	private mcld_dev mDev = null;
	private boolean mEnableSmartWifiCfg = true;
	private ImageButton buttonClose;
	private boolean mStyleVimtag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wifi_ethernet_cfg"));
		Intent intent = getIntent();
		// Without an "sn" extra mSn stays empty, so later intents still carry a non-null string
		// and the device label ends with ": ".
		if(intent.getStringExtra("sn") != null){
			mSn = intent.getStringExtra("sn");
			MLog.e("ConnectNetwork_mSn= " + mSn);
			}
		
		// The style flag comes from a string resource compared to "true"; only in that style is
		// button_close looked up and wired, so other layouts need not contain it.
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
			mStyleVimtag = true;
		}
				
		if(mStyleVimtag){
			buttonClose = (ImageButton)findViewById(MResource.getViewIdByName(this, "button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
		
		mConnectWifiButton = (Button)findViewById(MResource.getViewIdByName(this, "select_wifi_cfg"));
		mConnectWifiButton.setVisibility(View.VISIBLE);
		mDeviceId = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		// Appends to the label text already set by the layout, so a label "ID" with serial "A1"
		// reads "ID: A1".
		mDeviceId.setText(mDeviceId.getText() + ": " + mSn);
		mBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
		mBack.setOnClickListener(mBackListener);
		//配置无线的监听事件
		mConnectWifiButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(McldActivityConnectNetwork.this, McldActivityWifiSmartCfgPass.class)
				.putExtra("sn", mSn));
				
				finish();
			}
			
		});
		
		//配置有线的监听事件
		mConnectEthernetButton = (Button)findViewById(MResource.getViewIdByName(this, "select_ethernet_cfg"));
		mConnectEthernetButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike the wireless path, this intent also carries a boolean "networktype" extra
				// set to true.
				startActivity(new Intent(McldActivityConnectNetwork.this, McldActivityWizardAddDevOffline.class)
				.putExtra("sn", mSn)
				.putExtra("networktype", true));
				
				finish();
			}
			
		});
	}
	
	//判断是否支持无线配置
	public void isSupportWifiCfg()
	{
		displayProgressDialog();
		mcld_ctx_wifi_get ctx_wifi_get = new mcld_ctx_wifi_get();
		ctx_wifi_get.sn = mSn;
		ctx_wifi_get.handler = mAgentSmartWifiCfgGetHandler;
		mApp.mAgent.smart_wifi_get(ctx_wifi_get);
		
		setCurrentRequest(ctx_wifi_get);
		setRequestId(ctx_wifi_get.getId());
	}
	
	Handler mAgentSmartWifiCfgGetHandler = new AgentHandler()
	{

		@Override
		public void handleMsg(Message msg) 
		{	
			dismissProgressDialog();
		}
		
	};

	View.OnClickListener mBackListener = new View.OnClickListener()
	{
		public void onClick(View arg0)
		{
			Intent intent = new Intent();
			intent.putExtra("sn", mSn);
			intent.setClass(McldActivityConnectNetwork.this, McldActivityWizardAddDevSn.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is sent to the serial entry screen with the current serial, the same as
		// mBackListener; super.onKeyDown still runs afterwards for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			intent.putExtra("sn", mSn);
			intent.setClass(McldActivityConnectNetwork.this, McldActivityWizardAddDevSn.class);
			startActivity(intent);
			finish();
		}
		
		return super.onKeyDown(keyCode,event);
	}
	
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onStop()
	{
		super.onStop();
	}
}
