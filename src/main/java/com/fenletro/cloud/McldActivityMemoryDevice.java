/*
 * Lets the user enable a storage box for a device, enter or scan its username and password, and
 * apply the setting through the agent. onCreate builds the views and calls boxConfGet, whose reply
 * fills the switch, the credential fields and the connection label. The switch only toggles the
 * credentials panel and mSwitchButtonChecked; nothing is sent until the apply button runs onClick.
 * onClick sends either a disable request (enable 0) through box_login_new, or a login (enable 1)
 * through box_login when a user name is filled in. Both reply handlers call boxConfGetNew, which
 * re-reads only the connect flag and updates mIsMemoryDeviceConnected and the status label.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityMemoryDevice extends McldActivity implements
		View.OnClickListener {

	private Button mButtonApply;
	private ClearEditText mDeviceEditText;
	private ClearEditText mPasswodrEditText;
	String mSerialNumber = null;
	private SwitcherButton mSwitcherButtonEnable;
	/**
	 * Mirrors the switch position. onClick uses it to choose between a login and a disable
	 * request.
	 */
	private boolean mSwitchButtonChecked = false;
	private RelativeLayout mRelativeLayout;
	private TextView mConnectStatus;
	private ImageView mImageViewScanning;
	/**
	 * Request codes matched in onActivityResult to tell a credentials result from a QR scan
	 * result.
	 */
	private final static int REGIST_REQUEST_CODE = 1;
	private final static int SCANNIN_GREQUEST_CODE = 2;
	/**
	 * Set to true only by a box config reply with connect == 1. It is cleared by a connect value
	 * other than 1 in boxConfGetNew and by a successful disable. onClick skips the login while it
	 * is true.
	 */
	private boolean mIsMemoryDeviceConnected=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_memory_device"));
		init();
		// The progress dialog is shown before the request and dismissed in the boxConfGet reply
		// handler.
		displayProgressDialog();
		boxConfGet();
	}

	private final void init() {
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_storage_device")));
		setActivityBackEvent();
		mImageViewScanning = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview"));
		mImageViewScanning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.requestFocus();

				if (v == mImageViewScanning) {

					Intent intent = new Intent();
					intent.setClass(McldActivityMemoryDevice.this,
							McldActivityCapture.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing capture screen to the top,
					// clearing any activities above it, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				}

			}
		});
		mConnectStatus = (TextView) findViewById(MResource.getViewIdByName(this, "textViewConnectStatus"));
		mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,"relativelayout"));
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
		mSwitcherButtonEnable
				.setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {

					@Override
					public void OnChanged(SwitcherButton switcherButton,
							boolean isChecked) {
						// Only the panel and the flag change here; the device learns the new state
						// when apply is pressed.
						if (!isChecked) {
							mRelativeLayout.setVisibility(View.GONE);
							mSwitchButtonChecked = false;
						} else {
							mRelativeLayout.setVisibility(View.VISIBLE);
							mSwitchButtonChecked = true;
						}
					}

				});
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,"button_apply"));
		mButtonApply.setOnClickListener(this);
		mDeviceEditText = (ClearEditText) findViewById(MResource.getViewIdByName(this, "clearedit_device"));
		mPasswodrEditText = (ClearEditText) findViewById(MResource.getViewIdByName(this, "clearedit_password"));

		// The keyboard action moves focus from the user name to the password and then finishes
		// input.
		mDeviceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mPasswodrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private final void boxConfGet() {

		mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
		ctx_box_conf_get.sn = mSerialNumber;
		ctx_box_conf_get.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
				// On success the device's values fill the switch, the panel visibility and both
				// fields. A connect value of 1 also sets the connected label and shows a toast.
				// Any other value leaves the label and mIsMemoryDeviceConnected as they were.
				if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
					mSwitcherButtonEnable.setChecked(ret_box_conf_get.enable==1);
					MLog.e("ret_box_conf_get.enable="+ret_box_conf_get.enable);
					if (ret_box_conf_get.enable==1) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mSwitchButtonChecked = true;
					} else {
						mRelativeLayout.setVisibility(View.GONE);
						mSwitchButtonChecked = false;
					}
					mDeviceEditText.setText(ret_box_conf_get.username);
					mPasswodrEditText.setText(ret_box_conf_get.password);
					MLog.e("ret_box_conf_get.username="+ret_box_conf_get.username);
					
					if(ret_box_conf_get.connect==1){
						mIsMemoryDeviceConnected = true;
						mConnectStatus.setText(getString(MResource.getStringIdByName(McldActivityMemoryDevice.this,"mcs_connnected")));
						showToast(getString(MResource.getStringIdByName(McldActivityMemoryDevice.this,"mcs_device_connected")));
					}
					
				} else {
					Toast.makeText(
							McldActivityMemoryDevice.this,
							ErrorUtils.getError(
									McldActivityMemoryDevice.this,
									ret_box_conf_get.result),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		mApp.mAgent.box_conf_get(ctx_box_conf_get);
		setCurrentRequest(ctx_box_conf_get);
		setRequestId(ctx_box_conf_get.getId());
	}

	/**
	 * 检测是否已连接该设备，并更新连接状态
	 */
	private final void boxConfGetNew() {

		// Unlike boxConfGet, this changes only the connection flag and label and leaves the fields
		// alone. It shows nothing when the reply carries an error, and it does not call
		// setRequestId.
		mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
		ctx_box_conf_get.sn = mSerialNumber;
		ctx_box_conf_get.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
				if (ret_box_conf_get != null) {
					if (ret_box_conf_get.result == null) {

						if (ret_box_conf_get.connect == 1) {
							mIsMemoryDeviceConnected = true;
							showToast(getString(MResource.getStringIdByName(
									McldActivityMemoryDevice.this, "mcs_device_connected")));
							mConnectStatus.setText(getString(MResource.getStringIdByName(McldActivityMemoryDevice.this,"mcs_connnected")));
						} else {
							mIsMemoryDeviceConnected = false;
							mConnectStatus.setText(getString(MResource.getStringIdByName(McldActivityMemoryDevice.this,"mcs_not_connected")));
						}
					} 
				}
			}
		};

		mApp.mAgent.box_conf_get(ctx_box_conf_get);
		setCurrentRequest(ctx_box_conf_get);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// With the switch on and an empty user name, the same disable request (enable 0) is sent
		// as when the switch is off. Only a filled user name leads to a refresh and a possible
		// login.
		if(mSwitchButtonChecked){
			MLog.e("mDeviceEditText.getText()="+mDeviceEditText.getText());
			
			 if(TextUtils.isEmpty(mDeviceEditText.getText())){
				 
				 displayProgressDialog();
				 mcld_ctx_box_login ctx_box_login = new mcld_ctx_box_login();
					ctx_box_login.sn = mSerialNumber;
					ctx_box_login.handler = mAgentBoxSetHandler;
					ctx_box_login.enable = 0;
					mApp.mAgent.box_login_new(ctx_box_login);
					setCurrentRequest(ctx_box_login);
			 }else {
				 // boxConfGetNew answers later through its handler, so the check below reads the
				 // flag left by the last reply already received, not by this request.
				 boxConfGetNew();
				 
				 MLog.e("mIsMemoryDeviceConnected="+mIsMemoryDeviceConnected);
				 if(!mIsMemoryDeviceConnected){
					 displayProgressDialog();
					 mcld_ctx_box_login ctx_box_login = new mcld_ctx_box_login();
						ctx_box_login.sn = mSerialNumber;
						ctx_box_login.handler = mAgentBoxLoginHandler;
						// The user name is trimmed, but the password is sent exactly as typed.
						ctx_box_login.username = mDeviceEditText.getText().toString().trim();
						ctx_box_login.password = mPasswodrEditText.getText().toString();
						ctx_box_login.enable = 1;
						mApp.mAgent.box_login(ctx_box_login);
						setCurrentRequest(ctx_box_login);
				 }
			}
 
		}else{
			displayProgressDialog();
			mcld_ctx_box_login ctx_box_login = new mcld_ctx_box_login();
			ctx_box_login.sn = mSerialNumber;
			ctx_box_login.handler = mAgentBoxSetHandler;
			ctx_box_login.enable = 0;
			mApp.mAgent.box_login_new(ctx_box_login);
			setCurrentRequest(ctx_box_login);
		}
	 

	}

	Handler mAgentBoxLoginHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_box_login ret_box_login = (mcld_ret_box_login) msg.obj;
			MLog.e("ret_box_login.result="+ret_box_login.result);
			// After a successful login the status is re-read, so the label shows whether the box
			// actually connected.
			if (ret_box_login != null && ret_box_login.result == null) {
				showToast(MResource.getStringValueByName(McldActivityMemoryDevice.this,"mcs_set_successfully"));
				boxConfGetNew();
			}else {
				Toast.makeText(
						McldActivityMemoryDevice.this,
						ErrorUtils.getError(
								McldActivityMemoryDevice.this,
								ret_box_login.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	Handler mAgentBoxSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_box_login ret_box_login = (mcld_ret_box_login) msg.obj;
			MLog.e("ret_box_login.result="+ret_box_login.result);
			if (ret_box_login != null && ret_box_login.result == null) {
				// Cleared at once so that the next apply sends a login, unless the refresh reports
				// connect == 1 first.
				mIsMemoryDeviceConnected = false;
				boxConfGetNew();//再次获取设备状态情况
				showToast(MResource.getStringValueByName(McldActivityMemoryDevice.this,"mcs_set_successfully"));
			}else if( ret_box_login!=null&&ret_box_login.result.equals("accounts.user.invalid")){//此结果也视为设置成功
				MLog.e("ret_box_login.result="+ret_box_login.result);
				boxConfGetNew();//再次获取设备状态情况
				showToast(MResource.getStringValueByName(McldActivityMemoryDevice.this,"mcs_set_successfully"));
			}else {
				Toast.makeText(
						McldActivityMemoryDevice.this,
						ErrorUtils.getError(
								McldActivityMemoryDevice.this,
								ret_box_login.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REGIST_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Copies the user and password extras into the two credential fields.
				mDeviceEditText.setText(data.getStringExtra("user"));
				mPasswodrEditText.setText(data.getStringExtra("password"));
			}
			break;
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				final String resultString = bundle.getString("result");
				// scanQRcode reports back through scanComplete. A null array shows the invalid-QR
				// toast followed by the raw scanned text; otherwise the first two strings become
				// the user name and the password.
				scanQRcode(resultString, new OnScanQRcodeListener() {

					@Override
					public void scanComplete(final String... strings) {
						if (strings == null) {
							showToast(getString(MResource.getStringIdByName(
									McldActivityMemoryDevice.this,
									"mcs_invalid_qrcode")) + " :" + resultString);
						} else {
							mDeviceEditText.setText(strings[0]);
							mPasswodrEditText.setText(strings[1]);
						}
					}
					
				});
			}
			break;
		}
	}

}
