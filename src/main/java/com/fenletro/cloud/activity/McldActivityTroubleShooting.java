/*
 * A tap on the check button disables the button, shows a checking message and starts a
 * NetCheckThread with this screen as its callback. The thread reports through checkNetSuccess or
 * checkNetFail. Both go through showResult, which moves the text update and the re-enabling of the
 * button onto the UI thread. Until a result arrives, the button cannot start a second check.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.NetCheckThread;
import com.fenletro.util.MResource;

/** Network diagnosis: checks the phone's network, the internet and the server, shows where it fails, and uploads the log. */
public class McldActivityTroubleShooting extends McldActivity implements NetCheckThread.NetCheckCallback {
	private TextView mTextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_trouble_shooting"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_fault_diagnosis"));
		setActivityBackEvent();
		mTextResult = (TextView) findViewById(MResource.getViewIdByName(this, "textview_check_result"));
		findViewById(MResource.getViewIdByName(this, "button_check")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until showResult turns it back on, so a tap cannot
				// start an overlapping check.
				v.setEnabled(false);
				mTextResult.setText(MResource.getStringValueByName(McldActivityTroubleShooting.this, "mcs_checking"));
				new NetCheckThread(McldActivityTroubleShooting.this, "diagnosis", "", McldActivityTroubleShooting.this).start();
			}
		});
	}

	/**
	 * key is the name of a string resource. The update is posted to the UI thread because the
	 * callbacks can come from the check thread.
	 */
	private void showResult(final String key) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextResult.setText(MResource.getStringValueByName(McldActivityTroubleShooting.this, key));
				findViewById(MResource.getViewIdByName(McldActivityTroubleShooting.this, "button_check")).setEnabled(true);
			}
		});
	}

	@Override
	public void checkNetSuccess() {
		showResult("mcs_check_ok");
	}

	@Override
	public void checkNetFail(int typeInt) {
		// Internet and server failures get their own messages. Any other type falls back to the
		// general network failure text.
		showResult(typeInt == NetCheckThread.NETWORKTYPE_INTERNET_INVALID ? "mcs_check_internet_fail"
				: typeInt == NetCheckThread.NETWORKTYPE_SERVER_INVALID ? "mcs_check_server_fail" : "mcs_check_network_fail");
	}
}
