package com.fenletro.cloud.base;

import android.os.Bundle;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.custom.view.AppMsg;

/**
 * Base of the screens that hold fragments: McldActivity's helpers (toasts, progress and confirm
 * dialogs, the request cancelled on destroy), with the app also kept static so helpers reach it.
 * onCreate runs initFunction, which builds the listeners; the subclass then sets its layout and
 * calls initView.
 */
public abstract class BaseFragmentActivity extends McldActivity {
	public static McldApp mApp;
	public AppMsg appMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (McldApp) getApplication();
		initFunction();
	}

	public abstract void initFunction();

	public abstract void initView();
}
