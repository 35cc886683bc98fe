/*
 * getView inflates listview_item_textview only when there is no row to reuse and hides its value
 * column. It then writes nameOf(item) into textview_name. Positions double as item ids, so an
 * item's id changes when the list order changes.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.List;

/** One name row per list item, in list order; nameOf gives an item's name. */
public abstract class NameListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	/**
	 * The constructor is package-private, so subclasses must sit in this package.
	 */
	NameListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	abstract String nameOf(T item);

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
			// The value column is hidden only at inflation; recycled rows stay hidden because
			// nothing here shows the column again.
			convertView.findViewById(MResource.getViewIdByName(context, "textview_value")).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"))).setText(nameOf(list.get(position)));
		return convertView;
	}
}
