package com.fenletro.cloud.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.util.MResource;

/**
 * Base of the screens that hold fragments: the app (static, so helpers reach it too), toasts,
 * a progress dialog and a confirm dialog. onCreate runs initFunction, which builds the
 * listeners; the subclass then sets its layout and calls initView.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	public static McldApp mApp;
	public AppMsg appMsg;
	private ProgressDialog mProgressDialog;
	private mcld_ctx mCurrentRequest;
	private long mRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (McldApp) getApplication();
		initFunction();
	}

	public abstract void initFunction();

	public abstract void initView();

	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequest = ctx;
	}

	public void setRequestId(long id) {
		mRequestId = id;
	}

	@Override
	protected void onDestroy() {
		if (mCurrentRequest != null && mApp != null && mApp.mAgent != null) {
			mApp.mAgent.req_cancel(mCurrentRequest);
		}
		dismissProgressDialog();
		super.onDestroy();
	}

	public void showToast(String msg) {
		showToast(false, msg);
	}

	public void showToast(boolean isGoodMsg, String msg) {
		if (!TextUtils.isEmpty(msg) && !isFinishing()) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void displayProgressDialog(boolean cancelable) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Shows a confirm dialog (id 0) and returns it. */
	public Dialog createConfirmDialog(String msg, final OnConfirmDialogListener listener) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
				.setMessage(msg)
				.setPositiveButton(MResource.getStringValueByName(this, "mcs_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.positive(0);
					}
				})
				.setNegativeButton(MResource.getStringValueByName(this, "mcs_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.negative(0);
					}
				}).create();
		if (!isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
