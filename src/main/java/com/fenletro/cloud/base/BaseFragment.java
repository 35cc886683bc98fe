package com.fenletro.cloud.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

/** Base of the app's fragments: a long toast on the hosting activity. */
public class BaseFragment extends Fragment {

	public void showLongToast(String msg) {
		if (!TextUtils.isEmpty(msg) && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
