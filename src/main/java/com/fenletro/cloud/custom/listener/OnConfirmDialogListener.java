package com.fenletro.cloud.custom.listener;

/** Answer of a confirm dialog; id is the id the dialog was created with. */
public interface OnConfirmDialogListener {
	void positive(int id);

	void negative(int id);
}
