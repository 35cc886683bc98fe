package com.fenletro.cloud.activity;

import android.os.Bundle;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Talk mode page of the settings menu (MANAGE_ACTION_TALK_MODEL). The menu never adds its row and
 * no request carries a talk mode, so it shows only its title and the way back.
 */
public class McldActivityTalkModel extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_talk_model"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_talk_model")));
		setActivityBackEvent();
	}
}
