/*
 * Sets a guest password either on the user's account or on one device, chosen by the "TYPE" intent
 * extra. Clicking apply checks that the current and new fields are filled, the new password
 * matches its confirmation and its length is within bounds, then sends an account or device
 * password request through the agent with is_guest set to 1. Each request has its own reply
 * handler, which closes the progress dialog and reports success or the error.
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

public class McldActivityGuestPwd extends McldActivity implements
		View.OnClickListener {
	private EditText mEditTextPassword;
	private EditText mEditTextGuestPwd;
	private EditText mEditTextConfirmPwd;
	private Button mButtonApply;
	private String mSerialNumber = null;
	/**
	 * Inclusive bounds on the new password: 6 to 20 characters.
	 */
	private static final int PASSWORD_MAX_LENGTH = 20;
	private static final int PASSWORD_MIN_LENGTH = 6;
	/**
	 * 0 (the default when the extra is missing) sets the account guest password; 1 sets a device's
	 * guest password.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_guest_password"));
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this,"mcs_device_guest_password"));
		setActivityBackEvent();
		type = getIntent().getIntExtra("TYPE", 0);
		if(type == 1)
		{
			 // Only device mode needs a serial number; in account mode mSerialNumber stays null.
			 mSerialNumber = getIntent().getStringExtra("SerialNumber");
		}
		mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
		mEditTextGuestPwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmPwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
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

	@Override
	public void onClick(View v) {
		// Both the current password and the new guest password must be non-empty before any
		// mode-specific check.
		if(TextUtils.isEmpty(mEditTextPassword.getText())){
			showToast(MResource.getStringValueByName(this,"mcs_blank_password"));
			return;
		}
		
		if(TextUtils.isEmpty(mEditTextGuestPwd.getText())){
			showToast(MResource.getStringValueByName(this,"mcs_blank_password"));
			return;
		}
		
		switch(type){
		case 0:
			// Always true at this point, since the guest password field was checked non-empty
			// above, so the match and length checks always run.
			if (!TextUtils.isEmpty(mEditTextGuestPwd.getText())
					|| !TextUtils.isEmpty(mEditTextConfirmPwd.getText())) {
				if (!mEditTextGuestPwd
						.getText()
						.toString()
						.equals(mEditTextConfirmPwd.getText().toString())) {
					showToast(MResource.getStringValueByName(this,"mcs_password_input_inconsistent"));//新密码输入不一致
					// This break leaves the switch, so no request is sent and no progress dialog
					// appears.
					break;
				}
				else{
					// Example: a 5-character or a 21-character new password shows the range hint
					// and sends nothing.
					if(mEditTextConfirmPwd.getText().length()<PASSWORD_MIN_LENGTH
							||mEditTextGuestPwd.getText().length()<PASSWORD_MIN_LENGTH 
							||mEditTextConfirmPwd.getText().length()>PASSWORD_MAX_LENGTH
							||mEditTextGuestPwd.getText().length()>PASSWORD_MAX_LENGTH){
						showToast(MResource.getStringValueByName(this,"mcs_password_range_hint"));
						break;	
					}
				}
			}
			// show progress dialog
			displayProgressDialog();
			mcld_ctx_account_passwd_set ctx_account_passwd_set  = new mcld_ctx_account_passwd_set();
			ctx_account_passwd_set.handler = mAgentAccoutPassHandler;
			ctx_account_passwd_set.old_passwd = mEditTextPassword.getText().toString();
			ctx_account_passwd_set.new_passwd = mEditTextGuestPwd.getText().toString();
			// Flags the account request as a guest password change rather than a change of the
			// account's own password.
			ctx_account_passwd_set.is_guest = 1;
			mApp.mAgent.account_passwd_set(ctx_account_passwd_set);
			setCurrentRequest(ctx_account_passwd_set);
			setRequestId(ctx_account_passwd_set.getId());
			break;
		case 1:
			if (!TextUtils.isEmpty(mEditTextGuestPwd.getText())
					|| !TextUtils.isEmpty(mEditTextConfirmPwd.getText())) {
				if (!mEditTextGuestPwd
						.getText()
						.toString()
						.equals(mEditTextConfirmPwd.getText().toString())) {
					showToast(MResource.getStringValueByName(this,"mcs_password_input_inconsistent"));//新密码输入不一致
					break;
				}
				else{	
					MLog.e(mEditTextGuestPwd.getText().length()+"");
					// Device mode checks only the minimum length, so a 6-character password passes
					// and a 5-character one shows the range hint.
					if(mEditTextGuestPwd.getText().length()<PASSWORD_MIN_LENGTH||mEditTextConfirmPwd.getText().length()<PASSWORD_MIN_LENGTH){
						showToast(MResource.getStringValueByName(this,"mcs_password_range_hint"));
						break;	
					}
				}
			}
			// show progress dialog
			displayProgressDialog();
			
			mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
			ctx_passwd_set.old_passwd = mEditTextPassword.getText().toString();
			// An old password typed as "amdin" is replaced by "admin" in both the field and the
			// request before sending.
			if(ctx_passwd_set.old_passwd.equals("amdin"))
			{
				mEditTextPassword.setText("admin");
				ctx_passwd_set.old_passwd = "admin";
			}
			ctx_passwd_set.new_passwd = mEditTextGuestPwd.getText().toString();
			ctx_passwd_set.is_guest = 1;
			// Targets the device whose serial number came with the intent in device mode.
			ctx_passwd_set.sn = mSerialNumber;
			ctx_passwd_set.handler = mAgentIpcPassHandler;
			mApp.mAgent.dev_passwd_set(ctx_passwd_set);
			setCurrentRequest(ctx_passwd_set);
			setRequestId(ctx_passwd_set.getId());
			break;
		}
	}
	
	/**
	 * Reply handler for the device request: a null result means success and shows a long
	 * confirmation toast; any other code is mapped to a message through ErrorUtils.
	 */
	Handler mAgentIpcPassHandler = new AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_passwd_set ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
			if (ret_passwd_set.result == null) {
				showLongToast(MResource.getStringValueByName(McldActivityGuestPwd.this,"mcs_change_password_succeed"));
			}else{
				MLog.e("ret_passwd_set return " + ret_passwd_set.result);
				Toast.makeText(McldActivityGuestPwd.this,ErrorUtils.getError(McldActivityGuestPwd.this, ret_passwd_set.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Reply handler for the account request: on success it only closes the dialog and shows no
	 * message, while an error shows the raw result text as a toast.
	 */
	Handler mAgentAccoutPassHandler = new AgentHandler(){
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_passwd_set ret_account_passwd_set = (mcld_ret_account_passwd_set) msg.obj;
			if (ret_account_passwd_set.result != null) {
				MLog.e("mcld_ret_account_passwd_set return " + ret_account_passwd_set.result);
				showToast(ret_account_passwd_set.result);
				return;
			}
		}
	};
}
