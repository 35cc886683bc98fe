/*
 * A wizard screen that shows the device serial and sends the user either forward to Wi-Fi
 * configuration or back to the password step. onCreate copies the sn, gateWay, wifiName and
 * wifiPass extras into fields. The next listener forwards all four to McldActivityWifiCfg. The
 * back button and the hardware back key forward sn, wifiName and wifiPass to
 * McldActivityWifiSmartCfgPass. Every navigation finishes this activity, so it does not stay on
 * the back stack.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityWifiCfg;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityWifiSmartCfgWizard extends McldActivity {

	private TextView mDeviceId;
	private TextView mWifiSmartCfgGuide;
	private Button mWifiSmartCfgVoice;
	private Button mWifiSmartCfgnNext;
	private Button mBack;
	private Button isResetComplete;
	private String mSn;
	private String gatewayIpS;
	private String mWifiName;
	private String mWifiPassword;
	private int countClick = 0;
	private ImageButton buttonClose;
	private boolean mStyleVimtag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_wifi_smart_cfg_wizard"));
		Intent intent = getIntent();
		this.mSn = intent.getStringExtra("sn");
		this.gatewayIpS = intent.getStringExtra("gateWay");
		this.mWifiName = intent.getStringExtra("wifiName");
		this.mWifiPassword = intent.getStringExtra("wifiPass");
		String TargetName = "false";
		// Only the exact resource value "true" turns the vimtag style on. Any other value leaves
		// it off.
		TargetName = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
		if (TargetName.equals("true")) {
			mStyleVimtag = true;
		}
		
		// The close button is looked up only in vimtag style. It just finishes, without starting
		// the password screen as back does.
		if (mStyleVimtag) {
			buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this,"button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					 finish(); 
				}
			});
		}
		
		this.mDeviceId = (TextView) super
				 .findViewById(MResource.getViewIdByName(this, "textview_devid"));
		// Appends the serial to the label already in the layout. For example, layout text "ID" and
		// sn "abc" show "ID: abc".
		this.mDeviceId.setText(this.mDeviceId.getText() + ": " + this.mSn);
		
		this.mBack = ((Button) super.findViewById(MResource.getViewIdByName(
				this, "button_back")));
		this.mBack.setOnClickListener(this.mBackListener);
		this.mWifiSmartCfgnNext = ((Button) super.findViewById(MResource
				.getViewIdByName(this, "button_next")));
		this.mWifiSmartCfgnNext
				.setOnClickListener(this.mWifiCfgNextClickListener);
	}

	View.OnClickListener mResetCompleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWifiSmartCfgnNext.setEnabled(true);
			isResetComplete.setEnabled(false);
		}
	};

	/**
	 * Going back passes the Wi-Fi name and password so the password step gets them again. The
	 * gateway is not forwarded on this path.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgWizard.this,
					McldActivityWifiSmartCfgPass.class);
			intent.putExtra("sn", McldActivityWifiSmartCfgWizard.this.mSn);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener mWifiSmartCfgVoiceClickiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWifiSmartCfgnNext.setEnabled(true);
		}
	};

	/**
	 * Forwards all four values received in onCreate unchanged.
	 */
	View.OnClickListener mWifiCfgNextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgWizard.this,
					McldActivityWifiCfg.class);
			intent.putExtra("sn", McldActivityWifiSmartCfgWizard.this.mSn);
			intent.putExtra("gateWay",
					McldActivityWifiSmartCfgWizard.this.gatewayIpS);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Does the same as mBackListener before handing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiSmartCfgWizard.this,
					McldActivityWifiSmartCfgPass.class);
			intent.putExtra("sn", mSn);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
