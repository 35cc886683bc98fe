/*
 * Takes the device password for a serial number passed in by the Intent, sends an add-device
 * request, then follows a chain of asynchronous replies to pick the next wizard screen. A
 * successful add sets app flags and sends sd_get. That reply sends short passwords to the
 * change-password screen, or calls onPassOkNext, which sends net_get. The net_get reply opens
 * Wi-Fi setup or the finish screen, based on the "ra0" network. mPass is shared state: the Add
 * listener sets it and the sd_get handler reads it, so that handler must run after Add.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWizardAddDevPass extends McldActivity {
	private String mSn;
	private String mState;

	private Button mButtonBack;
	private Button mButtonAdd;
	private Button mButtonCancel;
	private TextView mTextViewForgetPass;
	private ClearEditText mEditTextPass;
	private ClearEditText mEditTextSn;
	/**
	 * Set only by the Add listener; the sd_get handler later checks its length to choose the next
	 * screen.
	 */
	private String mPass = "";
	private TextView mTextViewState;
	private CheckBox checkPass;
	private ImageButton buttonClose;
	private ViewGroup show_pwd;
	
	/**
	 * True only when the string resource mcs_style_vimtag is exactly "true"; it gates the
	 * show_pwd, close and back views, which are looked up only in that case.
	 */
	private Boolean mStyleVimtag = false;
	
	/**
	 * Chooses what back does: finish when true, otherwise open the serial-number screen with the
	 * current sn.
	 */
	private Boolean isFromDevlist = false;
	/**
	 * Flips on each show_pwd click; false means the next click reveals the password.
	 */
	private boolean isEyeClicked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_pass"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mState = intent.getStringExtra("state");
		
		isFromDevlist = intent.getBooleanExtra("fromdevlist", false);
		
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")){
			mStyleVimtag = true;
		}
		
		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mTextViewState = (TextView) findViewById(MResource.getViewIdByName(this, "textview_state"));
		mEditTextSn = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_sn"));
		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mButtonCancel = (Button) findViewById(MResource.getViewIdByName(this, "button_cancel"));
		mButtonAdd = (Button) findViewById(MResource.getViewIdByName(this, "button_add"));
		checkPass = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_display_pass"));
		mTextViewForgetPass = (TextView)findViewById(MResource.getViewIdByName(this, "forgot_your_password"));
		// The resource text is wrapped in <u> tags so Html.fromHtml renders it underlined.
		mTextViewForgetPass.setText(Html.fromHtml("<u>"+MResource.getStringValueByName(this, "mcs_forgot_your_password")+"</u>"));
		mTextViewForgetPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityResetWizard.class));
			}
		});
		
		// A null or empty state extra leaves the layout's own text in place.
		if(mState != null && mState.length() > 0){
			mTextViewState.setText(mState);
		}
		
		mEditTextSn.setText(mSn);
		mButtonCancel.setOnClickListener(mClickListenerCancel);
		mButtonAdd.setOnClickListener(mClickListenerAdd);
		checkPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkPass.isChecked()){
					 mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					 Editable etable = mEditTextPass.getText();
					 // Moving the selection to the end keeps the cursor after the last character
					 // once the input type changes.
					 Selection.setSelection(etable, etable.length());
	             } else {
	                 mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                 Editable etable = mEditTextPass.getText();
	                 Selection.setSelection(etable, etable.length());
				}
				
			}
		});
		
		if (mStyleVimtag){
			show_pwd = (ViewGroup)findViewById(MResource.getViewIdByName(this, "show_pwd"));
			show_pwd.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
						// The first click shows plain text; the next click restores masking with
						// PasswordTransformationMethod.
						if (!isEyeClicked){
							mEditTextPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							Editable etable = mEditTextPass.getText();
							Selection.setSelection(etable, etable.length());
							isEyeClicked = true;
						} else {
							mEditTextPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
							Editable etable = mEditTextPass.getText();
							Selection.setSelection(etable, etable.length());
							isEyeClicked = false;
						}
					}
			});
			buttonClose = (ImageButton)findViewById(MResource.getViewIdByName(this, "button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					McldActivityWizardAddDevPass.this.finish();
				}
			});
			
			mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
			mButtonBack.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// Same routing as onKeyDown; in the else branch this activity is not finished,
					// so it stays in the back stack.
					if (isFromDevlist){
						McldActivityWizardAddDevPass.this.finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevSn.class);
						intent.putExtra("sn", mSn);
						startActivity(intent);
					}
					
				}
			});
		}
		// Gives the soft keyboard a Done action for the password field.
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener mClickListenerCancel = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	public View.OnClickListener mClickListenerAdd = new View.OnClickListener() {
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWizardAddDevPass.this);
			// Blank input shows a toast and returns before any request or progress dialog.
			if(TextUtils.isEmpty(mEditTextPass.getText())){
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevPass.this, "mcs_blank_password")));
				return ;
			}
			
			mPass = mEditTextPass.getText().toString();
			
			mcld_ctx_dev_add request = new mcld_ctx_dev_add();
			request.sn = mSn;
			request.passwd = mPass;
			// Accept the common misspelling of the default password
			if(mPass.equals("amdin")){
				request.passwd = "admin";
				// Both the request and mPass are rewritten, so the later length check sees "admin"
				// (5 characters) and routes to the change-password screen.
				mPass = "admin";
			}
			
			request.handler = mHandlerDevAddAck;
			mApp.mAgent.dev_add(request);
			// This dialog stays up through the sd_get request and is dismissed by whichever later
			// handler runs.
			displayProgressDialog();
			setCurrentRequest(request);
			// Registers the request's id with the base activity along with the current request.
			setRequestId(request.getId());
		}
	};
	
	Handler mHandlerDevAddAck = new AgentHandler() {
		public void handleMsg(Message msg) {
			mcld_ret_dev_add result = (mcld_ret_dev_add)msg.obj;
			// A null result means success; any non-null string is an error code.
			if (result.result == null) {
				// Succ
				mApp.mWizardAddDev = true;
				mApp.mDevListForceRefresh = true;
				
				//Get State
				mcld_ctx_sd_get request = new mcld_ctx_sd_get();
				request.sn = mSn;
				request.handler = mHandlerDiskCtlAck;
				mApp.mAgent.sd_get(request);
				// No new progress dialog here; the one shown on Add is still visible until
				// mHandlerDiskCtlAck dismisses it.
				setCurrentRequest(request);
			}else {
				dismissProgressDialog();
				MLog.e("mcld_ret_sign_in return " + result.result);
				// Offline moves to the offline screen and closes this one; any other code shows a
				// toast and keeps the screen open so the user can retry.
				if("accounts.user.offline".equals(result.result)){
					startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevOffline.class).putExtra("sn", mSn));
					finish();
				}else {
					// fail
					Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this,result.result), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	

	
	Handler mHandlerDiskCtlAck = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
					
			mcld_ret_sd_get result = (mcld_ret_sd_get)msg.obj;
			
			if (result.result == null) {
				
				// For example "1234" (length 4) opens the change-password screen with sn and pass,
				// while "123456" (length 6) goes on to onPassOkNext.
				if (mPass.length() < 6){
					startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardChangePass.class).putExtra("sn", mSn).putExtra("pass", mPass));
					finish();
				}else {
					onPassOkNext();			
				}
		
			}
			else {
				// On offline the finish screen is opened and this activity finishes; the toast
				// below is shown for every error code, this one included.
				if("accounts.user.offline".equals(result.result)){
					startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
					finish();
				}
				Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this, result.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Runs after mHandlerDiskCtlAck has already dismissed the dialog, so it shows a new one for
	 * the net_get round trip.
	 */
	void onPassOkNext(){
		//Get Wifi
		mcld_ctx_net_get request = new mcld_ctx_net_get();
		request.sn = mSn;
		request.handler = mHandlerNetGetAck;
		mApp.mAgent.net_get(request);
		
		displayProgressDialog();
		setCurrentRequest(request);
		
	}
	
	Handler mHandlerNetGetAck = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
					
			mcld_ret_net_get result = (mcld_ret_net_get)msg.obj;
			
			if (result.result == null) {
				
				mcld_cls_network wifi = null;
				// A null networks array skips the loop; if several entries have token "ra0", the
				// last one is kept.
				for(int i=0; result.networks != null && i<result.networks.length; i++){
					if(result.networks[i].token.equals("ra0")){
						wifi = result.networks[i];
					}
				}
				
				// With no "ra0" entry nothing is opened and the user stays on this screen with the
				// dialog dismissed.
				if(wifi != null){
					// For example enable 1 with status "fail" opens Wi-Fi setup with
					// use_wifi_ssid, while enable 0, or status "ok", opens the finish screen.
					if(wifi.enable == 1 && !wifi.use_wifi_status.equals("ok")){
						Intent intent = new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardConfigWifi.class);
						intent.putExtra("sn", mSn);
						intent.putExtra("ssid", wifi.use_wifi_ssid);
						startActivity(intent);
						finish();
					}else {
						startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
						finish();
					}
				}
				
			}
			else {
				Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this, result.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The default handling still runs afterwards because super is called.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		
    		// The hardware back key routes the same way as the back button; super.onKeyDown then
    		// still applies the default back handling.
    		if (isFromDevlist){
    			finish();
    		} else {
    			Intent intent = new Intent();
				intent.setClass(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevSn.class);
				intent.putExtra("sn", mSn);
				startActivity(intent);
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
