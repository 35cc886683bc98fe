package com.fenletro.cloud.custom.listener;

/** The one button of an alert was pressed. */
public interface OnSingleDialogListener {
	void dialogClick();
}
