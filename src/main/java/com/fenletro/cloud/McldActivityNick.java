/*
 * Edits a device's display name. On creation it requests the device info for the serial in the
 * "SerialNumber" extra and fills the text field with the name that comes back. The Apply button
 * sends the field's text in a name-set request. Both requests run under the progress dialog, which
 * their handlers close, and results are shown by toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityNick extends McldActivity implements
		View.OnClickListener {

	private Button mButtonApply;
	private EditText mEditTextNick;
	private String mSerialNumber;
	/**
	 * Most recent device-info result; it is stored as a field but read only inside
	 * mAgentDevinfoHandler.
	 */
	private mcld_ret_dev_info_get ret_dev_info_get;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_nick"));
		init();
	}

	private void init() {
		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
		setActivityBackEvent();

		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);

		mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_nick"));
		mEditTextNick.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
			// The info request starts at once, so the current name appears in the field when the
			// reply arrives; the dialog stays up until then.
			displayProgressDialog();
			mcld_ctx_dev_info_get ctx;
			ctx = new mcld_ctx_dev_info_get();
			ctx.sn = mSerialNumber;
			ctx.handler = mAgentDevinfoHandler;
			mApp.mAgent.dev_info_get(ctx);
			
			setCurrentRequest(ctx);
			
			setRequestId(ctx.getId());
		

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

		// The text is not checked; whatever is in the field, even nothing, is sent as the new
		// name.
		if (v == mButtonApply) {
			displayProgressDialog();
			mcld_ctx_name_set ctx;

			ctx = new mcld_ctx_name_set();

			ctx.sn = mSerialNumber;
			ctx.name = mEditTextNick.getText().toString();
			ctx.handler = mAgentNameHandler;

			mApp.mAgent.name_set(ctx);
			setCurrentRequest(ctx);
		}

	}

	Handler mAgentNameHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			// The flag is set before the result is checked, so the device list is marked for
			// refresh even when the rename fails.
			mApp.mDevListForceRefresh = true;
			mcld_ret_name_set ret_name_set;
			ret_name_set = (mcld_ret_name_set) msg.obj;
			if (ret_name_set.result == null) {

				showToast(MResource.getStringValueByName(
						McldActivityNick.this, "mcs_set_successfully"));
				
			} else {
				MLog.e("ret_name_set return " + ret_name_set.result);
				Toast.makeText(
						McldActivityNick.this,
						ErrorUtils.getError(McldActivityNick.this,
								ret_name_set.result), Toast.LENGTH_LONG).show();
				
			}
		}
	};
	
	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;

			// On failure the field is left unchanged and only the error text is shown.
			if (ret_dev_info_get.result == null) {
				mEditTextNick.setText(ret_dev_info_get.name);
			} else {
				Toast.makeText(
						McldActivityNick.this,
						ErrorUtils.getError(McldActivityNick.this,
								ret_dev_info_get.result), Toast.LENGTH_LONG)
								.show();
				
			}
		}
	};



}
