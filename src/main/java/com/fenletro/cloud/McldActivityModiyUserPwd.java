/*
 * Changes an account password in one of two modes, chosen by the launching intent. If the intent
 * has a non-empty "user" extra, onClick sends a password-reset request for that user; otherwise it
 * sends a password-set request for the current account. On success, both handlers open
 * McldActivitySignIn with FLAG_ACTIVITY_CLEAR_TOP and finish this screen. They pass the new
 * password under different extra names: "password" for set, "pass" for reset. A "pass" extra fills
 * in the old-password field and locks it.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityModiyUserPwd extends McldActivity implements View.OnClickListener {
	private Button mButtonApply;
	private EditText mEditTextPassword;
	private EditText mEditTextNewpwd;
	private EditText mEditTextConfirmpwd;
	/**
	 * Set from the "user" extra just before a reset request is sent, so that
	 * mAgentPassResetHandler can pass it on to the sign-in screen.
	 */
	public String mUser;
	public String mPass;
	/**
	 * Launching intent, stored in onCreate before init runs, because init and onClick both read
	 * extras from it.
	 */
	private Intent getIntent;
	/**
	 * Together with the minimum, new passwords must be 6 to 20 characters inclusive; 21 characters
	 * fails the range check.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_modify_userpwd"));
		getIntent = getIntent();
		init();

	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_user_admin_password"));
		setActivityBackEvent();

		mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
		mEditTextNewpwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		// When an old password is supplied, the field is filled and made non-focusable, so the
		// user only enters the new one.
		if (getIntent.getStringExtra("pass") != null) {
			mEditTextPassword.setText(getIntent.getStringExtra("pass"));
			mEditTextPassword.setFocusable(false);
		}
		mButtonApply.setOnClickListener(this);
	}

	/**
	 * Handles the password-set result for the signed-in account. On success it stores the new
	 * password as the app's "pass" value and sends it to the sign-in screen in the "password"
	 * extra.
	 */
	Handler mAgentPassSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_passwd_set ret_account_passwd_set;

			ret_account_passwd_set = (mcld_ret_account_passwd_set) msg.obj;
			if (ret_account_passwd_set.result == null) {
				finish();
				Intent intent = new Intent();

				intent.setClass(McldActivityModiyUserPwd.this, McldActivitySignIn.class);
				intent.putExtra("password", mEditTextNewpwd.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				mApp.SetParam("pass", mEditTextNewpwd.getText().toString());

				startActivity(intent);
			} else {

				Toast.makeText(McldActivityModiyUserPwd.this, ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_set.result), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * Handles the reset result for the user named in the intent; the sign-in screen receives both
	 * "user" and "pass" extras.
	 */
	Handler mAgentPassResetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_passwd_reset ret_account_passwd_reset;

			ret_account_passwd_reset = (mcld_ret_account_passwd_reset) msg.obj;
			if (ret_account_passwd_reset.result == null) {

				showToast(MResource.getStringValueByName(McldActivityModiyUserPwd.this, "mcs_recovery_ok_login"));

				startActivity(new Intent(McldActivityModiyUserPwd.this, McldActivitySignIn.class).putExtra("user", mUser)
						.putExtra("pass", mEditTextNewpwd.getText().toString()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

				finish();
			} else {

				Toast.makeText(McldActivityModiyUserPwd.this, ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_reset.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			HideSoftKeyBoard(this);
			if (!TextUtils.isEmpty(mEditTextNewpwd.getText()) && !TextUtils.isEmpty(mEditTextConfirmpwd.getText())
					&& !TextUtils.isEmpty(mEditTextPassword.getText())) {
				// Length is checked before equality, so a 4-character new password typed two
				// different ways gets the range hint, not the mismatch message.
				if (mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH || mEditTextNewpwd.getText().length() < PASSWORD_MIN_LENGTH
						|| mEditTextConfirmpwd.getText().length() > PASSWORD_MAX_LENGTH || mEditTextNewpwd.getText().length() > PASSWORD_MAX_LENGTH) {
					showToast(getString(MResource.getStringIdByName(McldActivityModiyUserPwd.this, "mcs_password_range_hint")));
				} else if (!mEditTextNewpwd.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
					showToast(getString(MResource.getStringIdByName(McldActivityModiyUserPwd.this, "mcs_password_input_inconsistent")));
				} else {
					// The dialog is shown for both modes; each path below either sends a request
					// whose handler closes it, or closes it directly.
					displayProgressDialog();
					if (!TextUtils.isEmpty(getIntent.getStringExtra("user"))) {

						String oldPass = mEditTextPassword.getText().toString();
						String newPass = mEditTextNewpwd.getText().toString();
						mUser = getIntent.getStringExtra("user");
						// With no network the dialog is closed and nothing is sent; no message is
						// shown on this path.
						if (mApp.checkNetworkStatus()) {
							mcld_ctx_account_passwd_reset ctx = new mcld_ctx_account_passwd_reset();
							ctx.user = getIntent.getStringExtra("user");
							ctx.old_passwd = oldPass;
							ctx.new_passwd = newPass;
							ctx.handler = mAgentPassResetHandler;
							mApp.mAgent.account_passwd_reset(ctx);
							setCurrentRequest(ctx);
							setRequestId(ctx.getId());
						} else {
							dismissProgressDialog();
						}
					} else {
						// No user extra: the password of the account already in use is changed,
						// and no network check is made on this path.
						mcld_ctx_account_passwd_set ctx = new mcld_ctx_account_passwd_set();
						ctx.old_passwd = mEditTextPassword.getText().toString();
						ctx.new_passwd = mEditTextNewpwd.getText().toString();
						ctx.handler = mAgentPassSetHandler;
						mApp.mAgent.account_passwd_set(ctx);
						setCurrentRequest(ctx);
						setRequestId(ctx.getId());
					}
				}
			} else {
				showToast(getString(MResource.getStringIdByName(McldActivityModiyUserPwd.this, "mcs_blank_password")));
			}
		}
	}
}
