package com.fenletro.cloud.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;

/** The dialogs of one screen: a progress dialog and a warning dialog, one shown at a time. */
public class DialogUtil {
	private final Context mContext;
	private Dialog mDialog;

	public DialogUtil(Context context) {
		mContext = context;
	}

	/** Shows a progress dialog with this text; an open progress dialog just takes the new text. */
	public void displayProgressDialog(String msg) {
		if (mDialog instanceof ProgressDialog && mDialog.isShowing()) {
			((ProgressDialog) mDialog).setMessage(msg);
			return;
		}
		dismissDialog();
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		mDialog = dialog;
		dialog.show();
	}

	public void displayWarningDialog(String title, String content, String confirmText, boolean showCancel,
			String cancelText, SweetAlertDialog.OnSweetClickListener cancelListener,
			SweetAlertDialog.OnSweetClickListener confirmListener) {
		dismissDialog();
		SweetAlertDialog dialog = new SweetAlertDialog(mContext);
		dialog.setTitleText(title).setContentText(content).setConfirmText(confirmText).setCancelText(cancelText)
				.showCancelButton(showCancel).setConfirmClickListener(confirmListener)
				.setCancelClickListener(cancelListener);
		mDialog = dialog;
		dialog.show();
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
