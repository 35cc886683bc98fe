package com.fenletro.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.PickService;
import com.fenletro.cloud.utils.AppUtils;

/** On each time tick, starts the message service again if it has stopped. */
public class ServiceKeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		McldApp app = (McldApp) context.getApplicationContext();
		if (app.mPickIntent != null && !AppUtils.containsService(app, PickService.class.getName())) {
			app.startService(app.mPickIntent);
		}
	}
}
