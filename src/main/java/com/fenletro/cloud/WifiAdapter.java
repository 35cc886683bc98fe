package com.fenletro.cloud;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the Wi-Fi settings lists by McldWifiInfo type, as EtherAdapter: 1 a key/value pair, 4 a
 * choice row, 2 (password) and 5 an editable value whose edits go into the map under the row's
 * position.
 */
public class WifiAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<McldWifiInfo> list;
	private Context context;
	private HashMap<Integer, String> editTextMap;

	public WifiAdapter(Context context, List<McldWifiInfo> list) {
		this(context, list, null);
	}

	public WifiAdapter(Context context, List<McldWifiInfo> list, HashMap<Integer, String> map) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.editTextMap = map;
	}

	public void refreshList(List<McldWifiInfo> list) {
		this.list = list;
		notifyDataSetChanged();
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
		McldWifiInfo info = list.get(position);
		switch (info.getType()) {
		case 1:
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_textview"), null);
			((TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"))).setText(info.getKey());
			((TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_value"))).setText(info.getValue());
			break;
		case 4:
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_wifi"), null);
			((TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"))).setText(info.getKey());
			((TextView) convertView.findViewById(MResource.getViewIdByName(context, "value"))).setText(info.getValue());
			break;
		case 2:
		case 5:
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "listview_item_edittext"), null);
			((TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText_key"))).setText(info.getKey());
			TextView edit = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "editText"));
			if (info.getType() == 2) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			if (editTextMap.get(position) == null) {
				editTextMap.put(position, info.getValue());
			}
			edit.setText(editTextMap.get(position));
			edit.addTextChangedListener(new MTextWatcher(editTextMap, position));
			break;
		default:
			break;
		}
		return convertView;
	}
}
