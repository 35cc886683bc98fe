/*
 * Collects a username and a password typed twice, checks them locally, and sends an
 * account-creation request through the app's agent. onCreate picks one of two layouts from a
 * string resource and then calls init, so every view lookup in init depends on that layout being
 * set first. A tap on the sign-in button runs the checks in order and stops at the first failure
 * with a toast, so only input that passes all of them reaches the agent. The reply arrives on
 * mHandleResgit, which either shows the error or ends the screen.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.view.inputmethod.EditorInfo;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityRegist extends McldActivity implements View.OnClickListener
{
   	private Button	mButtonSignin;
   	private EditText mEditTextUser;
   	private EditText mEditTextPass;
   	private EditText mEditTextPass2;

    private ViewGroup show_pwd;
    private ViewGroup show_pwd2;
    
   	/**
   	 * Set from the mcs_enable_email resource in init; it switches the username field to email
   	 * input and changes both the username check and what happens after success.
   	 */
   	private boolean 	mEnableEmail = false;
   	/**
   	 * True only when the mcs_style_vimtag resource reads exactly "true"; it chooses the layout and
   	 * whether the two show-password toggles are wired.
   	 */
   	private boolean 	mStyleVimtag = false;
  	/**
  	 * Whether the first password field is currently shown as plain text; the second field has its
  	 * own flag below.
  	 */
  	private boolean isEyeClicked= false;
  	private boolean isEyeClicked2= false;
   	
   	@Override    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  
        
        String sEnable;
        sEnable = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
        if (sEnable.equals("true"))
        	mStyleVimtag = true;
        
        if (mStyleVimtag)
        {
        	// Only this layout supplies the show_pwd and show_pwd2 views, and init sets their
        	// listeners only when mStyleVimtag is true.
        	setContentView(MResource.getLayoutIdByName(this, "activity_register_vimtag"));
        	
        	show_pwd = (ViewGroup) findViewById(MResource.getViewIdByName(this, "show_pwd"));
        	show_pwd2 = (ViewGroup) findViewById(MResource.getViewIdByName(this, "show_pwd2"));
        }
        else
        	setContentView(MResource.getLayoutIdByName(this, "activity_regist"));
        // Must come after setContentView, because init finds its views in the layout just set.
        init();
    }

	private void init() 
	{
		if (!mStyleVimtag)
		{
	        // set custom title
	        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_sign_up")));
		}
		setActivityBackEvent();		

		//set event listener
		mButtonSignin = (Button) findViewById(MResource.getViewIdByName(this, "button_signin"));
		mButtonSignin.setOnClickListener(this);

		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_user"));

		if (MResource.getStringValueByName(this, "mcs_enable_email", "false").equals("true"))
			mEnableEmail = true;
		
		// In email mode the field gets an email keyboard and an email-address hint.
		if (mEditTextUser != null && mEnableEmail)
		{
			mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mEditTextUser.setHint(getString(MResource.getStringIdByName(this, "mcs_input_email_addr")));
		}

		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mEditTextPass2 = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass2"));
        
		if (mStyleVimtag)
		{
	        show_pwd.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                if (!isEyeClicked)
	                {
	                    // HideReturnsTransformationMethod shows the password as plain text; the
	                    // selection is then placed at the end of the text so the caret sits after
	                    // the last character.
	                    mEditTextPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	                    Editable etable = mEditTextPass.getText();
	                    Selection.setSelection(etable, etable.length());
	                    isEyeClicked = true;
	                }
	                else 
	                {
	                    // Masks the text again and keeps the caret at the end, mirroring the
	                    // branch above.
	                    mEditTextPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                    Editable etable = mEditTextPass.getText();
	                    Selection.setSelection(etable, etable.length());
	                    isEyeClicked = false;
	                }
	            }
	        });
	        
	        show_pwd2.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                if (!isEyeClicked2)
	                {
	                    // Same toggle as for the first field, applied to the confirmation field
	                    // and tracked by its own flag.
	                    mEditTextPass2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	                    Editable etable = mEditTextPass2.getText();
	                    Selection.setSelection(etable, etable.length());
	                    isEyeClicked2 = true;
	                }
	                else 
	                {
	                    mEditTextPass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                    Editable etable = mEditTextPass2.getText();
	                    Selection.setSelection(etable, etable.length());
	                    isEyeClicked2 = false;
	                }
	            }
	        });
		}

		// The user and first password fields show Next; the confirm field shows Done.
		mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mEditTextPass2.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);	
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// The checks below run in order, and the first one that fails shows a toast and returns
		// without sending anything.
		if (v == mButtonSignin)
		{
       	 	HideSoftKeyBoard(this);
       	 	
	    	if (TextUtils.isEmpty(mEditTextUser.getText()))
	    	{
	    		showToast(getString(MResource.getStringIdByName(this, "mcs_blank_username")));
	    		return;	    			    		
	    	}
	    	else if (mEditTextUser.getText().length() < 6)
	    	{
	    		showToast(getString(MResource.getStringIdByName(this, "mcs_user_letter_range_hint")));
	    		return;
	    	}
	    	else
	    	{
		    	if (mEnableEmail) 
		    	{
		    		 String regEx1="([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+\\.*[a-zA-Z]"; 
		    		 if (!mEditTextUser.getText().toString().matches(regEx1))
		    		 {
	   		    		showToast(getString(MResource.getStringIdByName(this, "mcs_invalid_email_addr")));
	   		    		return;
		    		 }
		    	}
		    	else
		    	{
				 
		    		// Without email mode a name may not start with a digit: "1abcdef" is rejected,
		    		// while "abc123" passes on.
		    		if (mEditTextUser.getText().toString().matches("[0-9].*")) 
		    		{
		    			showToast(getString(MResource.getStringIdByName(this, "mcs_begin_with_the_letters")));
		    			return;
		    		}
		    	}
	    	}

	    	// Both fields must be filled, each must be at least six characters, and the two must
	    	// be identical; "secret1" against "secret2" fails only the last test.
	    	if (TextUtils.isEmpty(mEditTextPass.getText()) || TextUtils.isEmpty(mEditTextPass2.getText()))
	    	{
	    		showToast(getString(MResource.getStringIdByName(this, "mcs_blank_password")));	    		
	    		return;	
	    	}
	    	else if (mEditTextPass.getText().length() < 6 || mEditTextPass2.getText().length() < 6) 
	    	{
	    		showToast(getString(MResource.getStringIdByName(this, "mcs_password_range_hint")));
	    		return;
	    	}
	    	else if (!mEditTextPass.getText().toString().equals(mEditTextPass2.getText().toString()))
	    	{
	    		showToast(getString(MResource.getStringIdByName(this, "mcs_password_input_inconsistent")));
	    		return;
	    	}    		 
 
	    	displayProgressDialog();
	    	
	    	// The request carries the name and the first password; the confirmation field has
	    	// already been checked equal, so it is not sent.
	    	mcld_ctx_account_create ctx = new mcld_ctx_account_create();
	    	
	    	ctx.user = mEditTextUser.getText().toString();
	    	ctx.passwd = mEditTextPass.getText().toString();
	    	ctx.handler = mHandleResgit;
	    	
	    	// The call returns before the reply; setCurrentRequest and setRequestId register the
	    	// request and its id with the base activity, and the progress dialog stays up until
	    	// mHandleResgit runs.
	    	mApp.mAgent.account_create(ctx);
	    	setCurrentRequest(ctx);
	    	setRequestId(ctx.getId());
		}
		
	}
	
	Handler	mHandleResgit = new AgentHandler()
	{
		public void handleMsg(Message msg)
		{			
			dismissProgressDialog();	

			// A null result means the account was created; any other value is turned into a
			// message by ErrorUtils and shown, leaving the user on this screen to try again.
			mcld_ret_account_create ret = (mcld_ret_account_create)msg.obj;

			if (ret.result != null)
				Toast.makeText(McldActivityRegist.this, ErrorUtils.getError(McldActivityRegist.this, ret.result), Toast.LENGTH_LONG).show();
			else
			{
				if (mEnableEmail)
				{
					dismissProgressDialog();	

					// In email mode the screen closes only when the confirmation dialog's OK
					// button is pressed.
					AlertDialog.Builder builder = new AlertDialog.Builder(McldActivityRegist.this);
					builder.setMessage(getString(MResource.getStringIdByName(McldActivityRegist.this, "mcs_sign_up_confirmation")));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							finish();
						}
					});
					
					AlertDialog iAlertDialog = builder.create();
					iAlertDialog.show();	
				}
				else
				{
					// Outside email mode, the name and password go back to the launching screen
					// under the keys "user" and "password", with RESULT_OK.
					Intent intent = getIntent();
					intent.putExtra("user", mEditTextUser.getText().toString());
					intent.putExtra("password", mEditTextPass.getText().toString());
					
					setResult(RESULT_OK, intent);

					finish();
				}
				
			}
		}		
	};
}
