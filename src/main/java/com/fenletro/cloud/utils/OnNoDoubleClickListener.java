package com.fenletro.cloud.utils;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores a second click within 1 s of the last one it passed on. */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
	private static final long MIN_INTERVAL = 1000;
	private long mLastClick = -MIN_INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - mLastClick >= MIN_INTERVAL) {
			mLastClick = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
