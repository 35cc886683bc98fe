package com.fenletro.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/** Rows of the Wi-Fi settings lists: EtherAdapter's rows, over McldWifiInfo. */
public class WifiAdapter extends EtherAdapter {

	public WifiAdapter(Context context, List<McldWifiInfo> list) {
		super(context, list);
	}

	public WifiAdapter(Context context, List<McldWifiInfo> list, HashMap<Integer, String> map) {
		super(context, list, map);
	}
}
