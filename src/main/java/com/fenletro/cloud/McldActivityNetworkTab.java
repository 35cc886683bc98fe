/*
 * Shows two tabs, Ethernet and Wi-Fi, each running its own activity for the device whose serial
 * comes in the "SerialNumber" extra. The serial is forwarded to both tab activities under the "sn"
 * key. An "interface" extra equal to "wifi" selects the second tab; any other value, or none,
 * leaves the first tab selected. The back button only finishes this activity.
 */
package com.fenletro.cloud;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.util.MResource;

@SuppressWarnings("deprecation")
public class McldActivityNetworkTab extends TabActivity {

	/**
	 * Serial from the launching intent, copied into both tab intents.
	 */
	private String mSerialNumber = null;

	private String mInterface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_main"));

		TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));

		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_network"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});
		// Custom indicator views for the left and right tabs, inflated with no parent because
		// addTab attaches them to the TabHost.
		View etherNet = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_left"), null);

		TextView etherNetText = (TextView) etherNet.findViewById(MResource.getViewIdByName(this, "tab_label_left"));
		etherNetText.setText(com.fenletro.util.MResource.getStringValueByName(this, "mcs_ethernet"));

		View wifi = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_right"), null);

		TextView wifeText = (TextView) wifi.findViewById(MResource.getViewIdByName(this, "tab_label_right"));
		wifeText.setText(com.fenletro.util.MResource.getStringValueByName(this, "mcs_wifi"));

		TabHost tabHost = getTabHost();

		Intent etherNetIntent = new Intent();
		etherNetIntent.putExtra("sn", mSerialNumber);
		etherNetIntent.setClass(this, McldActivityEtherInfo.class);
		Intent NetIntent = new Intent();
		NetIntent.putExtra("sn", mSerialNumber);
		NetIntent.setClass(this, McldActivityWifiInfo.class);

		// The order of addTab matters: index 1, selected below, is the Wi-Fi tab because it is
		// added second.
		tabHost.addTab(tabHost.newTabSpec("etherNet").setIndicator(etherNet).setContent(etherNetIntent));
		tabHost.addTab(tabHost.newTabSpec("wifi").setIndicator(wifi).setContent(NetIntent));

		mInterface = getIntent().getStringExtra("interface");
		// The null check comes first, so a missing "interface" extra simply keeps the Ethernet
		// tab.
		if (mInterface != null && mInterface.equals("wifi")) {
			tabHost.setCurrentTab(1);
		}

	}
}
