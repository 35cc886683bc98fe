/*
 * Collects the Wi-Fi name and password for the device sn before configuration. At creation,
 * getPhoneWifiInfo reads the phone's active connection; when it is Wi-Fi, the current SSID fills
 * the name field and the gateway address is recorded. The password field is prefilled from a
 * wifiPass extra. Next sends the sn, gateway, name and password to McldActivityWifiSmartCfgWizard,
 * while the back button and back key return to McldActivityConnectNetwork with only the sn. The
 * checkbox and, in the vimtag style, the show_pwd area each toggle whether the password is shown.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityConnectNetwork;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityWifiSmartCfgPass extends McldActivity {
	private TextView mDeviceId,mTextViewDevid,mWifiSmartCfg;
	private Button mWifiSmartCfgNext;
	private EditText mEditTextWifiPwd,mEditTextGatewayIp,mEditTextWifiName;
	private String mIp, mSn,mServer,mSsid,wifiPassword,wifiName = null,gatewayIpS;
	private Button mBack;
	private ImageButton buttonClose;
	private int netType = -1;
	private CheckBox checkPass;
	/**
	 * Starts true and is changed only by getPhoneWifiInfo: it becomes false when the active
	 * connection is not Wi-Fi, which blocks Next. With no connected network it stays true.
	 */
	private Boolean isWifi = true;
	/**
	 * isEyeClicked records whether show_pwd currently shows the password. It is kept apart from
	 * the checkbox state.
	 */
	private boolean mStyleVimtag=false,isEyeClicked=false;
	private ViewGroup show_pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityWifiSmartCfgPass.this, "activity_wifi_smart_cfg_pass"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		
		// Only a non-null extra sets wifiPassword, which otherwise stays null and leaves the field
		// empty.
		if(intent.getStringExtra("wifiPass")!=null){
			wifiPassword = intent.getStringExtra("wifiPass");
		}
		
		if (MResource.getStringValueByName(McldActivityWifiSmartCfgPass.this, "mcs_style_vimtag","false").equals("true")) {
			mStyleVimtag = true;
		}
		
		mDeviceId = (TextView) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "textview_devid"));
		mDeviceId.setText(mDeviceId.getText() + ": " + mSn);
		checkPass = (CheckBox) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "checkbox_display_pass"));
		mEditTextWifiName = (EditText) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "edittext_ssid"));
		mEditTextWifiPwd = (EditText) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "edittext_pass"));
		mWifiSmartCfgNext = (Button) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "button_next"));
		mWifiSmartCfgNext.setOnClickListener(mWifiCfgNextClickListener);
		mBack = (Button) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "button_back"));
		mBack.setOnClickListener(mBackListener);
		// Each branch applies a transformation and then puts the cursor at the end of the text, so
		// typing continues after the last character.
		checkPass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkPass.isChecked()) {
					// 显示明文
					mEditTextWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					Editable etable = mEditTextWifiPwd.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					// 默认方式
					mEditTextWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					Editable etable = mEditTextWifiPwd.getText();
					Selection.setSelection(etable, etable.length());
				}

			}
		});
		
		// show_pwd and buttonClose are looked up only in the vimtag style.
		if (mStyleVimtag) {
			show_pwd = (ViewGroup) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "show_pwd"));
			show_pwd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!isEyeClicked){
						mEditTextWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				    	Editable etable = mEditTextWifiPwd.getText();
						Selection.setSelection(etable,etable.length());	
						isEyeClicked = true;
					}else{
						mEditTextWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
						Editable etable = mEditTextWifiPwd.getText();
						Selection.setSelection(etable,etable.length());
						isEyeClicked = false;
					}
				}
			});
			
			buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(McldActivityWifiSmartCfgPass.this, "button_close"));
			buttonClose.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});
		}
		// getPhoneWifiInfo leaves wifiName null unless a Wi-Fi connection is active. In that case
		// the field's current text is used. Next forwards the field's text as it is when tapped.
		getPhoneWifiInfo();
		if (wifiName == null) {
			wifiName = mEditTextWifiName.getText().toString();
		} else {
			mEditTextWifiName.setText(wifiName);
		}
		
		if (wifiPassword != null) {
			mEditTextWifiPwd.setText(wifiPassword);
		} 
		mEditTextWifiPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	
	//通过ConnectivityManager获取连接网络的类型
	public void getPhoneWifiInfo(){  
		// Cleared first so an earlier name never survives a call that finds no Wi-Fi connection.
		if(wifiName != null){
			wifiName = null;
		}
	    ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();   //获取网络的连接情况
	    // With no connected network, an err.network toast is shown and wifiName and gatewayIpS
	    // stay unset; isWifi is not changed.
	    if (networkInfo != null && networkInfo.isConnected()) {
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        	isWifi = true;
        	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        	WifiInfo wifiInfo = wifi.getConnectionInfo(); 
        	//部分手机获取的SSID会在字符串两边加一对双引号，所以加一个判断来处理
        	if(wifiInfo.getSSID().startsWith("\""))
               {
        	       // Drops the first and last characters, so "\"Home\"" gives Home.
        	       wifiName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length()-1); 
               }else
            		   wifiName = wifiInfo.getSSID();
        	MLog.e("wifiName="+wifiName);
            DhcpInfo di = wifi.getDhcpInfo();
            // DhcpInfo.gateway is an int, widened to long here, and longToip turns it into dotted
            // text.
            long gatewayIpL = di.gateway;
            gatewayIpS = longToip(gatewayIpL);
            MLog.e("gatewayIpS="+gatewayIpS);
            } else {
                        isWifi = false;
            }
            
	    }else{
	    	android.widget.Toast.makeText(this, ErrorUtils.getError(this, "err.network"), android.widget.Toast.LENGTH_LONG).show();
	    }
	}  
	
	/**
	 * Reads the address low byte first, so 0x0101A8C0 gives 192.168.1.1. Each shifted byte is
	 * masked with 0xff, so a sign-extended negative value still yields octets in 0..255.
	 */
	public String longToip(long ip){  
        StringBuffer sb=new StringBuffer();  
        sb.append(String.valueOf((int)(ip&0xff)));  
        sb.append('.');  
        sb.append(String.valueOf((int)((ip>>8)&0xff)));  
        sb.append('.');  
        sb.append(String.valueOf((int)((ip>>16)&0xff)));  
        sb.append('.');  
        sb.append(String.valueOf((int)((ip>>24)&0xff)));  
        return sb.toString();  
    }	
	
	View.OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgPass.this, McldActivityConnectNetwork.class);
			intent.putExtra("sn", mSn);
			startActivity(intent);
			finish();
		}
	};
	 View.OnClickListener mWifiCfgNextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWifiSmartCfgPass.this);
			// Checks run in order: first a non-Wi-Fi connection, then an empty name field. Only
			// when both pass are the fields read and forwarded.
			if(!isWifi){
				android.widget.Toast.makeText(McldActivityWifiSmartCfgPass.this, 
						ErrorUtils.getError(McldActivityWifiSmartCfgPass.this, "err.wifi.invalid"), android.widget.Toast.LENGTH_LONG).show();
			}else if (TextUtils.isEmpty(mEditTextWifiName.getText())) {
				showToast(getString(MResource.getStringIdByName(McldActivityWifiSmartCfgPass.this, "mcs_blank_wifiname")));
			} else {
				wifiPassword = mEditTextWifiPwd.getText().toString();
				wifiName = mEditTextWifiName.getText().toString();
				Intent intent = new Intent();
				intent.setClass(McldActivityWifiSmartCfgPass.this,McldActivityWifiSmartCfgWizard.class);
				intent.putExtra("sn", mSn);
				// gatewayIpS is null here unless getPhoneWifiInfo found a Wi-Fi connection.
				intent.putExtra("gateWay", gatewayIpS);
				intent.putExtra("wifiName", wifiName);
				intent.putExtra("wifiPass", wifiPassword);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same target and extras as mBackListener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgPass.this, McldActivityConnectNetwork.class);
			intent.putExtra("sn", mSn);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the ConnectivityManager type constant of the active network when one is available,
	 * or -1 for a null context or no such network. Unlike getPhoneWifiInfo, it checks isAvailable
	 * rather than isConnected.
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
				}
		}
		return -1;
	}
	 
	 
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
