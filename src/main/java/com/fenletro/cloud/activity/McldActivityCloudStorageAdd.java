/*
 * Adds a storage box to the account. The box serial comes from the "vbox_sn" extra and is shown on
 * screen. The add button sends it with the typed password through the agent's dev_add, and
 * mAddHandler closes the progress dialog, then either confirms and finishes or shows the SDK
 * error.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.util.MResource;

/** The camera records to a storage box this account does not hold: add the box to the account with its password. */
public class McldActivityCloudStorageAdd extends McldActivity {
	private String mVboxSerialNumber;
	private EditText mPass;

	private Handler mAddHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_dev_add ret = (mcld_ret_dev_add) msg.obj;
			dismissProgressDialog();
			// A null result means the box was added; on an error the screen stays open so the
			// password can be retyped.
			if (ret.result == null) {
				showToast(getString(MResource.getStringIdByName(McldActivityCloudStorageAdd.this, "mcs_add_successfully")));
				finish();
			} else {
				showErrFromSdk(ret.result);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_add"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_cloud_storage")));
		setActivityBackEvent();
		mVboxSerialNumber = getIntent().getStringExtra("vbox_sn");
		((TextView) findViewById(MResource.getViewIdByName(this, "textview_vbox_sn"))).setText(mVboxSerialNumber);
		mPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		findViewById(MResource.getViewIdByName(this, "button_add")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
				ctx.sn = mVboxSerialNumber;
				// The password is sent exactly as typed, with no trimming; an empty field is sent
				// as an empty string.
				ctx.passwd = mPass.getText().toString();
				ctx.handler = mAddHandler;
				// Each tap sends a new request, and the dialog covers the screen until the handler
				// runs.
				displayProgressDialog();
				mApp.mAgent.dev_add(ctx);
			}
		});
	}
}
