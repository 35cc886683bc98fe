/*
 * Asks for an account email address and requests a password-recovery mail for it through the app's
 * agent. The back button just closes the screen. The reset button checks that the field is filled
 * and matches the same email pattern used at registration, then shows a progress dialog and sends
 * the request. The reply comes back on mHandlerRecoveryAck, which closes the progress dialog and
 * either confirms with a dialog whose OK button ends the screen or shows a failure toast.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MResource;

import java.util.Locale;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityResetPwd extends McldActivity
{
	private ClearEditText	mEditTextUser;
	private Button	mButtonResetPwd;
	private Button 	mButtonBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(MResource.getLayoutIdByName(this, "activity_forget_password"));
        
    	mEditTextUser = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_forgetpwd_user"));
    	// The field takes an email keyboard and shows Done, since it is the only input on the
    	// screen.
    	mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    	mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonResetPwd = (Button)findViewById(MResource.getViewIdByName(this, "button_reset_pwd"));
		mButtonResetPwd.setOnClickListener(mOnClickListenerRecovery);
		mButtonBack.setOnClickListener(mOnClickListenerBack);
    }
	
	public View.OnClickListener mOnClickListenerBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};

	public View.OnClickListener mOnClickListenerRecovery = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
	    	if (TextUtils.isEmpty(mEditTextUser.getText()))
	    	{
	    		showToast(getString(MResource.getStringIdByName(McldActivityResetPwd.this, "mcs_blank_username")));
	    		return;	    			    		
	    	}
	    	else {
	    		
    		 String regEx1="([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+\\.*[a-zA-Z]"; 
    		 if (!mEditTextUser.getText().toString().matches(regEx1))
    		 {
	    		showToast(getString(MResource.getStringIdByName(McldActivityResetPwd.this, "mcs_invalid_email_addr")));
	    		return;
    		 }
	    	}
	    	
	    	displayProgressDialog();
	    	
	    	mcld_ctx_account_recovery	ctx_account_recovery = new mcld_ctx_account_recovery();
	    	// Surrounding spaces are trimmed from the address, and the device's language code,
	    	// such as "en", is sent along with it.
	    	ctx_account_recovery.user = mEditTextUser.getText().toString().trim();
	    	ctx_account_recovery.now_lang = Locale.getDefault().getLanguage();
	    	ctx_account_recovery.handler = mHandlerRecoveryAck;
	    	mApp.mAgent.account_recovery(ctx_account_recovery);
		}
	};
		
	private Handler mHandlerRecoveryAck = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			dismissProgressDialog();
			
			mcld_ret_account_recovery ret_account_recovery = (mcld_ret_account_recovery)msg.obj;
			// A null result means the request succeeded; any non-null result gets the same fixed
			// failure message, whatever its value.
			if (ret_account_recovery.result == null)
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(McldActivityResetPwd.this);
				builder.setMessage(MResource.getStringValueByName(McldActivityResetPwd.this, "mcs_password_reset_confirmation"));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						finish();
					}
				});
				
					AlertDialog	iAlertDialog = builder.create();
					iAlertDialog.show();
			}
			else
			{
				showToast(MResource.getStringValueByName(McldActivityResetPwd.this, "mcs_recovery_fail_no_mail"));
			}
			
		}
	};
}
