package com.fenletro.cloud.adapter;

import android.content.Context;

import com.fenletro.cloud.bean.McldInfoCb;

import java.util.ArrayList;

/** Rows of the settings menu: the name of each McldInfoCb, in list order. */
public class ManageAdapter extends NameListAdapter<McldInfoCb> {

	public ManageAdapter(Context context, ArrayList<McldInfoCb> list) {
		super(context, list);
	}

	@Override
	String nameOf(McldInfoCb item) {
		return item.getmName();
	}
}
