/*
 * Each of the two rows opens the accessory search with its type number: 6 for the door row and 5
 * for the SOS row. It passes on this screen's isLocalDevOperation flag, then closes this screen.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Picks the type of accessory to add (door sensor or SOS button) and opens the search for it.
 */
public class McldActivityTypeSelect extends McldActivity {

	private static int DoorType = 6;
	private static int Emergency_PushType = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_type_select"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_add_accessory")));
		setActivityBackEvent();
		select("type_door", DoorType);
		select("type_sos", Emergency_PushType);
	}

	private void select(String viewName, final int type) {
		findViewById(MResource.getViewIdByName(this, viewName)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = createIntent(McldActivityExdevSearch.class);
				intent.putExtra("type", type);
				// A caller that gave no flag counts as false.
				intent.putExtra("isLocalDevOperation", getIntent().getBooleanExtra("isLocalDevOperation", false));
				startActivity(intent);
				// Finishing here makes back from the search skip this picker.
				finish();
			}
		});
	}
}
