/*
 * Shows the about screen: on create it lays out the page, sets the title and back action, then
 * fills in the version text.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/** About the app: its name and version. */
public class McldActivityAbout extends McldActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_about"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_about"));
		setActivityBackEvent();
		TextView version = (TextView) findViewById(MResource.getViewIdByName(this, "about_version"));
		// The text is the app label from the package manager, then a space, then the inherited
		// mVersionName.
		version.setText(getApplicationInfo().loadLabel(getPackageManager()) + " " + mVersionName);
	}
}
