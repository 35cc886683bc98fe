/*
 * Changes a device's admin password for the serial number passed in the "SerialNumber" extra.
 * onClick checks the three fields and sends a password-set request through mApp.mAgent, with
 * mAgentPassHandler as the callback. On success that handler sends a second request. If the app
 * was logged in by serial or IP, it is a sign-in with the serial and the new password; otherwise
 * it is a device-add with the same pair. Each step ends in a toast, and the progress dialog stays
 * up while one request hands over to the next.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityModifyIpcPwd extends McldActivity implements View.OnClickListener {
	private Button mButtonApply;
	private EditText mEditTextNewPWD;
	private EditText mEditTextConfirmpwd;
	private EditText mEditTextPassword;
	/**
	 * Serial of the target device, read from the launching intent in init; the password-set,
	 * sign-in and device-add requests all use this one value.
	 */
	private String mSerialNumber = null;
	/**
	 * Applies to both new-password fields; this screen checks no upper length.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_modify_ipcpwd"));
		init();

	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_device_admin_password"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
		mEditTextNewPWD = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives the password-set result: a null result means success, and any other value is passed
	 * to ErrorUtils to get the message text.
	 */
	Handler mAgentPassHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_passwd_set ret_passwd_set;
			ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
			if (ret_passwd_set.result == null) {

				// Direct login to the device: the stored "pass" value is replaced, and a new
				// sign-in is made with the serial as user and the new password.
				if (mApp.isLoginBySerial || mApp.isLoginByIP) {
					// The dialog from the password-set request is closed and shown again for the
					// sign-in that follows.
					dismissProgressDialog();
					// If storing the password throws, the exception is only printed and the
					// sign-in still goes ahead.
					try {

						mApp.SetParam("pass", mEditTextConfirmpwd.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					displayProgressDialog();
					mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();

					ctx.user = mSerialNumber;
					// The confirm field is read here; onClick already required it to equal the
					// new-password field, so both give the same text.
					ctx.passwd = mEditTextConfirmpwd.getText().toString();
					ctx.handler = mAgentSignHandler;
					mApp.mAgent.sign_in(ctx);
					setCurrentRequest(ctx);

				} else {
					// Otherwise a device-add request is sent for the same serial with the new
					// password; the dialog is not closed here, so the device-add handler must
					// close it.
					mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
					ctx.sn = mSerialNumber;
					ctx.passwd = mEditTextNewPWD.getText().toString();
					ctx.handler = mAgentDevAddHandler;
					mApp.mAgent.dev_add(ctx);
					setCurrentRequest(ctx);
				}

			} else {
				dismissProgressDialog();
				MLog.e("ret_passwd_set return " + ret_passwd_set.result);
				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_passwd_set.result), Toast.LENGTH_LONG)
						.show();

			}

		}
	};
	/**
	 * Last step of the device-add branch: closes the dialog and shows either the success string or
	 * the error text.
	 */
	Handler mAgentDevAddHandler = new AgentHandler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_dev_add ret;
			ret = (mcld_ret_dev_add) msg.obj;
			if (ret.result == null) {

				showToast(MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
			} else {

				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret.result), Toast.LENGTH_LONG).show();

			}

		}
	};

	/**
	 * Last step of the sign-in branch, reported the same way as the device-add result.
	 */
	Handler mAgentSignHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_sign_in ret_;
			ret_ = (mcld_ret_sign_in) msg.obj;
			if (ret_.result == null) {

				showToast(MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));

			} else {

				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_.result), Toast.LENGTH_LONG).show();

			}

		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// Checks run in order: all three fields non-empty, then both new fields at least
			// PASSWORD_MIN_LENGTH, then equal. For example, new "abc123" and confirm "abc124" pass
			// the first two checks and stop at the mismatch toast.
			if (!TextUtils.isEmpty(mEditTextNewPWD.getText()) && !TextUtils.isEmpty(mEditTextConfirmpwd.getText())
					&& !TextUtils.isEmpty(mEditTextPassword.getText())) {
				if (mEditTextNewPWD.getText().length() >= PASSWORD_MIN_LENGTH && mEditTextConfirmpwd.getText().length() >= PASSWORD_MIN_LENGTH) {
					if (!mEditTextNewPWD.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
						showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent"));
					} else {

						mcld_ctx_passwd_set ctx = new mcld_ctx_passwd_set();
						ctx.old_passwd = mEditTextPassword.getText().toString();
						// An old password typed as "amdin" is sent as "admin", and the field is
						// rewritten to match.
						if (mEditTextPassword.getText().toString().equals("amdin")) {
							mEditTextPassword.setText("admin");
							ctx.old_passwd = "admin";
						}

						ctx.new_passwd = mEditTextNewPWD.getText().toString();
						ctx.is_guest = 0;
						ctx.sn = mSerialNumber;
						ctx.handler = mAgentPassHandler;
						// The request is sent before the dialog is shown, and only this first
						// request's id is recorded with setRequestId; the chained sign-in and
						// device-add requests are not.
						mApp.mAgent.dev_passwd_set(ctx);

						displayProgressDialog();

						setCurrentRequest(ctx);
						setRequestId(ctx.getId());
					}
				} else {
					showToast(MResource.getStringValueByName(this, "mcs_password_range_hint"));
				}
			} else {
				showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
			}
		}
	}
}
