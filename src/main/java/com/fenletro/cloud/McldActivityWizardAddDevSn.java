/*
 * Runs the first add-device wizard step: it gets a device serial from typing, from an "sn" extra,
 * or from a decoded QR code, then asks the agent to add that device. On Next, the serial is
 * checked against the local device list, and only unknown devices or ones with status
 * "InvalidAuth" go to mApp.mAgent.dev_add. The reply reaches mAgentDevADDHandler, which opens the
 * password step, shows an error, or issues smart_wifi_get; mHandlerSmartWifiAck then picks the
 * network-connection page or the offline page. mSn is written on Next and read by both handlers
 * when replies arrive.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityConnectNetwork;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWizardAddDevSn extends McldActivity {

	/**
	 * Written only by mHandlerSmartWifiAck, true exactly when the reply's smart_wifi is "1"; it
	 * chooses between the network-connection page and the offline page.
	 */
	private boolean mSmartWifiCfg = false;
	private TextView mTextViewStatus;

	/**
	 * Holds the trimmed serial taken at Next; each later page receives it as the "sn" extra.
	 */
	private String mSn = "";
	private String mPass = "";
	private String mState;

	private mcld_dev mDev;

	private ClearEditText mEditTextSn;
	private ClearEditText mEditTextPass;

	private Button mButtonBack;
	private Button mButtonNext;

	private ImageView mImageViewQrcode;
	private ImageButton buttonClose;

	private boolean isFromCapture = false;
	
	private boolean mStyleVimtag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_sn"));
		mEditTextSn = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_sn"));
		mTextViewStatus = (TextView) findViewById(MResource.getViewIdByName(this, "textview_state"));
		
		// The string resource defaults to "false", and only the exact text "true" turns the style
		// on.
		String style = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
		if (style.equals("true")) {
			mStyleVimtag = true;
		} else {
			mStyleVimtag = false;
		}
		
		// button_close is looked up only in this style, so layouts for the other style need not
		// contain it.
		if(mStyleVimtag){
			buttonClose = (ImageButton)findViewById(MResource.getViewIdByName(this, "button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle = intent.getExtras();
		// Extras can be null when the screen starts without them; isFromCapture then stays false,
		// so the bundle is read again below only when it is non-null.
		if (bundle != null) {
			isFromCapture = bundle.getBoolean("fromcapture");
		}
		if (isFromCapture) {
			final String resultString = bundle.getString("result");
			// A null result marks the scan as invalid, and the toast shows the raw scanned text;
			// otherwise the first element fills the serial field.
			scanQRcode(resultString, new OnScanQRcodeListener() {
				@Override
				public void scanComplete(String... result) {
					if (result == null) {
						showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this,
								"mcs_invalid_qrcode")) + " :" + resultString);
					} else {
						mEditTextSn.setText(result[0]);
					}
				}
			});
		} else {
			if (intent.getStringExtra("sn") != null) {
				mSn = intent.getStringExtra("sn");
				mEditTextSn.setText(mSn);
			}
			// Shows the status line only when an earlier Wi-Fi configuration step sets this flag.
			if (intent.getBooleanExtra("fromwificfg", false)) {
				mTextViewStatus.setVisibility(View.VISIBLE);
			}
		}

		mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonNext = (Button) findViewById(MResource.getViewIdByName(this, "button_next"));

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			}
		}

		mButtonBack.setOnClickListener(mClickListenerBack);
		mButtonNext.setOnClickListener(mClickListenerNext);
		// These app-wide wizard flags are cleared each time this first step is created; the
		// change-password step later sets mWizardChangePass to true on success.
		mApp.mWizardAddDev = false;
		mApp.mWizardChangePass = false;
		mApp.mWizardConfigWifi = false;

		mEditTextSn.setImeOptions(EditorInfo.IME_ACTION_DONE);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the capture screen with request code 0; its RESULT_OK reply is decoded in
	 * onActivityResult.
	 */
	public View.OnClickListener mClickListenerQrcode = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWizardAddDevSn.this, McldActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		}
	};
	/**
	 * Reopens the capture screen in add-device mode and finishes this page, so pressing back from
	 * the capture screen does not return here.
	 */
	public View.OnClickListener mClickListenerBack = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityCapture.class).putExtra("adddev", true));
			finish();
		}
	};

	public View.OnClickListener mClickListenerNext = new View.OnClickListener() {
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWizardAddDevSn.this);
			if (TextUtils.isEmpty(mEditTextSn.getText())) {
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this,
						"mcs_blank_device_id")));
			} else {
				mSn = mEditTextSn.getText().toString().trim();
				// A null result means the serial is not in the local list yet; an "InvalidAuth"
				// status (any case) lets an already listed device be added again.
				mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSn);
				if (mDev == null || "InvalidAuth".equalsIgnoreCase(mDev.status)) {
					
					// This fixed literal is sent as passwd, and both a success reply and an
					// "accounts.pass.invalid" reply then lead to the password page for this
					// serial.
					String passMd5Des = "hack_pass_null";

					displayProgressDialog();

					mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
					ctx_dev_add.sn = mSn;
					ctx_dev_add.passwd = passMd5Des;
					ctx_dev_add.handler = mAgentDevADDHandler;
					mApp.mAgent.dev_add(ctx_dev_add);
					setCurrentRequest(ctx_dev_add);
					setRequestId(ctx_dev_add.getId());

				} else {
					showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this,
							"mcs_device_existed")));
				}

			}

		}
	};

	/**
	 * Dismisses the progress dialog first on every reply; a null reply object is ignored, which
	 * leaves the user on this page.
	 */
	Handler mAgentDevADDHandler = new AgentHandler(){
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
			if (ret_dev_add != null) {
				if (ret_dev_add.result == null) {
					startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevPass.class).putExtra(
							"sn", mSn));
					finish();
				} else {
					MLog.e("mcld_ret_sign_in return " + ret_dev_add.result);
					if ("accounts.pass.invalid".equals(ret_dev_add.result)) {
						MLog.e("add_dev_invalidpass");
						startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevPass.class).putExtra(
								"sn", mSn));
						finish();
					} else if ("accounts.user.offline".equals(ret_dev_add.result)) {

						// The dialog is shown again because the handler dismissed it on entry; the
						// Wi-Fi query reuses the same serial.
						displayProgressDialog();
						mcld_ctx_wifi_get ctx_wifi_get = new mcld_ctx_wifi_get();
						ctx_wifi_get.sn = mSn;
						ctx_wifi_get.handler = mHandlerSmartWifiAck;
						mApp.mAgent.smart_wifi_get(ctx_wifi_get);
						setCurrentRequest(ctx_wifi_get);

					} else {
						Toast.makeText(
								McldActivityWizardAddDevSn.this,
								ErrorUtils.getError(McldActivityWizardAddDevSn.this,
										ret_dev_add.result), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	};
	
	/**
	 * A "1" in smart_wifi opens the network-connection page, and any other value, null included,
	 * opens the offline page; an error result only shows a toast.
	 */
	Handler mHandlerSmartWifiAck = new AgentHandler(){
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_wifi_get ret_wifi_get = (mcld_ret_wifi_get) msg.obj;
			if (ret_wifi_get.result == null) {
				MLog.e("ret_wifi_get.result=" + ret_wifi_get.result);
				
				if("1".equals(ret_wifi_get.smart_wifi)){
					mSmartWifiCfg = true; 
				} else{
					mSmartWifiCfg = false;
				}
				
				MLog.e("isSmartWifiCfg:" + mSmartWifiCfg);
				if (mSmartWifiCfg) {
					startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityConnectNetwork.class).putExtra("sn", mSn));
					finish();

				} else {
					startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevOffline.class).putExtra("sn", mSn));
					finish();
				}
			} else {
				Toast.makeText(McldActivityWizardAddDevSn.this, ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret_wifi_get.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the "result" string in its extras goes to the same
		// decoder that the capture launch path uses.
		if (resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			final String resultString = bundle.getString("result");
			scanQRcode(resultString, mOnScanQRcodeListener);
		}
	}

	/**
	 * Unlike the onCreate path, an invalid scan here shows the message without the raw scanned
	 * text.
	 */
	OnScanQRcodeListener mOnScanQRcodeListener = new OnScanQRcodeListener() {
		@Override
		public void scanComplete(String... result) {
			if (result == null) {
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this,
						"mcs_invalid_qrcode")));
			} else {
				mEditTextSn.setText(result[0]);
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Matches the back button: reopens capture in add-device mode and finishes; the event
			// still goes to super afterwards.
			startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityCapture.class).putExtra("adddev", true));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
