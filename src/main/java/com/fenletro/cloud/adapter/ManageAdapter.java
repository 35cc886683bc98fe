package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenletro.cloud.bean.McldInfoCb;

import java.util.List;

/** Compile-only form (owned by the settings area, which writes the real adapter). */
public class ManageAdapter extends BaseAdapter {
	public ManageAdapter(Context context, List<McldInfoCb> list) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
