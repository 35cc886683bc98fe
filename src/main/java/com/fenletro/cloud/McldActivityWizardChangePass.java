/*
 * Runs the wizard step that sets a new device password, then finishes adding the device and checks
 * its network. Apply runs three checks in order (both fields filled, each at least 6 characters,
 * both equal) and then sends dev_passwd_set with the old password from the intent. On success, a
 * normal login re-adds the device with the new password, while login by serial signs in again as
 * the serial after 3 seconds. Both paths usually end in net_get, whose handler looks for the "ra0"
 * interface and opens either Wi-Fi configuration or the finish page. The progress dialog opened on
 * Apply stays up through these chained requests until an error or the net_get reply.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWizardChangePass extends McldActivity {

	/**
	 * Values come from the launching intent: mPass is sent as old_passwd, and mSsid and mIp are
	 * forwarded only on the sign-in path that skips net_get.
	 */
	private String mSn;
	private String mPass = "";
	private String mNewPass = "";
	private String mSsid;
	private String mIp;

	private ClearEditText mEditTextNewPass;
	private ClearEditText mEditTextNewPassAgain;
	private Button mButtonApply;

	private TextView mTextViewDevid;
	private TextView mTextViewAddok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_changepass"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mPass = intent.getStringExtra("pass");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");
		mTextViewDevid = (TextView) findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mTextViewAddok = (TextView) findViewById(MResource.getViewIdByName(this, "textview_addok"));
		mEditTextNewPass = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_newpass"));
		mEditTextNewPassAgain = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_newpass_again"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));

		mTextViewDevid.setText(getString(MResource.getStringIdByName(this, "mcs_device_id")) + ": " + mSn);

		// When logged in by serial, the header shows the login-success text instead of the
		// layout's default.
		if (mApp.isLoginBySerial) {
			mTextViewAddok.setText(getString(MResource.getStringIdByName(this, "mcs_login_sucess")));
		}

		mButtonApply.setOnClickListener(mClickListenerApply);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener mClickListenerApply = new View.OnClickListener() {
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWizardChangePass.this);

			// The checks run in this order, so two blank fields give the blank-password message,
			// not the length message.
			if (TextUtils.isEmpty(mEditTextNewPass.getText()) || TextUtils.isEmpty(mEditTextNewPassAgain.getText())) {
				showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this,
						"mcs_blank_password")));
			} else {

				// Each field is checked on its own: "abcdef" with "abcde" gives the range hint
				// rather than the mismatch message, because "abcde" has only 5 characters.
				if (mEditTextNewPass.getText().length() < 6 || mEditTextNewPassAgain.getText().length() < 6) {
					showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this,
							"mcs_password_range_hint")));
				} else {

					if (!mEditTextNewPass.getText().toString().equals(mEditTextNewPassAgain.getText().toString())) {
						showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this,
								"mcs_password_input_inconsistent")));
					} else {
						// /////////////////////////////////////////////////mcld_ctx_passwd_set
						// send data//
						mNewPass = mEditTextNewPass.getText().toString();
						mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
						ctx_passwd_set.sn = mSn;
						ctx_passwd_set.old_passwd = mPass;
						ctx_passwd_set.new_passwd = mNewPass;
						ctx_passwd_set.handler = mHandlerPwdSetAck;
						mApp.mAgent.dev_passwd_set(ctx_passwd_set);

						// The dialog is opened after the request is sent; the reply handlers
						// decide when to dismiss it.
						displayProgressDialog();
					}
				}

			}
		}
	};

	/**
	 * On success the dialog is kept open, because the next request follows at once; only the error
	 * branch dismisses it here.
	 */
	Handler mHandlerPwdSetAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_passwd_set ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
			/* 判断返回结果 */
			if (ret_passwd_set.result == null) {
				showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this,
						"mcs_modified_successfully")));
				mApp.mWizardChangePass = true;
				
				if (!mApp.isLoginBySerial) {
					mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
					ctx_dev_add.sn = mSn;
					ctx_dev_add.passwd = mNewPass;
					ctx_dev_add.handler = mHandlerDevAddAck;
					mApp.mAgent.dev_add(ctx_dev_add);
				} else {
					// Waits 3 * 1000 = 3000 ms, then signs in with the serial as user name, the
					// new password, and the "manual_server" app parameter as server.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
							ctx_sign_in.user = mSn;
							ctx_sign_in.passwd = mNewPass;
							ctx_sign_in.srv = (String) mApp.GetParam("manual_server");
							ctx_sign_in.handler = mAgentLoginHandler;
							mApp.mAgent.sign_in(ctx_sign_in);
						}
					}, 3 * 1000);

				}
			} else {
				dismissProgressDialog();
				Toast.makeText(
						McldActivityWizardChangePass.this,
						ErrorUtils.getError(McldActivityWizardChangePass.this,
								ret_passwd_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	Handler mAgentLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
			if (ret_sign_in.result == null) {
				// A per-device preference, default false; for serial "X" the key is "remind_X".
				// When it is set, net_get is skipped and the finish page also receives ssid and
				// ip.
				if (!(Boolean)SharedPrefsUtil.getParam(mApp, "remind_" + mSn,false)) {
					mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
					ctx_net_get.sn = mSn;
					ctx_net_get.handler = mHandlerNetGetAck;
					mApp.mAgent.net_get(ctx_net_get);
				} else {
					dismissProgressDialog();
					startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn",
							mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
					finish();
				}

			} else {
				dismissProgressDialog();
				Toast.makeText(McldActivityWizardChangePass.this, ErrorUtils.getError(McldActivityWizardChangePass.this, ret_sign_in.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * A successful re-add continues to net_get with the dialog still open; a failure dismisses it
	 * and shows a toast.
	 */
	Handler mHandlerDevAddAck = new Handler() {
		public void handleMessage(Message msg) {
			/* 获取返回消息数据 */
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
			/* 判断返回结果 */
			if (ret_dev_add.result == null) {
				mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
				ctx_net_get.sn = mSn;
				ctx_net_get.handler = mHandlerNetGetAck;
				mApp.mAgent.net_get(ctx_net_get);
			} else {
				dismissProgressDialog();
				Toast.makeText(
						McldActivityWizardChangePass.this,
						ErrorUtils.getError(McldActivityWizardChangePass.this, ret_dev_add.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Every outcome leaves this page: an error result also goes to the finish page, without the
	 * Wi-Fi check.
	 */
	Handler mHandlerNetGetAck = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;

			/* 判断返回结果 */
			if (ret_net_get.result == null) {
				mcld_cls_network mNet = null;
				// The loop condition also guards against a null networks array, and there is no
				// break, so if several entries are named "ra0" the last one is used.
				for (int i = 0; ret_net_get.networks != null && i < ret_net_get.networks.length; i++) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						mNet = ret_net_get.networks[i];
					}
				}
				// With no "ra0" entry the wizard ends on the finish page.
				if (mNet != null) {
					// Wi-Fi configuration opens only when the interface is enabled (1) and its
					// status is not "ok", and it gets the SSID the device reports; every other
					// case ends on the finish page.
					if (mNet.enable == 1 && !mNet.use_wifi_status.equals("ok")) {
						startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardConfigWifi.class).putExtra("sn",
								mSn).putExtra("ssid", mNet.use_wifi_ssid));
						finish();
					} else {
						startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
						finish();
					}
				} else {
					startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
					finish();
				}
			} else {
				startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
				finish();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed so the wizard cannot be left here
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
