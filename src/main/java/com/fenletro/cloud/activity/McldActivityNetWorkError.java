package com.fenletro.cloud.activity;

import android.os.Bundle;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/** What to do when the phone has no network (opened from the web pages' network tip). */
public class McldActivityNetWorkError extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_network_error"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_available_network"));
		setActivityBackEvent();
	}
}
