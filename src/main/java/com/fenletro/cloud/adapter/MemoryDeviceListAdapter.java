package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.List;

/** Names of the storage boxes found on the LAN, one row each. */
public class MemoryDeviceListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public MemoryDeviceListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MResource.getLayoutIdByName(context, "listview_item_textview"), parent, false);
			convertView.findViewById(MResource.getViewIdByName(context, "textview_value")).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"))).setText(list.get(position));
		return convertView;
	}
}
