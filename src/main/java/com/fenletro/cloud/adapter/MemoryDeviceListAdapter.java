package com.fenletro.cloud.adapter;

import android.content.Context;

import java.util.List;

/** Names of the storage boxes found on the LAN, one row each. */
public class MemoryDeviceListAdapter extends NameListAdapter<String> {

	public MemoryDeviceListAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	String nameOf(String item) {
		return item;
	}
}
