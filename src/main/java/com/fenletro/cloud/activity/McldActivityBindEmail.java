/*
 * Binds an email address to the user's account. A tap on the bind button checks the address
 * against Android's email pattern, then stores it on the server through the agent's csfs_set,
 * under a key built from the user name. The handler gets the reply, closes the progress dialog,
 * and either shows the mapped error or confirms and closes the screen.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.fenletro.cloud.ErrorUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ret;
import com.fenletro.util.MResource;

/** Binds an email address to the account (extra "SerialNumber": the user name), stored on the server as "email.<user>". */
public class McldActivityBindEmail extends McldActivity {
	private EditText mEditEmail;
	private String mUser;

	private AgentHandler mHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret ret = (mcld_ret) msg.obj;
			// A non-null result is an error code: ErrorUtils turns it into text, and the screen
			// stays open for another try.
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivityBindEmail.this, ret.result));
				return;
			}
			showToast(MResource.getStringValueByName(McldActivityBindEmail.this, "mcs_email_bound"));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_bind_email"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_binding_email"));
		setActivityBackEvent();
		mUser = getIntent().getStringExtra("SerialNumber");
		mEditEmail = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_email"));
		findViewById(MResource.getViewIdByName(this, "button_bind")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEditEmail.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					showToast(MResource.getStringValueByName(McldActivityBindEmail.this, "mcs_email_invalid"));
					return;
				}
				mcld_ctx_csfs_set ctx = new mcld_ctx_csfs_set();
				ctx.keys = "email." + mUser;
				ctx.datas = email;
				ctx.handler = mHandler;
				// The dialog opens before the request so that mHandler can close it on either
				// outcome.
				displayProgressDialog();
				mApp.mAgent.csfs_set(ctx);
			}
		});
	}
}
